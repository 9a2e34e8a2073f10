package valrarix._engine20;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes uncompressed and RLE true-colour and grey TGA files (types 2, 3, 10, 11) of 8, 24 or 32
 * bits per pixel. BGR(A) becomes RGB(A), and bottom-first files are flipped so the top row comes
 * first, as in a Bitmap upload.
 */
public class TgaLoader {

  public TgaImage load(InputStream is) throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(is));
    byte[] header = new byte[18];
    in.readFully(header);

    int type = header[2] & 0xf7;
    TgaImage image = new TgaImage();
    image.width = (header[12] & 0xff) | ((header[13] & 0xff) << 8);
    image.height = (header[14] & 0xff) | ((header[15] & 0xff) << 8);
    image.bitsPerPixel = header[16] & 0xff;
    if ((type != 2 && type != 3) || (image.bitsPerPixel != 8 && image.bitsPerPixel != 24 && image.bitsPerPixel != 32)) {
      throw new IOException("Unsupported TGA: type " + header[2] + ", " + image.bitsPerPixel + " bits");
    }

    // The image id and any colour map come before the pixels; neither is used.
    int colorMapBytes = (header[1] == 0) ? 0 : ((header[5] & 0xff) | ((header[6] & 0xff) << 8)) * (((header[7] & 0xff) + 7) / 8);
    in.readFully(new byte[(header[0] & 0xff) + colorMapBytes]);

    int pixelSize = image.bitsPerPixel / 8;
    byte[] data = new byte[image.width * image.height * pixelSize];
    if ((header[2] & 8) == 0) {
      in.readFully(data);
    } else {
      // Each packet is a count byte, then one pixel repeated (high bit set) or count raw pixels.
      for (int i = 0; i < data.length; ) {
        int packet = in.readUnsignedByte();
        int count = (packet & 0x7f) + 1;
        if ((packet & 0x80) != 0) {
          in.readFully(data, i, pixelSize);
          for (int n = 1; n < count; n++) System.arraycopy(data, i, data, i + n * pixelSize, pixelSize);
        } else {
          in.readFully(data, i, count * pixelSize);
        }
        i += count * pixelSize;
      }
    }

    if (pixelSize > 1) {
      for (int i = 0; i < data.length; i += pixelSize) {
        byte blue = data[i];
        data[i] = data[i + 2];
        data[i + 2] = blue;
      }
    }

    ByteBuffer pixels = Utility.createByteBuffer(data.length);
    int rowSize = image.width * pixelSize;
    boolean topFirst = (header[17] & 0x20) != 0;
    for (int y = 0; y < image.height; y++) {
      pixels.put(data, (topFirst ? y : image.height - 1 - y) * rowSize, rowSize);
    }
    ((Buffer) pixels).position(0);
    image.pixels = pixels;
    return image;
  }
}
