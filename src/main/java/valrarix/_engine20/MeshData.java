/*
 * Holds one mesh's vertex attributes and triangle indices as flat arrays, possibly spanning
 * groupCount groups that share one layout, and builds a cached interleaved float array for
 * rendering. getInterleaved returns the cache and rebuilds it through buildInterleaved only when
 * none exists or the normals choice differs from the last build; index changes from swapTriangles
 * never touch it.
 */
package valrarix._engine20;

import java.util.HashMap;

public class MeshData {
	public final float[] positions;
	public final byte[] normals;
	public final float[] texCoords;
	public final byte[] colors;
	public final short[] indices;
	public final int groupCount;
	public String name;
	public HashMap extras;
		
	private float[] interleavedData;
	private boolean interleavedWithNormals;
	
	public MeshData( float[] positions, byte[] normals, float[] texCoords, byte[] colors, short[] indices, int groupCount) {		
		this.positions = positions;
		this.normals = normals;
		this.texCoords = texCoords;
		this.colors = colors;
		this.indices = indices;
		this.groupCount = groupCount;
	}
	
	public int triangleCount() {
		// Per-group count: 36 indices with groupCount 2 gives 36/3/2 = 6.
		return indices.length/3/groupCount;
	}
	
	public int vertexCount() {
		return (positions.length/3)/groupCount;
	}
	
	public void swapTriangles( int tri1, int tri2 ) {
		// Triangle numbers index the whole indices array, three entries each, not one group.
		int idx1 = tri1 * 3; int idx2 = tri2 * 3;
		short tA, tB, tC;
		tA = indices[idx1]; tB = indices[idx1+1]; tC = indices[idx1+2];
		indices[idx1] = indices[idx2]; indices[idx1+1] = indices[idx2+1]; indices[idx1+2] = indices[idx2+2];
		indices[idx2] = tA; indices[idx2+1] = tB; indices[idx2+2] = tC; 
	}
	
	public float[] getInterleaved(boolean withNormals) {
		if( interleavedData == null || withNormals != interleavedWithNormals ) {
			buildInterleaved(withNormals);
		}
		
		return interleavedData;
	}
	
	public void buildInterleaved(boolean withNormals) {
		int index = 0;
		int sz;
		// Colors are left out; each vertex takes 3 position and 2 texture floats, plus 3 normal
		// floats when requested, so the stride is 5 or 8.
		sz = positions.length + texCoords.length;
		
		if( withNormals ) {
			sz += normals.length;
		}
				
		interleavedData = new float[sz];
		
		Vector3 tmpVec = new Vector3();
		
		// Covers all groups: 60 position floats with groupCount 2 give vertexCount 10, times 2 is
		// 20 vertices.
		for( int i=0,sz2=vertexCount()*groupCount;i<sz2;i++ ) {
			interleavedData[index++] = positions[i*3];
			interleavedData[index++] = positions[i*3+1];
			interleavedData[index++] = positions[i*3+2];
			
			if( withNormals ) {
				tmpVec.set( normals[i*3], normals[i*3+1], normals[i*3+2] );
				tmpVec.normalize();
				
				interleavedData[index++] = tmpVec.x;
				interleavedData[index++] = tmpVec.y;
				interleavedData[index++] = tmpVec.z;
			}
			
			interleavedData[index++] = texCoords[i*2];
			interleavedData[index++] = texCoords[i*2+1];
		}
		
	
		interleavedWithNormals = withNormals;
	}
	
	
	
	
}
