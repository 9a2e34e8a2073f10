/*
 * Keeps loaded meshes in a map plus a last-used key and mesh, and unloadAll releases every mesh
 * through the given GL object before clearing them.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

public class MeshManager {

	private Context context;
	private String packageName;
	
	private HashMap meshes = new HashMap();
	
	private String lastKey = null;
	private Mesh lastMesh = null;
	
	public MeshManager( Context context ) {
		this.context = context;
		packageName = context.getPackageName();		
	}
	
	public synchronized void unloadAll(GLES20 gl) {
		Log.v("KF Engine", "MeshManager unloading all meshes");
		for( Object key : meshes.keySet() ) {
			((Mesh)meshes.get(key)).unloadAll(gl);
		}
		
		// The last-used cache is reset too, so no stale lastMesh survives.
		meshes.clear();
		lastKey = null;
		lastMesh = null;
	}
	
}
