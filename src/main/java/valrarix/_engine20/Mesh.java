package valrarix._engine20;

import android.opengl.GLES20;

/**
 * A mesh MeshManager can free: it releases its own GL objects.
 */
public interface Mesh {
	void unloadAll(GLES20 gl);
}
