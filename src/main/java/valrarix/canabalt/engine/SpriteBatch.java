package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws up to 100 preallocated sprites in one call. They share this item's matrix, and each sprite
 * supplies its own transform, position and material.
 */
public class SpriteBatch extends RenderItem
{
  public int spriteCount;
  public final Sprite[] sprites;
  
  public SpriteBatch()
  {
    spriteCount = 0;
    
    // The capacity is fixed at 100, so spriteCount must stay between 0 and 100 or draw indexes
    // past the array.
    sprites = new Sprite[100];
    for(int i = 0; i < 100; i++)
      sprites[i] = new Sprite();
  }

  @Override
  public void draw(RenderState paramRenderState, GlStateCache paramGlStateCache)
  {
    ShaderProgram localShaderProgram = paramRenderState.getProgram();
    localShaderProgram.setFloats(paramRenderState.gl, 23, matrixBuffer);
    
    for (int i = 0; i < spriteCount; i++)
    {
      Sprite localSprite = sprites[i];
      localShaderProgram.setVector3(paramRenderState.gl, 27, localSprite.transformData);
      localShaderProgram.setFloat(paramRenderState.gl, 32, localSprite.positionX);
      localShaderProgram.setFloat(paramRenderState.gl, 30, localSprite.positionY);
      // Cull face is set per sprite, so after draw the cache holds the last sprite's setting, not
      // GL_BACK.
      paramGlStateCache.setCullFace(localSprite.positionX < 0.0F ? GL10.GL_FRONT : GL10.GL_BACK);
      
      localSprite.material.draw(paramRenderState, null);
    }
  }
}
