/*
 * Shared helpers: logging under one tag, direct native-order buffers for GL, copies from arrays
 * into those buffers, a centroid comparison for back-to-front triangle sorting, and a ringtone
 * installer that writes through MediaStore.
 */
package valrarix._engine20;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Utility {

  public static void log(String message) {
    Log.v("KF Engine", message);
  }

  /**
   * Direct and in native order, as GL wants it.
   */
  public static ByteBuffer createByteBuffer(int bytes) {
    // Native byte order lets GL read multi-byte values as the CPU wrote them.
    return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
  }

  public static FloatBuffer createFloatBuffer(int count) {
    // Four bytes per float, so 3 floats take 12 bytes; the float view shares the byte buffer's
    // memory and order.
    return createByteBuffer(count * 4).asFloatBuffer();
  }

  public static IntBuffer createIntBuffer(int count) {
    return createByteBuffer(count * 4).asIntBuffer();
  }

  /**
   * Puts count floats at the buffer's position and advances it.
   */
  public static void copyFloats(float[] src, int offset, FloatBuffer dst, int count) {
    dst.put(src, offset, count);
  }

  public static void copyShorts(short[] src, int offset, ShortBuffer dst, int count) {
    dst.put(src, offset, count);
  }

  /**
   * True when triangle t lies further along the axis than triangle u, so that t is drawn first
   * (back to front).
   */
  public static boolean shouldSwapTriangles(MeshData mesh, int axis, int u, int t) {
    // Equal centroids give false, so triangles at the same depth keep their order.
    return centroid(mesh, t, axis) > centroid(mesh, u, axis);
  }

  private static float centroid(MeshData mesh, int triangle, int axis) {
    float sum = 0;
    for (int i = 0; i < 3; ++i) {
      // Each triangle owns three consecutive indices, and each vertex three consecutive
      // coordinates: for triangle 2 on axis 2, index 5 at indices[6] reads positions[17].
      sum += mesh.positions[mesh.indices[triangle * 3 + i] * 3 + axis];
    }
    return sum / 3;
  }

  /**
   * Copies a raw mp3 into the shared Ringtones folder as fileName, lists it as a ringtone titled
   * titleResId, makes it the default ringtone where the system allows that, and toasts toastResId.
   */
  public static void installRingtone(Context context, String fileName, int rawResId, int titleResId, int toastResId) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.TITLE, context.getString(titleResId));
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
    try {
      Uri uri;
      OutputStream out;
      // From Android Q the file is created through the content resolver with a relative path; on
      // older versions it is written straight into the public Ringtones folder, and its path goes
      // into DATA.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        out = context.getContentResolver().openOutputStream(uri);
      } else {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        File file = new File(dir, fileName);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        out = new FileOutputStream(file);
      }
      InputStream in = context.getResources().openRawResource(rawResId);
      byte[] buffer = new byte[8192];
      // The copy stops when read returns 0 or -1.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      in.close();
      out.close();
      try {
        // Making it the default needs permission to write system settings; without it a
        // SecurityException is logged and the copied file stays.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
      } catch (SecurityException e) {
        log("Ringtone installed but not made the default: " + e.getMessage());
      }
      // The toast is shown only when the copy finished; an IOException skips it and is logged
      // instead.
      Toast.makeText(context, toastResId, Toast.LENGTH_SHORT).show();
    } catch (IOException e) {
      log("Ringtone install failed: " + e.getMessage());
    }
  }
}
