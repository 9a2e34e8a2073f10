/*
 * Turns named images into OpenGL ES 2.0 texture objects and keeps one TextureHandle per name.
 * loadTexture creates and binds a texture id, sets filtering and wrap, and then picks a loader
 * from whichever resources, files or assets exist for the name. Each loader uploads into the
 * texture bound to GL_TEXTURE_2D and writes width and height into a two-element array. If the
 * chosen loaders fail, an 8x8 striped default is stored under the name instead. getTexture and
 * bindTexture look names up through a one-entry cache and load on demand, and unloadTexture
 * deletes the GL object and clears both the map entry and that cache.
 */
package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.HashMap;

public class TextureManager {

  /**
   * Indexes pair with CUBE_FACE_SUFFIXES: _f is +Z, _b is -Z, _l is -X, _r is +X, _u is +Y and _d
   * is -Y.
   */
  private static final int[] CUBE_FACES = { GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z,
      GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X,
      GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y };

  private static final String[] CUBE_FACE_SUFFIXES = { "_f", "_b", "_l", "_r", "_u", "_d" };

  /**
   * Maps each name passed to loadTexture to its TextureHandle, including names that fell back to
   * the default image.
   */
  private HashMap textures = new HashMap();
  private Context context;
  private String packageName;

  public TextureManager(Context context) {
    this.context = context;
    this.packageName = context.getPackageName();
  }

  /**
   * Checks 1, 2, 4 up to 1024 and keeps the closest; a tie keeps the smaller because the test is
   * strict. Examples: 700 gives 512, 768 ties at 256 and gives 512, 5000 gives 1024, and 0 or less
   * gives 0 because no candidate beats the starting 0.
   */
  private static int nearestPowerOfTwo(int target) {
    int bestPowerOfTwo = 0;
    int powerOfTwo = 1;

    for (int i = 0; i <= 10; i++) {
      if (Math.abs(target - powerOfTwo) < Math.abs(target - bestPowerOfTwo)) {
        bestPowerOfTwo = powerOfTwo;
      }

      powerOfTwo *= 2;
    }

    return bestPowerOfTwo;
  }

  /**
   * Decodes an image file in two passes and then rotates or mirrors it to match its EXIF
   * orientation. Returns null when the bounds pass finds no positive size.
   */
  public static Bitmap decodeScaledBitmap(Context context, String filePath) {
    // Decode the file, downsampled so its larger side is at most maxResolution
    final int maxResolution = 1536;
    int scaleFactor = 1;
    BitmapFactory.Options options = new BitmapFactory.Options();
    Bitmap bitmap = null; // This is returned by the function.

    // The first pass only fills outWidth and outHeight (-1 for a file that is no image) and
    // allocates no pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);

    if (options.outWidth > 0 && options.outHeight > 0) {

      // Only the larger side drives the factor, which doubles so that inSampleSize stays a power
      // of two. Example: 4000x3000 needs 4, because 4000/2 = 2000 is still over 1536 and 4000/4 =
      // 1000 is not, so it decodes near 1000x750.
      if (options.outWidth > options.outHeight) {
        while (options.outWidth / scaleFactor > maxResolution) {
          scaleFactor *= 2;
        }
      } else {
        while (options.outHeight / scaleFactor > maxResolution) {
          scaleFactor *= 2;
        }
      }

      options.inJustDecodeBounds = false;
      options.inSampleSize = scaleFactor;
      bitmap = BitmapFactory.decodeFile(filePath, options);

      // The matrix starts as identity; NORMAL and any value not listed fall to default and leave
      // it unchanged.
      Matrix exifMatrix = new Matrix();
      int exifOrientation;
      try {
        ExifInterface exif = new ExifInterface(filePath);
        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      } catch (Exception e) {
        // Couldn't open EXIF data, e.g. it's a PNG file.
        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
        Log.v("KF Engine", "  - No EXIF data");
      }

      switch (exifOrientation) {
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        exifMatrix.postScale(-1, 1);
        Log.v("KF Engine", "  - EXIF orientation: FLIP_HORIZONTAL");
        break;
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        exifMatrix.postScale(1, -1);
        Log.v("KF Engine", "  - EXIF orientation: FLIP_VERTICAL");
        break;
      case ExifInterface.ORIENTATION_ROTATE_90:
        exifMatrix.postRotate(90);
        Log.v("KF Engine", "  - EXIF orientation: ROTATE_90");
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        exifMatrix.postRotate(180);
        Log.v("KF Engine", "  - EXIF orientation: ROTATE_180");
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        exifMatrix.postRotate(270);
        Log.v("KF Engine", "  - EXIF orientation: ROTATE_270");
        break;
      default:
        Log.v("KF Engine", "  - EXIF orientation: " + exifOrientation);
      }

      // Rotating by 90 or 270 swaps the sides, so 1000x750 comes back as 750x1000.
      bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), exifMatrix, true);
    }

    return bitmap;
  }

  /**
   * A small default texture will be used when another texture doesn't exist or can't be loaded
   */
  private void uploadDefaultTexture(GLES20 gl, int textureId, int textureType, int[] dimensions) {
    //@formatter:off
    // 8x8 RGB texture of diagonal red/green/blue/yellow stripes
    byte[] defaultTextureData = new byte[] { 
      127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,
      0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,
      0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,
      127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,
      127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,
      0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,
      0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,
      127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127,   127, 127, 0,   127, 0, 0,   0, 127, 0,   0, 0, 127 };
    //@formatter:on

    ByteBuffer defaultTextureBuffer = ByteBuffer.allocateDirect(defaultTextureData.length);
    defaultTextureBuffer.order(ByteOrder.nativeOrder());
    // The put moves the position to the end, so it is reset to 0 before GL reads the buffer.
    defaultTextureBuffer.put(defaultTextureData);
    ((Buffer) defaultTextureBuffer).position(0);

    // Each row is 8 * 3 = 24 bytes, a multiple of 4, so the default unpack alignment reads the
    // rows without padding. The pixels go into whatever texture is bound to textureType.
    gl.glTexImage2D(textureType, 0, GLES20.GL_RGB, 8, 8, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, defaultTextureBuffer);

    dimensions[0] = 8;
    dimensions[1] = 8;
  }

  /**
   * Accepts only sides from 2 to 4096, the values the loop tests. A side of 1 or above 4096 counts
   * as not a power of two, so 2048x1 returns false.
   */
  private static boolean isPowerOfTwo(Bitmap bitmap) {
    boolean validWidth = false;
    boolean validHeight = false;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int powerOfTwo = 2;

    for (int i = 0; i < 12; i++) {
      if (width == powerOfTwo) {
        validWidth = true;
      }

      if (height == powerOfTwo) {
        validHeight = true;
      }

      powerOfTwo *= 2;
    }

    return (validWidth && validHeight);
  }

  /**
   * Uploads level 0 of a DDS raw resource as compressed data, with the size argument equal to the
   * parsed byte count. The stream is closed right after parsing, and a null image leaves the
   * texture untouched and returns false.
   */
  private boolean loadDdsTexture(GLES20 gl, int resourceId, int[] dimensions) {
    boolean result = false;
    InputStream is = context.getResources().openRawResource(resourceId);
    DdsImage image = DdsLoader.load(is);
    try { is.close(); } catch (Exception e) { }

    if (image != null) {
      final ByteBuffer outBuffer = Utility.createByteBuffer(image.data.length);
      outBuffer.put(image.data);
      ((Buffer) outBuffer).position(0);

      gl.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, image.getGlInternalFormat(), image.width, image.height, 0, image.data.length, outBuffer);

      dimensions[0] = image.width;
      dimensions[1] = image.height;

      result = true;
    }

    return result;
  }

  /**
   * Decodes a drawable's raw stream with dithering off, and the finally block closes the stream
   * whatever happens. A null decode reaches uploadBitmap, which logs it and returns false. The
   * bitmap is recycled after upload, since GL holds its own copy of the pixels.
   */
  private boolean loadBitmapResource(GLES20 gl, int resourceId, int[] dimensions, boolean useMipmaps) {
    InputStream is = context.getResources().openRawResource(resourceId);
    Bitmap bitmap;

    try {
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inDither = false;

      bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
    }

    finally {
      try {
        is.close();
      }

      catch (Exception e) {
        Log.v("KF Engine", " - TextureManager failed at BitmapFactory.decodeStream!");
      }
    }

    boolean result = uploadBitmap(gl, bitmap, dimensions, useMipmaps);

    if (bitmap != null) {
      bitmap.recycle();
    }

    return result;
  }

  /**
   * Uploads level 0 and, when asked, every smaller level down to 1x1. A bitmap in a format that
   * RenderState.isSupportedFormat rejects is first copied to ARGB_8888, while bitmapFormat keeps
   * the value found before that copy.
   */
  private boolean uploadBitmap(GLES20 gl, Bitmap bitmap, int[] dimensions, boolean useMipmaps) {
    boolean result = false;

    if (bitmap != null) {
      int bitmapFormat = GLUtils.getInternalFormat(bitmap);

      if (!RenderState.isSupportedFormat(bitmapFormat)) {
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Log.v("KF Engine", String.format(" - unsupported format (0x%x) converted to RGBA.", bitmapFormat));
      }

      dimensions[0] = bitmap.getWidth();
      dimensions[1] = bitmap.getHeight();

      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

      if (useMipmaps) {
        Log.v("KF Engine", "  - Using mipmaps");

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int mipmapLevel = 1;

        // Both sides halve with integer division but stay at least 1, and the loop stops once both
        // reach 1. Example: 256x64 gives 128x32, 64x16, 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1 as levels
        // 1 to 8.
        while (width > 1 || height > 1) {

          width = Math.max(1, width / 2);
          height = Math.max(1, height / 2);
          Bitmap mipBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

          // A scaled level is copied to ARGB_8888 only when the first format was GL_RGBA and the
          // scaled bitmap reports a different one.
          if (bitmapFormat != GLUtils.getInternalFormat(mipBitmap) && bitmapFormat == GLES20.GL_RGBA) {

            mipBitmap = mipBitmap.copy(Bitmap.Config.ARGB_8888, false);
          }

          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, mipmapLevel++, mipBitmap, 0);
          // Each level is scaled from the previous one, not from level 0.
          bitmap = mipBitmap;
        }

      }

      result = true;
    } else {
      Log.v("KF Engine", " - bitmap was null!");
    }

    return result;
  }

  /**
   * Picks the upload by bit depth: 8 bits as luminance, 24 as RGB and anything else as RGBA. The
   * try-with-resources closes the stream, and any exception gives false without logging.
   */
  private boolean loadTga(GLES20 gl, InputStream is, int textureType, int[] dimensions) {
    boolean result = false;

    try (is) {
      TgaLoader tgaLoader = new TgaLoader();
      TgaImage image = tgaLoader.load(is);

      if (image.bitsPerPixel == 8) {
        gl.glTexImage2D(textureType, 0, GLES20.GL_LUMINANCE, image.width, image.height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, image.pixels);
      } else if (image.bitsPerPixel == 24) {
        gl.glTexImage2D(textureType, 0, GLES20.GL_RGB, image.width, image.height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, image.pixels);
      } else {
        gl.glTexImage2D(textureType, 0, GLES20.GL_RGBA, image.width, image.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, image.pixels);
      }

      dimensions[0] = image.width;
      dimensions[1] = image.height;
      result = true;
    } catch (Exception e) {
    }

    return result;
  }

  /**
   * Tries name.tga from assets and then name_etc1.pkm. The .pkm is reached only when opening the
   * .tga throws, since loadTga catches its own exceptions, so a .tga that opens but fails to load
   * returns false without trying the .pkm.
   */
  private boolean loadAssetTexture(GLES20 gl, String assetName, int textureType, int[] dimensions) {
    InputStream is;
    boolean result = true;

    try {
      is = context.getResources().getAssets().open(assetName + ".tga");
      result = loadTga(gl, is, textureType, dimensions);
    } catch (Exception e) {
      result = false;

      try {
        is = context.getResources().getAssets().open(assetName + "_etc1" + ".pkm");
        result = loadEtc1Stream(gl, is, textureType, dimensions);
      } catch (Exception f) {
      }
    }

    return result;
  }

  /**
   * Treats the name as a file path, decodes it with the larger side capped at 1536 pixels,
   * rescales it to powers of two when needed and uploads level 0. Returns false when
   * decodeScaledBitmap returns null.
   */
  private boolean loadScaledBitmap(GLES20 gl, String fileName, int[] dimensions) {
    Bitmap bitmap = decodeScaledBitmap(context, fileName);
    boolean loaded = false;

    if (bitmap != null) {
      if (!isPowerOfTwo(bitmap)) {
        bitmap = scaleToPowerOfTwo(bitmap);
      }

      dimensions[0] = bitmap.getWidth();
      dimensions[1] = bitmap.getHeight();
      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
      bitmap.recycle();
      loaded = true;
    }

    return loaded;
  }

  /**
   * Fits the longer side to its nearest power of two, then scales the other side by the same ratio
   * and rounds it the same way. Example: 700x300 gives 512, then 512/700*300 = 219.4, cast to 219
   * and rounded to 256, so 512x256. Square inputs take the else branch. The input is recycled, so
   * callers must use only the returned bitmap.
   */
  private static Bitmap scaleToPowerOfTwo(Bitmap input) {
    int width = input.getWidth();
    int height = input.getHeight();
    int targetWidth;
    int targetHeight;

    if (width > height) {
      targetWidth = nearestPowerOfTwo(width);
      targetHeight = nearestPowerOfTwo((int) ((float) targetWidth / width * height));
    } else {
      targetHeight = nearestPowerOfTwo(height);
      targetWidth = nearestPowerOfTwo((int) ((float) targetHeight / height * width));
    }

    Log.v("KF Engine", "  - scaling image to " + targetWidth + " x " + targetHeight);

    Bitmap output = Bitmap.createScaledBitmap(input, targetWidth, targetHeight, true);
    input.recycle();

    return output;
  }

  /**
   * openRawResource throws for an unknown id; that exception and any other are printed and give
   * false.
   */
  private boolean loadTgaResource(GLES20 gl, int resourceId, int textureType, int[] dimensions) {
    boolean result = false;

    try {
      InputStream is = context.getResources().openRawResource(resourceId);
      result = loadTga(gl, is, textureType, dimensions);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Both branches read the PKM through the platform ETC1Util.
   * Either way only level 0 is uploaded into textureType.
   */
  private boolean loadEtc1Stream(GLES20 gl, InputStream is, int textureType, int[] dimensions) {
    boolean result = false;

    try (is) {
      int sdkVersion = Build.VERSION.SDK_INT;

      if (sdkVersion < 8) {
        ETC1Util.ETC1Texture pkm = ETC1Util.createTexture(is);
        // ETC1Util.loadTexture uploads compressed data when the device supports ETC1 and otherwise
        // decodes it into the GL_RGB and GL_UNSIGNED_BYTE fallback given here.
        ETC1Util.loadTexture(textureType, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, pkm);

        dimensions[0] = pkm.getWidth();
        dimensions[1] = pkm.getHeight();
      } else {
        ETC1Util.ETC1Texture etc1 = ETC1Util.createTexture(is);
        ETC1Util.loadTexture(textureType, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, etc1);

        dimensions[0] = etc1.getWidth();
        dimensions[1] = etc1.getHeight();
      }

      // This runs only when parsing and upload threw nothing; the try-with-resources closes the
      // stream either way.
      result = true;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Reads by name from the app's private files directory. Returns false if opening the file
   * throws or it holds no image.
   */
  private boolean loadInternalFile(GLES20 gl, String fileName, int[] dimensions) {
    Bitmap bitmap;
    boolean result = false;

    try (InputStream in = context.openFileInput(fileName)) {
      bitmap = BitmapFactory.decodeStream(in, null, null);
    } catch (Exception e) {
      return result;
    }

    if (bitmap == null)
      return result;

    // The bitmap is rescaled first when either side is not a power of two from 2 to 4096, and
    // scaleToPowerOfTwo recycles the decoded bitmap.
    if (!isPowerOfTwo(bitmap)) {
      bitmap = scaleToPowerOfTwo(bitmap);
    }

    dimensions[0] = bitmap.getWidth();
    dimensions[1] = bitmap.getHeight();
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    bitmap.recycle();
    return true;
  }

  /**
   * Hands the opened resource stream to loadEtc1Stream, which closes it.
   */
  private boolean loadEtc1Resource(GLES20 gl, int resourceId, int textureType, int[] dimensions) {
    return loadEtc1Stream(gl, context.getResources().openRawResource(resourceId), textureType, dimensions);
  }

  /**
   * getTexture loads an unknown name with default settings before the id is read.
   */
  public int getTextureId(GLES20 gl, String resourceName) {
    TextureHandle texture = getTexture(gl, resourceName);
    return texture.id;
  }

  /**
   * Loads a texture by name, trying a DDS resource, an ETC1 resource, a
   * drawable, a raw TGA resource, an internal file, a file path and finally
   * assets. Falls back to a default image if none of them can be read.
   */
  public synchronized int loadTexture(GLES20 gl, String resourceName, boolean useMipmaps, boolean useTexClamp) {
    int textureId;

    // A name already present returns its existing id, and the mipmap and clamp arguments of this
    // call are ignored.
    if (isLoaded(resourceName)) {
      Log.v("KF Engine", "TextureManager already loaded " + resourceName);
      textureId = getTextureId(gl, resourceName);
    } else {
      Log.v("KF Engine", "TextureManager reading " + resourceName);

      Resources res = context.getResources();
      boolean loaded;

      // GL writes the new id through a native-order direct buffer, sized here for one int.
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);

      byteBuffer.order(ByteOrder.nativeOrder());
      IntBuffer buffer = byteBuffer.asIntBuffer();
      gl.glGenTextures(1, buffer);
      textureId = buffer.get(0);
      // Binding must come before the parameter calls and the loaders, because all of them act on
      // the texture bound to GL_TEXTURE_2D.
      gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

      // Of the loaders, only the drawable path generates mip levels. The others upload level 0
      // only, and get the plain filter back once loaded.
      if (useMipmaps) {
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
      } else {
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
      }

      gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

      if (useTexClamp) {
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
      } else {
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
      }

      // getIdentifier returns 0 when no such resource exists. For a name such as grass, the
      // lookups are drawable grass, raw grass, raw grass_etc1 and raw grass_dds.
      int drawableId = res.getIdentifier(resourceName, "drawable", this.packageName);
      int rawId = res.getIdentifier(resourceName, "raw", this.packageName);
      int rawEtc1Id = res.getIdentifier(resourceName + "_etc1", "raw", this.packageName);
      int rawDdsId = res.getIdentifier(resourceName + "_dds", "raw", this.packageName);
      int[] dimensions = new int[2]; // Filled with width and height by the loaders

      // Only one resource loader runs, picked in the order DDS, ETC1, drawable, raw TGA, and its
      // failure does not fall through to the next. The file and asset chain runs only when none of
      // the four exists, and each of its steps is tried only while nothing has loaded.
      if (rawDdsId != 0)
        loaded = loadDdsTexture(gl, rawDdsId, dimensions);
      else if (rawEtc1Id != 0)
        loaded = loadEtc1Resource(gl, rawEtc1Id, GLES20.GL_TEXTURE_2D, dimensions);
      else if (drawableId != 0)
        loaded = loadBitmapResource(gl, drawableId, dimensions, useMipmaps);
      else if (rawId != 0)
        loaded = loadTgaResource(gl, rawId, GLES20.GL_TEXTURE_2D, dimensions);
      else {
        loaded = loadInternalFile(gl, resourceName, dimensions);

        if (loaded == false)
          loaded = loadScaledBitmap(gl, resourceName, dimensions);

        if (loaded == false)
          loaded = loadAssetTexture(gl, resourceName, GLES20.GL_TEXTURE_2D, dimensions);
      }

      // Level 0 alone is incomplete under a mipmap filter: that is all but a loaded drawable.
      if (useMipmaps && (rawDdsId != 0 || rawEtc1Id != 0 || drawableId == 0 || !loaded))
        gl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

      // Both branches store a handle, so after a failed load the name stays loaded and points at
      // the 8x8 default, and later calls reuse it instead of retrying.
      if (loaded) {

        textures.put(resourceName, new TextureHandle(textureId, GLES20.GL_TEXTURE_2D, dimensions[0], dimensions[1]));
      } else {

        Log.v("KF Engine", " - failed to read, using default image");
        uploadDefaultTexture(gl, textureId, GLES20.GL_TEXTURE_2D, dimensions);
        textures.put(resourceName, new TextureHandle(textureId, GLES20.GL_TEXTURE_2D, dimensions[0], dimensions[1]));
      }
    }

    return textureId;
  }

  /**
   * The keys are copied first because unloadTexture removes entries from the map, and removing
   * while iterating the live keySet would throw ConcurrentModificationException.
   */
  public synchronized void unloadAll(GLES20 gl) {
    Object[] keys = textures.keySet().toArray();

    for (int i = 0; i < keys.length; i++)
      unloadTexture(gl, (String) keys[i]);
  }

  public boolean isLoaded(String resourceName) {
    return textures.containsKey(resourceName);
  }

  /**
   * A one-entry lookup cache for getTexture, matched by reference with ==, so an equal String that
   * is a different object misses and goes to the map. unloadTexture clears it.
   */
  private String lastNameForLastTexture = null;
  private TextureHandle lastTexture = null;

  /**
   * Returns the cached handle on a reference match, or else looks in the map and caches a hit. A
   * missing name is loaded through loadTextureDefault, with no mipmaps and repeat wrap, and then
   * read from the map without updating the cache.
   */
  public TextureHandle getTexture(GLES20 gl, String resourceName) {
    if (lastNameForLastTexture == resourceName) { // *SHOULD* be the same object if used as a constant
      return lastTexture;
    }

    TextureHandle texture = (TextureHandle) textures.get(resourceName);

    if (texture != null) {
      lastTexture = texture;
      lastNameForLastTexture = resourceName;
    } else {
      Log.v("KF Engine", "ERROR: couldn't find texture: " + resourceName + ", attempting to load...");
      loadTextureDefault(gl, resourceName);
      texture = (TextureHandle) textures.get(resourceName);
    }

    return texture;
  }

  /**
   * Binds to the target stored in the handle, which loadTexture sets to GL_TEXTURE_2D in both of
   * its branches.
   */
  public void bindTexture(GLES20 gl, String resourceName) {
    TextureHandle texture = getTexture(gl, resourceName);
    gl.glBindTexture(texture.target, texture.id);
  }

  /**
   * Returns false for an unknown name. Otherwise it deletes the GL texture, removes the entry and
   * clears the one-entry cache whatever name it held, so getTexture cannot return a deleted
   * handle.
   */
  public synchronized boolean unloadTexture(GLES20 gl, String resourceName) {
    boolean success = false;

    if (isLoaded(resourceName) == false) {
      Log.v("KF Engine", "TextureManager doesn't need to unload " + resourceName);
    } else {
      Log.v("KF Engine", "TextureManager unloading " + resourceName);

      int id = ((TextureHandle) textures.get(resourceName)).id;
      ByteBuffer bb = ByteBuffer.allocateDirect(4);

      bb.order(ByteOrder.nativeOrder());

      IntBuffer idBuffer = bb.asIntBuffer();

      // The put moves the position past the id, so it is reset to 0 for glDeleteTextures to read
      // from the start.
      idBuffer.put(id);

      ((Buffer) idBuffer).position(0);

      gl.glDeleteTextures(1, idBuffer);
      textures.remove(resourceName);
      lastNameForLastTexture = null;
      lastTexture = null;
      success = true;
    }

    return success;
  }

  /**
   * Loads without mipmaps and with repeat wrapping.
   */
  public synchronized int loadTextureDefault(GLES20 gl, String resourceName) {
    return loadTexture(gl, resourceName, false, false);
  }
}
