/*
 * Base renderer that keeps a RenderState built from itself and the context, plus the last surface
 * size. onSizeChanged stores width and height before onResize sets the GL viewport from them, so
 * the viewport follows the newest size. onContextChanged reruns state.init through initGl.
 * Subclasses supply drawFrame and hasDrawn: onDrawFrame calls drawFrame, and shouldSwapBuffers
 * returns hasDrawn.
 */
package valrarix._engine20;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * What RendererThread drives on its own thread: size, context, pause and frame callbacks.
 */
public abstract class BaseRenderer {

	protected final RenderState state;
	private int width;
	private int height;

	public BaseRenderer(Context context) {
		state = new RenderState(this, context);
	}

	public void initGl() {
		state.init();
	}

	public abstract void drawFrame();

	public abstract boolean hasDrawn();

	public void onResize() {
		state.gl.glViewport(0, 0, width, height);
	}

	public float getAspectRatio() {
		// The cast makes this float division, so 1920 by 1080 gives about 1.78; before any size
		// arrives both are 0 and the result is NaN.
		return (float)width / height;
	}

	/**
	 * An OpenGL ES 2.0 config with a 16 bit depth buffer; the first one EGL offers.
	 */
	public GLSurfaceView.EGLConfigChooser getConfigChooser() {
		return new GLSurfaceView.EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				int[] attributes = { EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				// At most one config is asked for, so when none match, configs[0] stays null and
				// null is returned.
				egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
				return configs[0];
			}
		};
	}

	public void onSizeChanged(int width, int height) {
		// Both fields are set first because onResize reads them for the viewport.
		this.width = width;
		this.height = height;
		onResize();
	}

	public void onContextChanged() {
		initGl();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public float getTargetFrameRate() {
		return 60f;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void onDrawFrame() {
		drawFrame();
	}

	public boolean shouldSwapBuffers() {
		return hasDrawn();
	}
}
