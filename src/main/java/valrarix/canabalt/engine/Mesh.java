/*
 * A drawable range inside a MeshBuffer's shared GL buffers. Each vertex is 5 floats (20 bytes),
 * with position at byte 0 and texture coordinates at byte 12. The owner's rebuild rebases this
 * mesh's indices and stores their byte offset in indexOffset, so draw needs only that offset and
 * the count.
 */
package valrarix.canabalt.engine;

import android.opengl.GLES20;

import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;

public class Mesh {
	protected int indexCount;
	protected int vertexOffset;
	protected int indexOffset;
	protected final float[] vertices;
	protected final short[] indices;
	final MeshBuffer owner;
	public Mesh(MeshBuffer bufferOwner, float[] vertArray, short[] indexArray) {
		owner = bufferOwner;
		vertexOffset = 0;
		vertices = vertArray;
		indices = indexArray;
		indexCount = indices.length;
	}
	
	/**
	 * morphSource is unused here. Attributes and the element buffer are rebound only when the
	 * buffer or program differ from the last bound ones in MeshBuffer's statics, which upload and
	 * MorphMesh.draw reset to force a rebind.
	 */
	public void draw(RenderState state, Mesh morphSource) {
	    if (owner.dirty) owner.upload(state);
	    
	    ShaderProgram program = state.getProgram();
	    if (owner.vertexBuffer != MeshBuffer.boundVertexBuffer || program != MeshBuffer.boundProgram) {
	    	MeshBuffer.boundVertexBuffer = owner.vertexBuffer;
	    	MeshBuffer.boundProgram = program;
	    	program.setAttribute(state.gl, ShaderProgram.kParamPosition, owner.vertexBuffer, GLES20.GL_FLOAT, false, 20, 0);
		    program.setAttribute(state.gl, ShaderProgram.kParamTexCoord0, owner.vertexBuffer, GLES20.GL_FLOAT, false, 20, 3 * 4);
	    	state.gl.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, owner.indexBuffer);
	    }
		// indexOffset is a byte offset into the bound element buffer.
		state.gl.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexOffset);
	}
	
	public short[] getIndices() {
		return indices;
	}
	
	public float[] getVertices() {
		return vertices;
	}

	public int getIndexCount() {
		return indexCount;
	}
	
	public int getVertexCount() {
		return vertices.length / 5;
	}

	public boolean isMorphable() {
		return false;
	}
}
