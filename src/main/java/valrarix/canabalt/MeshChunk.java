/*
 * A GPU mesh buffer backed by one quad MeshGroup. Callers fill that group through getQuadBuffer.
 * On rebuild, vertices and then indices are copied through one shared scratch buffer and uploaded.
 */
package valrarix.canabalt;

import valrarix._engine20.RenderState;
import valrarix._engine20.Utility;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshBuffer;
import valrarix.canabalt.engine.MeshGroup;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class MeshChunk extends MeshBuffer {
	private final MeshGroup quadBuffer;
	
	public MeshChunk (int maxVertices, int maxIndices) {
		quadBuffer = createGroup("Mesh", maxVertices, maxIndices);
	}

	public MeshGroup getQuadBuffer () {
		return quadBuffer;
	}
	
	@Override
	protected void rebuild (RenderState state) {
		int indexCount = quadBuffer.getIndexCount();
		int vertexCount = quadBuffer.getVertexCount();
		
		// Each index is a 2-byte short. Each vertex is 5 floats, or 20 bytes.
		int indexBytes = indexCount * 2;
		int vertexBytes = vertexCount * 20;
		
		// Sized for the larger of the two uploads, since the same scratch holds vertices first and
		// then indices. 400 vertices (8000 bytes) and 600 indices (1200 bytes) need 8000.
		ByteBuffer scratch = GameGlobals.getScratchBuffer(indexBytes > vertexBytes ? indexBytes : vertexBytes);
		
		FloatBuffer vertices = scratch.asFloatBuffer();
		Utility.copyFloats(quadBuffer.getVertices(), 0, vertices, vertexCount * 5);
		((Buffer) vertices).position(0);
		uploadVertices(state.gl, vertices, vertexBytes);

		ShortBuffer indices = scratch.asShortBuffer();
		Utility.copyShorts(quadBuffer.getIndices(), 0, indices, indexCount);
		((Buffer) indices).position(0);
		uploadIndices(state.gl, indices, indexBytes);
	}
}
