/*
 * Connects an Android SurfaceView to a render thread: surface callbacks feed one shared
 * SurfaceState with the holder and size and pass it to the thread, while the public start, stop,
 * pause and resume calls delegate to that thread.
 */
package valrarix._engine20;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class RendererSurfaceView extends SurfaceView implements SurfaceHolder.Callback  {
	
	private final SurfaceState surfaceState = new SurfaceState(); 
	private final RendererThread renderThread;
	
	public RendererSurfaceView( Context context, BaseRenderer renderer ) {
		super( context );

		// Registering itself makes the holder call the three surface callbacks below.
		getHolder().addCallback(this);
		
		renderThread = new RendererThread(renderer);
	}

	public void startRendering() {
		renderThread.start();
	}
	
	public void stopRendering() {
		renderThread.finish();
	}
	
	public void pauseRendering() {
		renderThread.onPause();
	}
	
	public void resumeRendering() {
		renderThread.onResume();
	}
		
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Utility.log( String.format( "RendererSurfaceView.surfaceChanged(%d, %d)", width, height ) );
		surfaceState.setSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Utility.log( "RendererSurfaceView.surfaceCreated()" );
		surfaceState.setSurfaceHolder(holder);
		
		// The holder is stored before the state is handed over, so the thread receives it already
		// set.
		renderThread.setRenderTarget(surfaceState);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Utility.log( "RendererSurfaceView.surfaceDestroyed()" );
		renderThread.onSurfaceDestroyed(surfaceState);
	}
	
}
