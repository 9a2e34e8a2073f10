/*
 * Parses a DDS texture from a stream into its size, mip count, a compressed format code and the
 * bytes of the top image level. read() drives the parse: first the magic, then the 124-byte header
 * through readHeader and readPixelFormat, then the optional 20-byte extension header, and last the
 * block data. Each readInt consumes four bytes, so the calls must stay in file order even when a
 * value is discarded, or every later field lands at the wrong offset.
 */
package valrarix._engine20;

import java.io.DataInputStream;
import java.io.IOException;

public class DdsImage {
   public int width;
   public int height;
   public int mipMapCount;
   // After read(), holds a DXGI format number: 71 (BC1/DXT1), 74 (BC2/DXT3) or 77 (BC3/DXT5)
   public int fourCC;
   public byte[] data;
   
   private void readHeader(DataInputStream in) throws IOException {
      // DataInputStream reads big-endian, so each field that is kept goes through
      // Integer.reverseBytes to recover the file's little-endian value.
      int size  = in.readInt();
      int flags = in.readInt();
      height    = Integer.reverseBytes(in.readInt());
      width     = Integer.reverseBytes(in.readInt());
      int linearSize = in.readInt();
      int depth = in.readInt();
      mipMapCount = Integer.reverseBytes(in.readInt());
      
      // Seven ints before this loop, eleven reserved here, eight in readPixelFormat and five after
      // it add up to 31 ints, the 124-byte header.
      for (int i = 0; i < 11; ++i) {
         int reserved1 = in.readInt();
      }
      
      readPixelFormat(in);
      
      int caps = in.readInt();
      int caps2 = in.readInt();
      int caps3 = in.readInt();
      int caps4 = in.readInt();
      int reserved2 = in.readInt();
   }
   
   private void readPixelFormat(DataInputStream in) throws IOException {
      int size = in.readInt();
      int flags = in.readInt();
      fourCC     = Integer.reverseBytes(in.readInt());
      int rgbBitCount = in.readInt();
      int rBitMask = in.readInt();
      int gBitMask = in.readInt();
      int bBitMask = in.readInt();
      int aBitMask = in.readInt();
   }
   
   private void readDx10Header(DataInputStream in) throws IOException {
      fourCC = Integer.reverseBytes(in.readInt());
      int resourceDimension = in.readInt();
      int miscFlag = in.readInt();
      int arraySize = in.readInt();
      int miscFlags2 = in.readInt();
   }
   
   public int getGlInternalFormat() {
      int result = 0;
      
      if (71 == fourCC) {
         result = 33776; // GL_COMPRESSED_RGB_S3TC_DXT1_EXT
      } else if (74 == fourCC) {
         result = 33778; // GL_COMPRESSED_RGBA_S3TC_DXT3_EXT
      } else if (77 == fourCC) {
         result = 33779; // GL_COMPRESSED_RGBA_S3TC_DXT5_EXT
      }
      
      return result;
   }
   
   public void read(DataInputStream in) throws IOException {
      int magic = Integer.reverseBytes(in.readInt());
      
      readHeader(in);
      
      if (DdsLoader.FOURCC_DX10 == fourCC) {
         readDx10Header(in);
      }
      
      else {
         // Separate ifs work here because 71, 74 and 77 can never equal a packed four-character
         // code, so no later test fires again. DXT2 shares 74 with DXT3, and DXT4 shares 77 with
         // DXT5.
         if (DdsLoader.FOURCC_DXT1 == fourCC) {
            fourCC = 71;
         }
         
         if (DdsLoader.FOURCC_DXT2 == fourCC) {
            fourCC = 74;
         }
         
         if (DdsLoader.FOURCC_DXT3 == fourCC) {
            fourCC = 74;
         }
         
         if (DdsLoader.FOURCC_DXT4 == fourCC) {
            fourCC = 77;
         }
         
         if (DdsLoader.FOURCC_DXT5 == fourCC) {
            fourCC = 77;
         }
      }
      
      boolean supportedFormat = (
         71 == fourCC || 
         74 == fourCC || 
         77 == fourCC
      );
      
      // DdsLoader.load turns this exception, like any read failure, into null.
      if (!supportedFormat) {
         Utility.log("Unsupported DDS format: " + fourCC);
         throw new RuntimeException();
      }
      
      // Blocks cover 4x4 pixels, at 8 bytes for format 71 and 16 otherwise, and only level 0 is
      // read. Example: 100x60 in format 77 gives 25 x 15 blocks, so 16 * 375 = 6000 bytes.
      int blockSize = 71 == fourCC ? 8 : 16;
      int imageSize = blockSize * Math.max(1, (width + 3) / 4) * Math.max(1, (height + 3) / 4);
      
      data = new byte[imageSize];
      
      in.readFully(data);
   }
}
