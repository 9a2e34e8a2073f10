package valrarix._engine20;

import java.nio.Buffer;

/**
 * A decoded TGA: rows top first, RGB(A) or luminance bytes in a direct buffer at position 0.
 */
public class TgaImage {
  public int width;
  public int height;
  public int bitsPerPixel;
  public Buffer pixels;
}
