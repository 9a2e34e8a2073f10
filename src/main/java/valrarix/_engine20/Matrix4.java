package valrarix._engine20;

import android.opengl.Matrix;

/**
 * A 4x4 float matrix, column-major as OpenGL reads it. Starts as the identity.
 * translate acts in world space (the translation is added after what the matrix already does);
 * scale and rotate act in local space (before it).
 */
public class Matrix4 {

  public final float[] values = new float[16];

  private static final float[] tmp = new float[16];

  public Matrix4() {
    setIdentity();
  }

  public void setIdentity() {
    Matrix.setIdentityM(values, 0);
  }

  public void translate(float x, float y, float z) {
    values[12] += x;
    values[13] += y;
    values[14] += z;
  }

  public void translate(Vector3 v) {
    translate(v.x, v.y, v.z);
  }

  public void scale(float x, float y, float z) {
    Matrix.scaleM(values, 0, x, y, z);
  }

  public void rotate(float degrees, float x, float y, float z) {
    Matrix.rotateM(values, 0, degrees, x, y, z);
  }

  /**
   * result = a * b. result may be a or b.
   */
  public static void multiply(Matrix4 result, Matrix4 a, Matrix4 b) {
    synchronized (tmp) {
      Matrix.multiplyMM(tmp, 0, a.values, 0, b.values, 0);
      System.arraycopy(tmp, 0, result.values, 0, 16);
    }
  }

  public void setPerspective(float left, float right, float bottom, float top, float near, float far) {
    Matrix.frustumM(values, 0, left, right, bottom, top, near, far);
  }

  public void setOrtho(float left, float right, float bottom, float top, float near, float far) {
    Matrix.orthoM(values, 0, left, right, bottom, top, near, far);
  }

  public void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
    Matrix.setLookAtM(values, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
  }

  /**
   * The left clip plane: row 3 + row 0. A point's distance to it is positive inside the view.
   */
  public void extractLeftPlane(Vector4 plane) {
    plane.x = values[3] + values[0];
    plane.y = values[7] + values[4];
    plane.z = values[11] + values[8];
    plane.w = values[15] + values[12];
  }

  /**
   * The right clip plane: row 3 - row 0. A point's distance to it is positive inside the view.
   */
  public void extractRightPlane(Vector4 plane) {
    plane.x = values[3] - values[0];
    plane.y = values[7] - values[4];
    plane.z = values[11] - values[8];
    plane.w = values[15] - values[12];
  }
}
