package valrarix._engine20;

/**
 * A loaded GL texture: its id, bind target and size in pixels.
 */
public final class TextureHandle {
  public final int id;
  public final int target;
  public final int width;
  public final int height;

  public TextureHandle(int id, int target, int width, int height) {
    this.id = id;
    this.target = target;
    this.width = width;
    this.height = height;
  }
}
