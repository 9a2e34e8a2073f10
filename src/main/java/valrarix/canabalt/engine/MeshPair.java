package valrarix.canabalt.engine;

/**
 * Holds parallel mesh sets for the normal and fail states, with the sort, layer and pass values
 * kept as given.
 */
public class MeshPair {
	private final Mesh[] normalMeshes;
	private final Mesh[] alternateMeshes;
	public final int sortKey;
	public final int layerIndex;
	public final int passIndex;
	private Material normalMaterial;
	private Material alternateMaterial;

	public MeshPair(Mesh gameMesh, Mesh deathMesh, int sortKeyAndIndex, int aLayerIndex, int aPass) {
		normalMeshes = new Mesh[]{gameMesh};
		alternateMeshes = new Mesh[]{deathMesh};
		sortKey = sortKeyAndIndex;
		layerIndex = aLayerIndex;
		passIndex = aPass;
	}
	
	/**
	 * Stores the caller's arrays as given. getMeshAt uses one index for both arrays, so
	 * deathMeshes must be at least as long as gameMeshes.
	 */
	public MeshPair(Mesh[] gameMeshes, Mesh[] deathMeshes, int sortKeyAndIndex, int aLayerIndex, int aPass) {
		normalMeshes = gameMeshes;
		alternateMeshes = deathMeshes;
		sortKey = sortKeyAndIndex;
		layerIndex = aLayerIndex;
		passIndex = aPass;
	}
	
	/**
	 * Counts the normal meshes only.
	 */
	public int getMeshCount() {
		return normalMeshes.length;
	}
	
	/** @return The first <code>Mesh</code> for the given state. */
	public Mesh getMesh(boolean failState) {
		return getMeshAt(failState, 0);
	}
	
	public Mesh getMeshAt(boolean failState, int meshIndex) {
		return failState ? alternateMeshes[meshIndex] : normalMeshes[meshIndex];
	}
	
	public void setMaterial(boolean failState, Material mat) {
		if (failState) {
			alternateMaterial = mat;
		} else {
			normalMaterial = mat;
		}
	}
	
	/**
	 * Returns null until setMaterial has been called for that state.
	 */
	public Material getMaterial(boolean failState) {
		return failState ? alternateMaterial : normalMaterial;
	}
}
