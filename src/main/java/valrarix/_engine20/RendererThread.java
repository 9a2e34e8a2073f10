/*
 * Runs a dedicated render loop that owns an OpenGL ES 2 EGL context and drives a BaseRenderer.
 * Other threads call onPause, onResume, setRenderTarget, onSurfaceDestroyed and finish. These flip
 * the paused flag under pauseLock or swap the render target under surfaceLock. The loop blocks
 * while paused, then, holding surfaceLock, lazily creates the context and window surface, binds
 * them and draws frames limited to the renderer's target rate. The renderer's pause, resume,
 * context-change, size-change, draw and destroy callbacks are all called from this thread. finish
 * wakes the loop and joins it until EGL has been torn down.
 */
package valrarix._engine20;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class RendererThread extends Thread
{
    /**
     * Static EGL handles are shared by every instance; the attribute list asks eglCreateContext
     * for a version 2 client context.
     */
    private static final EGL10 egl = (EGL10)EGLContext.getEGL();
    private static final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
    private static final int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};

    private EGLConfig config;
    private SurfaceState renderTarget;

    /**
     * Starts paused, so run waits for the first onResume before creating any EGL object.
     */
    private boolean paused = true;
    private boolean finished = false;
    private final Object pauseLock = new Object();
    private final Object surfaceLock = new Object();

    /**
     * eglContext is the context that was created, and boundContext is what eglMakeCurrent last
     * bound. notifiedContext is the last context the renderer was told about, so onContextChanged
     * fires once per new context.
     */
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLContext boundContext = EGL10.EGL_NO_CONTEXT;
    private EGLContext notifiedContext = EGL10.EGL_NO_CONTEXT;

    private EGLSurface boundSurface = EGL10.EGL_NO_SURFACE;
    private final BaseRenderer renderer;

    public RendererThread(BaseRenderer renderer)
    {
        super(RendererThread.class.getName());
        this.renderer = renderer;
    }

    public void onPause()
    {
        Utility.log("RendererThread.onPause()");
        synchronized(pauseLock)
        {
            paused = true;
        }
    }

    public void onSurfaceDestroyed(SurfaceState state)
    {
        // For the current target, the thread is paused before the target is cleared and its EGL
        // surface is destroyed under surfaceLock, so the loop cannot be drawing into it. The loop
        // is resumed only if it was running before.
        Utility.log(String.format("RendererThread.onSurfaceDestroyed( %s )", (state == renderTarget ? "current" : "not current")));

        if (state == renderTarget)
        {
            // Captured before onPause overwrites the flag.
            boolean restart = !paused;

            onPause();

            synchronized (surfaceLock)
            {
                renderTarget = null;
                egl.eglDestroySurface(display, state.getEglSurface());
            }

            if (restart) onResume();
        }
        else
        {
            egl.eglDestroySurface(display, state.getEglSurface());
        }

        state.reset();
    }

    public void onResume()
    {
        Utility.log("RendererThread.onResume()");
        synchronized (pauseLock)
        {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Uses the same pause, swap, resume pattern as onSurfaceDestroyed. The new target's EGL
     * surface is created later by the loop, not here.
     */
    public void setRenderTarget(SurfaceState state)
    {
        boolean wasPaused = paused;
        onPause();
        synchronized (surfaceLock) { renderTarget = state; }
        if (!wasPaused) onResume();
    }

    public void finish()
    {
        Utility.log("RendererThread.finish() - begin");
        finished = true;
        // Wakes a loop that is blocked in pauseLock.wait so it can see the flag. join then blocks
        // until run has destroyed the context and terminated the display; an interrupted join
        // returns early without logging.
        onResume();
        try { join(); } catch (InterruptedException e) { }
        Utility.log("RendererThread.finish() - end");
    }

    // EGL state changes

    private void createContext()
    {
        // Creates a context only when none exists and the thread is not finishing. It shares with
        // no other context. On failure eglContext stays EGL_NO_CONTEXT, so the next loop pass
        // tries again.
        if (EGL10.EGL_NO_CONTEXT == eglContext && !finished)
        {
            EGLContext newContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
            int error = egl.eglGetError();
            if (EGL10.EGL_NO_CONTEXT != newContext && newContext != null && EGL10.EGL_SUCCESS == error)
            {
                Utility.log("RendererThread.updateContext() - created context");
                eglContext = newContext;
            }
        }
    }

    private void createSurface()
    {
        // Needs a holder, a positive width and height, and no existing EGL surface. The new
        // surface is stored on the SurfaceState so onSurfaceDestroyed can destroy it. On failure
        // the next pass tries again.
        if (renderTarget != null &&
                renderTarget.getSurfaceHolder() != null && renderTarget.getWidth() > 0 && renderTarget.getHeight() > 0 &&
                EGL10.EGL_NO_SURFACE == renderTarget.getEglSurface() &&
                !finished)
        {
            EGLSurface newSurface = egl.eglCreateWindowSurface(display, config, renderTarget.getSurfaceHolder(), null);
            int error = egl.eglGetError();
            if (EGL10.EGL_NO_SURFACE != newSurface && newSurface != null && EGL10.EGL_SUCCESS == error)
            {
                Utility.log("RendererThread.updateSurface() - created surface");
                renderTarget.setEglSurface(newSurface);
            }
        }
    }

    private void updateBinding()
    {
        EGLSurface newSurface = (null != renderTarget) ? renderTarget.getEglSurface() : EGL10.EGL_NO_SURFACE;
        // Context and surface are bound only as a pair. If either is missing, both become the NO_
        // values, so eglMakeCurrent unbinds. Example: a context exists but renderTarget is null,
        // so EGL_NO_SURFACE and EGL_NO_CONTEXT are bound.
        boolean haveBinding = (EGL10.EGL_NO_CONTEXT != eglContext && EGL10.EGL_NO_SURFACE != newSurface);
        EGLContext newContext = haveBinding ? eglContext : EGL10.EGL_NO_CONTEXT;
        newSurface = haveBinding ? newSurface : EGL10.EGL_NO_SURFACE;

        boolean contextChanged = newContext != boundContext;
        boolean surfaceChanged = newSurface != boundSurface;

        // eglMakeCurrent runs only on a change. If it returns false, the bound fields keep their
        // old values and the next pass retries.
        if ((contextChanged || surfaceChanged) && egl.eglMakeCurrent(display, newSurface, newSurface, newContext))
        {
            Utility.log("RendererThread.updateBinding() - bound " + ((newSurface == EGL10.EGL_NO_SURFACE) ? "EGL_NO_SURFACE" : "a context and surface"));

            boundContext = newContext;
            boundSurface = newSurface;

            // A non-empty binding implies renderTarget holds the bound surface. onSizeChanged is
            // called before onContextChanged, so the renderer knows the dimensions while it
            // rebuilds resources for the new context.
            if (EGL10.EGL_NO_CONTEXT != boundContext && notifiedContext != boundContext)
            {
                renderer.onSizeChanged(renderTarget.getWidth(), renderTarget.getHeight());
                Utility.log("RendererThread - onContextChanged() called");
                renderer.onContextChanged();
                Utility.log("RendererThread - onContextChanged() finished");

                notifiedContext = boundContext;
            }
        }
    }

    @Override
    public void run()
    {
        if (null == egl) throw new RuntimeException("Invalid EGL handle");
        if (null == display || EGL10.EGL_NO_DISPLAY == display) throw new RuntimeException("Invalid EGL display");

        int[] version = new int[2];
        // version receives the major and minor EGL version; the return value is not checked.
        egl.eglInitialize(display, version);
        config = renderer.getConfigChooser().chooseConfig(egl, display);

        // Starting at 0 makes the first delta huge, so the first frame draws right away.
        long lastRender = 0;

        while (!finished)
        {
            synchronized (pauseLock)
            {
                // A while loop re-waits after spurious wakeups. renderer.onPause runs before every
                // wait, including repeat waits while still paused.
                while(paused)
                {
                    renderer.onPause();
                    try { Utility.log("RendererThread - Pausing"); pauseLock.wait(); } catch (InterruptedException e) { }
                    if (!paused)
                    {
                        Utility.log("RendererThread - Resuming");
                        renderer.onResume();
                    }
                }
            }

            synchronized(surfaceLock)
            {
                createContext();
                createSurface();

                if (finished)
                {
                    // onDestroy runs while the context is still bound, before the loop exits and
                    // the context is destroyed.
                    if (EGL10.EGL_NO_CONTEXT != boundContext) renderer.onDestroy();
                }

                updateBinding();

                if (EGL10.EGL_NO_SURFACE != boundSurface && !finished && null != renderTarget)
                {
                    // Frame period in nanoseconds. Example: 60 fps gives 1/60 * 1e9 = 16,666,666
                    // ns. A rate of 0 gives Infinity, which casts to Long.MAX_VALUE, so no frame
                    // is drawn.
                    long targetDelta = (long)(1f / renderer.getTargetFrameRate() * 1e9);
                    long delta = System.nanoTime() - lastRender;
                    if (delta >= targetDelta)
                    {
                        // Moves lastRender to the time sampled for delta, which marks this frame's
                        // start.
                        lastRender += delta;

                        int newWidth = renderTarget.getWidth();
                        int newHeight = renderTarget.getHeight();

                        if (renderer.getWidth() != newWidth || renderer.getHeight() != newHeight) renderer.onSizeChanged(newWidth, newHeight);
                        renderer.onDrawFrame();

                        if (renderer.shouldSwapBuffers())
                        {
                            if (!egl.eglSwapBuffers(display, boundSurface))
                            {
                                int error = egl.eglGetError();
                                if (EGL11.EGL_CONTEXT_LOST == error)
                                {
                                    // Clearing both makes the next pass create a new context;
                                    // notifiedContext then differs, so onContextChanged fires
                                    // again. The lost context is freed once the next pass unbinds it.
                                    egl.eglDestroyContext(display, eglContext);
                                    eglContext = EGL10.EGL_NO_CONTEXT;
                                    boundContext = EGL10.EGL_NO_CONTEXT;
                                }
                            }
                        }

                        // Remaining budget is the period minus the time spent since the frame
                        // start. It is converted to milliseconds, with 0.5 subtracted before
                        // truncation. Example: 16,666,666 - 6,000,000 = 10,666,666 ns gives 10.17,
                        // so the thread sleeps 10 ms. The sleep holds surfaceLock, so
                        // setRenderTarget and onSurfaceDestroyed wait for it.
                        targetDelta -= (System.nanoTime() - lastRender);
                        int sleepMS = (int)(targetDelta * 0.000001 - 0.5);
                        if (sleepMS > 0) { try { sleep(sleepMS); } catch (InterruptedException e) { }; }
                    }
                }
            }
        }

        // After the loop, the context is destroyed and the display is terminated on this thread.
        if (EGL10.EGL_NO_CONTEXT != eglContext)
        {
            egl.eglDestroyContext(display, eglContext);
            eglContext = EGL10.EGL_NO_CONTEXT;
        }
        egl.eglTerminate(display);
    }
}
