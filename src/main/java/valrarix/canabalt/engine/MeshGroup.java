/*
 * A mesh whose fixed-size arrays are filled at run time by appending other meshes or raw arrays,
 * each shifted by an offset, so many pieces draw in one call. Each append marks the owning
 * MeshBuffer dirty, and its next draw rebuilds and re-uploads the whole buffer. indexCount and
 * vertexFloatCount are fill levels, not capacities.
 */
package valrarix.canabalt.engine;

public class MeshGroup extends Mesh {
	private int vertexFloatCount = 0;

	public MeshGroup(MeshBuffer bufferOwner, int maxVertices, int maxIndices) {
		super(bufferOwner, new float[maxVertices * 5], new short[maxIndices]);
		clear();
	}

	public void addMesh(Mesh obj, float offsetX, float offsetY, float offsetZ) {
		// The check runs before anything is written, so an overflowing add logs, throws and leaves
		// the group unchanged.
		if (obj.indices.length + indexCount >= indices.length || obj.vertices.length + vertexFloatCount >= vertices.length) {
			GameGlobals.logEvent("Error/MeshGroupOverflow/" + GameGlobals.segmentType);
			throw new RuntimeException("MeshGroup overflow");
		}
		
		// Incoming indices are rebased past the vertices already held. Example: with one quad in
		// the group, base is 4 and indices 0, 2, 1 become 4, 6, 5. The short cast bounds the group
		// to the short range.
		final short base = (short) getVertexCount();
		final int iLen = obj.getIndexCount();
		for (int i = 0; i < iLen; ++i) {
			indices[indexCount++] = (short) (obj.indices[i] + base);
		}

		int vLen = obj.getVertexCount();
		for (int i = 0; i < vLen; ++i) {
			final int vertex = i * 5;
			// Only the three position floats are shifted; texture coordinates are copied
			// unchanged.
			vertices[vertexFloatCount + 0] = obj.vertices[vertex + 0] + offsetX;
			vertices[vertexFloatCount + 1] = obj.vertices[vertex + 1] + offsetY;
			vertices[vertexFloatCount + 2] = obj.vertices[vertex + 2] + offsetZ;
			vertices[vertexFloatCount + 3] = obj.vertices[vertex + 3];
			vertices[vertexFloatCount + 4] = obj.vertices[vertex + 4];
			vertexFloatCount += 5;
		}
		
		owner.dirty = true;
	}
	
	/**
	 * Like addMesh, but reads only vLen vertices and iLen indices from caller arrays that may hold
	 * more.
	 */
	public void addArrays(float[] sourceVertices, int vLen, short[] sourceIndices, int iLen, float offsetX, float offsetY, float offsetZ) {
		if (indexCount + iLen >= indices.length || vertexFloatCount + (vLen * 5) >= vertices.length) {
			GameGlobals.logEvent("Error/MeshGroupOverflow/" + GameGlobals.segmentType);
			throw new RuntimeException("MeshGroup overflow");
		}
		
		final short base = (short) getVertexCount();
		for (int i = 0; i < iLen; ++i) {
			indices[indexCount++] = (short)(sourceIndices[i] + base);
		}
		
		for (int i = 0; i < vLen; ++i) {
			final int vertex = i * 5;
			vertices[vertexFloatCount + 0] = sourceVertices[vertex + 0] + offsetX;
			vertices[vertexFloatCount + 1] = sourceVertices[vertex + 1] + offsetY;
			vertices[vertexFloatCount + 2] = sourceVertices[vertex + 2] + offsetZ;
			vertices[vertexFloatCount + 3] = sourceVertices[vertex + 3];
			vertices[vertexFloatCount + 4] = sourceVertices[vertex + 4];
			vertexFloatCount += 5;
		}
		
		owner.dirty = true;
	}

	/**
	 * Reports the filled count, so MeshBuffer.rebuild sizes and copies only the used part.
	 */
	@Override
	public int getVertexCount() {
		return vertexFloatCount / 5;
	}

	/**
	 * Array contents stay in place; the counts alone decide what is uploaded and drawn.
	 */
	public void clear() {
		indexCount = 0;
		vertexFloatCount = 0;
		owner.dirty = true;
	}
}
