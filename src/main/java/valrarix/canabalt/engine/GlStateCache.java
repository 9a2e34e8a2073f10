/*
 * Mirrors cull face, blending, depth writes and dithering so each setter issues a GL call only
 * when the requested value differs from the cached one.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;

import javax.microedition.khronos.opengles.GL10;

public class GlStateCache
{
  private final RenderState state;
  /**
   * Cached values start at 0 and false. On a fresh cache, reset therefore issues the depth mask,
   * dither and cull-face calls but skips disabling blend, which the cache already records as off.
   */
  private int cullFace;
  private boolean blendEnabled;
  private boolean depthWriteEnabled;
  private boolean ditherEnabled;
  
  public GlStateCache(RenderState state)
  {
    this.state = state;
  }
  
  public void reset()
  {
    setBlendEnabled(false);
    setDepthWrite(true);
    setDitherEnabled(true);
    setCullFace(GL10.GL_BACK);
  }
  
  public void setCullFace(int face)
  {
    if (face != cullFace)
    {
      cullFace = face;
      state.gl.glCullFace(cullFace);
    }
  }
  
  public void setBlendEnabled(boolean enabled)
  {
    if (enabled != blendEnabled)
    {
      if (enabled) {
        state.gl.glEnable(GL10.GL_BLEND);
      } else {
        state.gl.glDisable(GL10.GL_BLEND);
      }
      blendEnabled = enabled;
    }
  }

  public void setDepthWrite(boolean enabled)
  {
    if (enabled != depthWriteEnabled)
    {
      depthWriteEnabled = enabled;
      state.gl.glDepthMask(depthWriteEnabled);
    }
  }
  
  public void setDitherEnabled(boolean enabled)
  {
    if (enabled != ditherEnabled)
    {
      if (enabled) {
        state.gl.glEnable(GL10.GL_DITHER);
      } else {
        state.gl.glDisable(GL10.GL_DITHER);
      }
      ditherEnabled = enabled;
    }
  }
}
