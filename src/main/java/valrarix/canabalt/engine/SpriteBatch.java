package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws up to 100 preallocated sprites in one call. They share this item's matrix, and each sprite
 * supplies its own offset, width, rotation and mesh.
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
  public void draw(RenderState state, GlStateCache stateCache)
  {
    ShaderProgram program = state.getProgram();
    program.setFloats(state.gl, ShaderProgram.kParamModelViewProjectionMatrix, matrixBuffer);
    
    for (int i = 0; i < spriteCount; i++)
    {
      Sprite sprite = sprites[i];
      program.setVector3(state.gl, ShaderProgram.kParamUniform_Translate, sprite.offset);
      program.setFloat(state.gl, ShaderProgram.kParamUniform_Size, sprite.signedWidth);
      program.setFloat(state.gl, ShaderProgram.kParamUniform_Angle, sprite.rotation);
      // Cull face is set per sprite, so after draw the cache holds the last sprite's setting, not
      // GL_BACK.
      stateCache.setCullFace(sprite.signedWidth < 0.0F ? GL10.GL_FRONT : GL10.GL_BACK);
      
      sprite.mesh.draw(state, null);
    }
  }
}
