// Host stand-in: Robolectric's GLES20 calls are no-ops, and the IntBuffer forms of glGetShaderiv and
// glGetProgramiv (the ones the engine uses) leave 0, which reads as "compile/link failed". This
// shadow answers 1 there, as a device does for a good shader. Test class path only.
package shadows;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class HostShadowGLES20 extends ShadowGLES20 {

	@Implementation
	protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(params.position(), 1);
	}

	@Implementation
	protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(params.position(), 1);
	}
}
