/*
 * A mesh whose indices the owner's rebuild copies without rebasing, storing the byte offset of its
 * vertices in vertexOffset instead. draw therefore points the attributes at that offset, and it
 * can also bind another MorphMesh's positions as the blend input.
 */
package valrarix.canabalt.engine;

import android.opengl.GLES20;

import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;

public class MorphMesh extends Mesh {
	public MorphMesh(MeshBuffer bufferOwner, float[] vertArray, short[] indexArray) {
		super(bufferOwner, vertArray, indexArray);
	}
	
	@Override
	public boolean isMorphable() {
		return true;
	}

	@Override
	public void draw(RenderState state, Mesh morphSource) {
	    if (owner.dirty) owner.upload(state);
	    
	    final ShaderProgram program = state.getProgram();
	    
	    program.setAttribute(state.gl, ShaderProgram.kParamPosition, owner.vertexBuffer, GLES20.GL_FLOAT, false, 20, vertexOffset);
	    program.setAttribute(state.gl, ShaderProgram.kParamTexCoord0, owner.vertexBuffer, GLES20.GL_FLOAT, false, 20, vertexOffset + (3 * 4));
	    
	    // Only a MorphMesh gets a vertex byte offset from rebuild, so a static mesh as blend
	    // source throws.
	    if (morphSource != null) {
	    	if (!morphSource.isMorphable()) {
	    		throw new RuntimeException("Tried to bind a static mesh as a morph target!");
	    	}
	    	int morphOffset = ((MorphMesh)morphSource).vertexOffset;
	    	program.setAttribute(state.gl, ShaderProgram.kParamPositionBlend, owner.vertexBuffer, GLES20.GL_FLOAT, false, 20, morphOffset);
	    }

    	state.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, owner.indexBuffer);
		state.gl.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexOffset);

		// Attributes now point at this mesh's offsets, so the bound-state cache is cleared to make
		// the next Mesh.draw rebind.
		MeshBuffer.boundVertexBuffer = 0;
		MeshBuffer.boundProgram = null;
	}
}
