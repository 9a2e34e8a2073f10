package valrarix._engine20;

/**
 * Four floats: a plane (x, y, z, w) or a texture rectangle (u0, v0, u1, v1 as x, y, z, w).
 */
public class Vector4 {

  public float x;
  public float y;
  public float z;
  public float w;

  public Vector4() {
  }

  public Vector4(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }
}
