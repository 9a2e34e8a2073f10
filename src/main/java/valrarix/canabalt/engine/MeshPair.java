package valrarix.canabalt.engine;

/**
 * Holds parallel mesh sets for standard and HD graphics, with the region's width, height and depth
 * kept as given.
 */
public class MeshPair {
	private final Mesh[] meshes;
	private final Mesh[] hdMeshes;
	public final int width;
	public final int height;
	public final int depth;
	private Material material;
	private Material hdMaterial;

	public MeshPair(Mesh mesh, Mesh hdMesh, int regionWidth, int regionHeight, int regionDepth) {
		meshes = new Mesh[]{mesh};
		hdMeshes = new Mesh[]{hdMesh};
		width = regionWidth;
		height = regionHeight;
		depth = regionDepth;
	}
	
	/**
	 * Stores the caller's arrays as given. getMeshAt uses one index for both arrays, so
	 * hdMeshSet must be at least as long as meshSet.
	 */
	public MeshPair(Mesh[] meshSet, Mesh[] hdMeshSet, int regionWidth, int regionHeight, int regionDepth) {
		meshes = meshSet;
		hdMeshes = hdMeshSet;
		width = regionWidth;
		height = regionHeight;
		depth = regionDepth;
	}
	
	/**
	 * Counts the standard meshes only.
	 */
	public int getMeshCount() {
		return meshes.length;
	}
	
	/** @return The first <code>Mesh</code> for the given HD flag. */
	public Mesh getMesh(boolean hd) {
		return getMeshAt(hd, 0);
	}
	
	public Mesh getMeshAt(boolean hd, int meshIndex) {
		return hd ? hdMeshes[meshIndex] : meshes[meshIndex];
	}
	
	public void setMaterial(boolean hd, Material mat) {
		if (hd) {
			hdMaterial = mat;
		} else {
			material = mat;
		}
	}
	
	/**
	 * Returns null until setMaterial has been called for that HD flag.
	 */
	public Material getMaterial(boolean hd) {
		return hd ? hdMaterial : material;
	}
}
