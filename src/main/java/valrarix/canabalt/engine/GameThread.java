/*
 * Runs the game loop on its own thread. Each pass swaps the double render queue, measures the time
 * since the previous pass, passes a smoothed delta to the subclass's update and then has render
 * fill the front queue. pause and unpause, called from the UI thread, park and wake the loop
 * through this object's monitor, and shutdown stops and joins it.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public abstract class GameThread extends Thread {
    volatile boolean stopRequested = false;
    volatile boolean paused = false;
    private final float[] frameTimes = new float[5];
    private final DoubleRenderQueue renderQueues;
    private boolean smoothing = true;

    protected abstract void render(RenderQueue queue);
    protected abstract void update(float delta);

    public void onShutdown() { };
    
    public GameThread(DoubleRenderQueue renderQueues) {
        super("GameThread");

        this.renderQueues = renderQueues;

        // Seeding the history with 1/60 s keeps the first averages from being pulled toward zero.
        for (int i = 0; i < frameTimes.length; ++i) {
        	frameTimes[i] = 1.0f / 60.0f;
        }
    }

    public void restoreState(Bundle b, Context context) {
    	return;
    }
    
    public void setSmoothing(boolean aSmoothing) {
    	smoothing = aSmoothing;
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
        // notify needs the monitor; a loop already waiting wakes and rechecks paused.
        synchronized(this) {
        	notify();
        }
    }

    /**
     * Clearing paused and interrupting free a loop parked in wait so it sees stopRequested; join
     * then blocks until run returns.
     */
    public void shutdown() {
        stopRequested = true;
        paused = false;
        try {
            interrupt();
            join();
        } catch(InterruptedException ex) { }
    }

    @Override
    public final void run(){
        long then = System.nanoTime();

        while(!stopRequested) {
            while(paused) try {
            	// paused is rechecked under the monitor so an unpause landing between the outer
            	// check and wait is not missed.
            	synchronized(this){ if(paused) wait(); }
            } catch(InterruptedException ex) {
                Log.e("CanabaltEngine", "GameThread interrupted!");
                // An interrupt without a stop request falls back into the paused check.
                if(stopRequested) return;
            }

            renderQueues.swapBuffers();
            long now = System.nanoTime();
            float delta = 0.000000001f * (now - then);
            
            // Averages this delta with the last four stored ones while shifting the window left.
            // Example: with every slot at 1/60 s and a 0.05 s frame, (0.05 + 4/60) / 5 ≈ 0.0233 s
            // goes to update.
            float frameTimeAverage = delta;
            for (int i = 1; i < frameTimes.length; ++i) {
            	frameTimeAverage += frameTimes[i];
            	frameTimes[i - 1] = frameTimes[i];
            }
            
            frameTimes[frameTimes.length - 1] = delta;
            frameTimeAverage /= frameTimes.length;
            
            if (!smoothing) {
            	frameTimeAverage = delta;
            }
            
            update(frameTimeAverage);
            render(renderQueues.getFront());
            then = now;
            
            GameGlobals.leftPressed = false;
            GameGlobals.rightPressed = false;
        }
    }
}
