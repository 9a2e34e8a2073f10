/*
 * Fixed-capacity registry of materials, found by name with a linear scan or by index. getOrCreate
 * gives each new material index count + 1, so the first is 1 and getByIndex(1) returns it.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.RenderState;

public class MaterialManager {

	private final Material[] materials;
	private final int capacity;
	private int count;
	
	public MaterialManager(int capacity) {
		this.materials = new Material[capacity];
		this.capacity = capacity;
	}
	
	/**
	 * Callers pass 1 or more; indices past count give null.
	 */
	public Material getByIndex(int fullIndex) {
		return (fullIndex - 1) < count ? materials[fullIndex - 1] : null;
	}
	
	public Material getOrCreate(String materialName) {
		Material material = find(materialName);
		if (material == null) {
			// Overflow throws without changing the registry.
			if (capacity == count) {
				throw new RuntimeException("Material Manager overflow adding " + materialName);
			} else {
				material = new Material(count + 1, materialName);
				materials[count++] = material;
			}
		}
		
		return material;
	}
	
	public void loadTextures(RenderState render) {
		for (int i = 0; i < count; ++i) {
			materials[i].loadTexture(render);
		}
	}
	
	public Material find(String materialName) {
		Material material = null;
		for (int i = 0; i < count; ++i) {
			Material current = materials[i];
			if (materialName.equals(current.getName())) {
				material = current;
				break;
			}
		}
		
		return material;
	}
}
