package valrarix.canabalt.engine;

import android.opengl.GLES20;

import valrarix._engine20.MeshData;
import valrarix._engine20.RenderState;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.Utility;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Packs every registered mesh into one shared GL vertex buffer and one index buffer. Vertices are
 * interleaved at 5 floats (20 bytes) each, and indices are 16-bit.
 */
public class MeshBuffer {
	private final HashMap meshes = new HashMap();
	int indexBuffer;
	int vertexBuffer;
	boolean dirty = true;
	private int indexCapacity;
	private boolean uploaded = false;
	private int vertexCapacity;

	protected static ShaderProgram boundProgram;
	protected static int boundVertexBuffer;
	
	/**
	 * Reusing a name replaces the earlier mesh. Any change marks the buffer dirty, and the next
	 * draw rebuilds every mesh.
	 */
	private void putMesh(String m, Mesh o) {
		meshes.put(m, o);
		dirty = true;
	}
	
	/**
	 * Creates and registers a full interleaved mesh vertex buffer from an existing <code>MeshData</code> object.
	 * @param meshData Source <code>MeshData</code> mesh.
	 * @param isMorph Should the mesh file be flagged as a build-time morph target?
	 * @return The finished <code>Mesh</code> object.
	 */
	public Mesh createMesh(MeshData meshData, boolean isMorph) {
		float[] vertexArray = meshData.getInterleaved(false);
		Mesh mesh = isMorph ? new MorphMesh(this, vertexArray, meshData.indices) : new Mesh(this, vertexArray, meshData.indices);
		putMesh(meshData.name, mesh);
		return mesh;
	}
	
	/**
	 * Returns the registered <code>Mesh</code> with the given name.
	 * Basically a pass-through to <code>HashMap</code> getter.
	 * @param name Mesh name to find.
	 * @return The registered <code>Mesh</code> object.
	 */
	public Mesh getMesh(String name) {
		return (Mesh)meshes.get(name);
	}
	
	/**
	 * Dynamically create and register a mesh directly from vertex and index buffer arrays.
	 */
	public Mesh addMesh(String m, float[] meshVertices, short[] meshIndices) {
		Mesh obj = new Mesh(this, meshVertices, meshIndices);
		putMesh(m, obj);
		return obj;
	}
	
	public MeshGroup createGroup(String groupName, int maxVertices, int maxIndices) {
		MeshGroup obj = new MeshGroup(this, maxVertices, maxIndices);
		putMesh(groupName, obj);
		return obj;
	}

	/**
	 * Existing storage is overwritten in place when it is large enough. Otherwise, or after
	 * invalidate, it is reallocated and its size recorded.
	 */
	protected final void uploadVertices(GLES20 api, Buffer data, int size) {
		api.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
		if (uploaded && size <= vertexCapacity) {
			api.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, size, data);
		} else {
			api.glBufferData(GLES20.GL_ARRAY_BUFFER, size, data, GLES20.GL_STATIC_DRAW);
			vertexCapacity = size;
		}
	}
	
	/**
	 * Both passes share one scratch buffer. Vertices are written and uploaded first, then indices
	 * overwrite that memory, so the vertex upload must come before the index pass. Example: 100
	 * vertices at 20 bytes need 2000 bytes and 300 indices at 2 bytes need 600, so 2000 bytes are
	 * asked for.
	 */
	protected void rebuild(RenderState render) {
		int vertexCount = 0;
		int indexCount = 0;

		for (Mesh mesh : (Collection<Mesh>)meshes.values()) {
			indexCount += mesh.getIndexCount();
			vertexCount += mesh.getVertexCount();
		}

		int indexBufferSize = indexCount * 2;
		int vertexBufferSize = vertexCount * 5 * 4;
		final ByteBuffer buffer = GameGlobals.getScratchBuffer(Math.max(indexBufferSize, vertexBufferSize));
		final FloatBuffer floatBuffer = buffer.asFloatBuffer();

		for (Mesh mesh : (Collection<Mesh>)meshes.values()) {
			if (mesh.isMorphable()) {
				// Morph meshes keep local indices and are drawn through attribute offsets, so they
				// store a byte offset. Float position 500 is vertex 100, which is byte 2000.
				mesh.vertexOffset = (floatBuffer.position() / 5) * 20;
			} else {
				// Temporarily holds the mesh's base vertex until the index pass below.
				mesh.indexOffset = floatBuffer.position() / 5;
			}
			
			// getVertexCount limits a MeshGroup to its filled part. The offsets above are read
			// from floatBuffer.position(), so this copy must advance it by len.
			int len = mesh.getVertexCount() * 5;
			Utility.copyFloats(mesh.vertices, 0, floatBuffer, len);
			
		}
		// Rewinds the buffer so the upload reads from the start.
		floatBuffer.position(0);
		uploadVertices(render.gl, floatBuffer, vertexBufferSize);
		
		ShortBuffer shortBuffer = buffer.asShortBuffer();
		// The order need not match the vertex pass, because each mesh carries its own base vertex.
		for (String m : (Set<String>)meshes.keySet()) {
			Mesh mesh = (Mesh)meshes.get(m);
			int vertexOffset = mesh.indexOffset;
			// From here indexOffset is a byte offset into the index buffer: after 300 earlier
			// indices it is 600.
			mesh.indexOffset = shortBuffer.position() * 2;
			
			if (mesh.isMorphable()) {
				Utility.copyShorts(mesh.indices, 0, shortBuffer, mesh.indices.length);
				continue;
			}

			int iLen = mesh.getIndexCount();
			for (int i = 0; i < iLen; ++i) {
				// Rebases onto the shared buffer. Indices are drawn as unsigned shorts, so each
				// rebased value must stay below 65536; the cast keeps the low 16 bits.
				shortBuffer.put((short) (mesh.indices[i] + vertexOffset));
			}
		}
		
		shortBuffer.position(0);
		uploadIndices(render.gl, shortBuffer, indexBufferSize);
	}
	
	/**
	 * Makes the next upload generate new buffer names and reallocate storage.
	 */
	public void invalidate() {
		dirty = true;
		uploaded = false;
	}
	
	/**
	 * Follows the same reuse-or-reallocate rule as uploadVertices.
	 */
	protected final void uploadIndices(GLES20 api, final Buffer data, int size) {
		api.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		if (uploaded && size <= indexCapacity) {
			api.glBufferSubData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0, size, data);
		} else {
			api.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, size, data, GLES20.GL_STATIC_DRAW);
			indexCapacity = size;
		}
	}

	/**
	 * Buffer names are generated only on the first upload or after invalidate, and the 8 bytes
	 * hold the two ints. The binding cache is cleared because rebuild rebinds the buffers and
	 * changes their contents.
	 */
	public final void upload(RenderState render) {
		if (!uploaded) {
			final IntBuffer buffer = GameGlobals.getScratchBuffer(8).asIntBuffer();
			render.gl.glGenBuffers(2, buffer);
	        vertexBuffer = buffer.get(0);
	        indexBuffer = buffer.get(1);
	    }
		
		rebuild(render);
		
		dirty = false;
		uploaded = true;
		boundVertexBuffer = 0;
		boundProgram = null;
	}
}
