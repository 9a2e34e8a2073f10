/*
 * A mutable three-component float vector. Each arithmetic method writes its result into this
 * vector's own x, y and z instead of returning a new vector, while length is static and takes the
 * components as arguments.
 */
package valrarix._engine20;

import java.io.Serializable;

public class Vector3 implements Serializable {

  public float x;
  public float y;
  public float z;

  public Vector3() {
    x = 0;
    y = 0;
    z = 0;
  }

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public static float length(float x, float y, float z) {
    return (float) Math.sqrt(x*x + y*y + z*z);
  }

  /**
   * A zero vector is left unchanged instead of being divided by zero; otherwise (3, 4, 0) has
   * length 5 and becomes (0.6, 0.8, 0).
   */
  public void normalize() {
    float length = length(x, y, z);

    if (length != 0.0f) {
      float multiplicative = 1.0f/length;

      x *= multiplicative;
      y *= multiplicative;
      z *= multiplicative;
    }
  }

  public void set(float amount) {
    set(amount, amount, amount);
  }

  public void set(float clientX, float clientY, float clientZ) {
    x = clientX;
    y = clientY;
    z = clientZ;
  }

  public void set(Vector3 v) {
    x = v.x;
    y = v.y;
    z = v.z;
  }

  /**
   * A divisor of 0 follows float rules and gives infinities or NaN.
   */
  public void divide(float divisor) {
    x /= divisor;
    y /= divisor;
    z /= divisor;
  }

  public void add(float clientX, float clientY, float clientZ) {
    x += clientX;
    y += clientY;
    z += clientZ;
  }

  public void add(Vector3 v) {
    add(v.x, v.y, v.z);
  }

  public void subtract(float clientX, float clientY, float clientZ) {
    x -= clientX;
    y -= clientY;
    z -= clientZ;
  }

  public void subtract(Vector3 v) {
    subtract(v.x, v.y, v.z);
  }

  /**
   * Scales each component by its own factor; it is not a dot or cross product.
   */
  public void multiply(float clientX, float clientY, float clientZ) {
    x *= clientX;
    y *= clientY;
    z *= clientZ;
  }
  
  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
