/*
 * Reads a DdsImage from a stream, reporting any failure as null, and supplies the packed
 * four-character codes that DdsImage compares against.
 */
package valrarix._engine20;

import java.io.DataInputStream;
import java.io.InputStream;

public class DdsLoader {

   static final int FOURCC_DXT1 = makeFourCC('D', 'X', 'T', '1');
   static final int FOURCC_DXT2 = makeFourCC('D', 'X', 'T', '2');
   static final int FOURCC_DXT3 = makeFourCC('D', 'X', 'T', '3');
   static final int FOURCC_DXT4 = makeFourCC('D', 'X', 'T', '4');
   static final int FOURCC_DXT5 = makeFourCC('D', 'X', 'T', '5');
   static final int FOURCC_DX10 = makeFourCC('D', 'X', '1', '0');

   private static int makeFourCC(char ch0, char ch1, char ch2, char ch3) {
      // The first character goes into the low byte, matching reverseBytes on a big-endian readInt:
      // the bytes D X T 1 read as 0x44585431, which reverses to 0x31545844.
      return ch0 | (ch1 << 8) | (ch2 << 16) | (ch3 << 24);
   }
   
   /**
    * Any exception, including an unsupported format or a stream that ends early, yields null. The
    * stream is not closed here; the caller closes it.
    */
   public static DdsImage load(InputStream is) {
      DdsImage image = new DdsImage();
      DataInputStream in = new DataInputStream(is);
      
      try {
         image.read(in);
      } 
      
      catch (Exception e) {
         image = null;
      }
      
      return image;
   }
}
