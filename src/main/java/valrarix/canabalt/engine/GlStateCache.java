package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;

import javax.microedition.khronos.opengles.GL10;

/**
 * Skips a GL call when the value equals the last one set through this cache. Changes made directly
 * on GL go unnoticed.
 */
public class GlStateCache
{
  private final RenderState gl;
  private int cullFace;
  private boolean blendEnabled;
  private boolean depthWriteEnabled;
  private boolean ditherEnabled;
  
  public GlStateCache(RenderState paramRenderState)
  {
    gl = paramRenderState;
  }
  
  /**
   * Fields start at 0 or false, so a first reset issues GL calls for depth write, dither and cull
   * face. Blending already matches false, so it gets no glDisable.
   */
  public void reset()
  {
    setBlendEnabled(false);
    setDepthWrite(true);
    setDitherEnabled(true);
    setCullFace(GL10.GL_BACK);
  }
  
  public void setCullFace(int paramInt)
  {
    // The initial value 0 matches no GL face constant, so the first call always reaches GL.
    if (paramInt != cullFace)
    {
      cullFace = paramInt;
      gl.gl.glCullFace(cullFace);
    }
  }
  
  public void setBlendEnabled(boolean paramBoolean)
  {
    if (paramBoolean != blendEnabled)
    {
      if (paramBoolean) {
        gl.gl.glEnable(GL10.GL_BLEND);
      } else {
        gl.gl.glDisable(GL10.GL_BLEND);
      }
      blendEnabled = paramBoolean;
    }
  }

  public void setDepthWrite(boolean paramBoolean)
  {
    if (paramBoolean != depthWriteEnabled)
    {
      depthWriteEnabled = paramBoolean;
      gl.gl.glDepthMask(depthWriteEnabled);
    }
  }
  
  public void setDitherEnabled(boolean paramBoolean)
  {
    if (paramBoolean != ditherEnabled)
    {
      if (paramBoolean) {
        gl.gl.glEnable(GL10.GL_DITHER);
      } else {
        gl.gl.glDisable(GL10.GL_DITHER);
      }
      ditherEnabled = paramBoolean;
    }
  }
}
