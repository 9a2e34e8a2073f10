/*
 * Holds per-surface rendering state as plain get and set values: the EGL surface, an Android
 * SurfaceHolder and the last size passed to setSize. A new instance starts with EGL_NO_SURFACE, a
 * zero size and no holder.
 */
package valrarix._engine20;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public final class SurfaceState {
  private EGLSurface eglSurface;
  private SurfaceHolder surfaceHolder;
  private int width;
  private int height;
  
  public SurfaceState() {
    eglSurface  = EGL10.EGL_NO_SURFACE;
  }
  
  /**
   * Clears the EGL surface and the size but keeps the SurfaceHolder reference.
   */
  public void reset() {
    eglSurface = EGL10.EGL_NO_SURFACE;
    width = 0;
    height = 0;
  }
  
  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
  
  public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
    this.surfaceHolder = surfaceHolder;
  }
  
  public void setEglSurface(EGLSurface eglSurface) {
    this.eglSurface = eglSurface;
  }
  
  public EGLSurface getEglSurface() {
    return eglSurface;
  }
  
  public SurfaceHolder getSurfaceHolder() {
    return surfaceHolder;
  }
  
  public int getWidth() {
    return width;
  }
  
  public int getHeight() {
    return height;
  }
}
