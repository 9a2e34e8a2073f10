package valrarix._engine20;

import android.util.Log;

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
    return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
  }

  public static FloatBuffer createFloatBuffer(int count) {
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
    return centroid(mesh, t, axis) > centroid(mesh, u, axis);
  }

  private static float centroid(MeshData mesh, int triangle, int axis) {
    float sum = 0;
    for (int i = 0; i < 3; ++i) {
      sum += mesh.positions[mesh.indices[triangle * 3 + i] * 3 + axis];
    }
    return sum / 3;
  }
}
