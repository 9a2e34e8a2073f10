/*
 * Renderer that takes one RenderQueue at a time from a game thread and replays its commands on the
 * GL thread. submit blocks until the previous queue has been drained, then installs the new one
 * and clears ready; drawFrame drains the queue under commandLock, applies material state only when
 * the index changes, releases each command back to its queue, and sets ready to wake the
 * submitter. initGl loads the four shader programs, fixed blend, depth and cull state, and
 * textures.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import valrarix._engine20.BaseRenderer;

public class RenderThread extends BaseRenderer
{
	private RenderQueue pendingCommands;
	private int lastMaterialIndex;
	
	//Variables for notifying whenever the commandbuffer is flushed and ready for additional commands
	private final Object readyLock;
	private boolean ready;
	//Guards the submitted queue; hasCommands records whether the last frame drew anything
	private final Object commandLock;
	private boolean hasCommands;

	private final GlStateCache stateCache;
	
	public RenderThread(Context context)
	{
		super(context);
		ready = true;
		commandLock = new Object();
		readyLock = new Object();
		hasCommands = false;
		stateCache = new GlStateCache(state);
	}

	public void submit(RenderQueue queue)
	{
		while (!ready)
		{
			//Wait until the previous queue has been drained
			synchronized (readyLock)
			{
				try
				{
					readyLock.wait();
				}
				catch (InterruptedException e)
				{
					return; //Interrupted while waiting; the queue is dropped
				}
			}
		}
		synchronized (commandLock)
		{
			pendingCommands = queue;
			ready = false;
		}
	}

	@Override
	public void initGl()
	{
		super.initGl();
		state.shaders.loadProgram(state.gl, "simple", "simple_vs", "simple_ps");
		state.shaders.loadProgram(state.gl, "morph", "morph_vs", "simple_ps");
		state.shaders.loadProgram(state.gl, "instance", "instance_vs", "simple_ps");
		state.shaders.loadProgram(state.gl, "window", "envmap_vs", "simple_ps");
		lastMaterialIndex = 0;
		// Premultiplied-alpha blending: the source is added unscaled and the destination is scaled
		// by one minus source alpha.
		state.gl.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// LEQUAL lets a fragment at exactly the stored depth pass, which plain LESS would reject.
		state.gl.glDepthFunc(GLES20.GL_LEQUAL);
		state.gl.glEnable(GLES20.GL_DEPTH_TEST);
		state.gl.glEnable(GLES20.GL_CULL_FACE);
		stateCache.reset();

		GameGlobals.sprites.reload(state);
		GameGlobals.materials.loadTextures(state);
	}

	@Override
	public void drawFrame()
	{
		// Reset each frame so hasDrawn reports only what this frame drew.
		hasCommands = false;

		if (ready)
		{
			//No new queue was submitted; finish GL work and wake a waiting submitter
			state.gl.glFinish();
			synchronized (readyLock)
			{
				readyLock.notify();
			}
		}

		synchronized (commandLock)
		{
			// pendingCommands is not nulled after draining, so each later frame polls nextCommand
			// on the same queue again; a null command ends the loop.
			while (null != pendingCommands)
			{
				RenderCommand c = pendingCommands.nextCommand();
				if (null == c)
				{
					break;
				}
				hasCommands = true;
				switch (c.getCommandType())
				{
				case 1: //draw item
					int materialIndex = c.getMaterialIndex();
					// Material state changes only between consecutive items with different
					// indices; transparent materials blend and skip depth writes, opaque ones
					// write depth without blending.
					if (materialIndex != lastMaterialIndex)
					{
						lastMaterialIndex = materialIndex;
						Material material = GameGlobals.materials.getByIndex(lastMaterialIndex);
						stateCache.setBlendEnabled(material.isTransparent());
						stateCache.setDepthWrite(!material.isTransparent());
						material.apply(state);
					}
					c.drawable.draw(state, stateCache);
					break;
				case 2: //clear
					state.gl.glClear(c.data);
					break;
				case 3: //clear colour
					int argb = c.data;
					// Each 0 to 255 channel maps to (c + 0.5) / 255, so 0 gives about 0.00196 and
					// 255 about 1.00196, which GL clamps to 1.
					float r = (Color.red(argb) + 0.5f) / 255.0f;
					float g = (Color.green(argb) + 0.5f) / 255.0f;
					float b = (Color.blue(argb) + 0.5f) / 255.0f;
					float a = (Color.alpha(argb) + 0.5f) / 255.0f;
					state.gl.glClearColor(r, g, b, a);
					break;
				case 4: //depth write
					// Commands 4 and 5 treat data 1 as on and any other value as off.
					stateCache.setDepthWrite(c.data == 1);
					break;
				case 5: //dither
					stateCache.setDitherEnabled(c.data == 1);
					break;
				default:
					break;
				}

				//Deallocate command back to the command pool
				pendingCommands.releaseCommand(c);
			}

			// ready is set even when no queue was pending, and notifyAll wakes every thread
			// waiting in submit.
			ready = true;
			synchronized (readyLock)
			{
				readyLock.notifyAll();
			}
		}
	}

	@Override
	public boolean hasDrawn()
	{
		return hasCommands;
	}

	@Override
	public void onResize()
	{
		super.onResize();
		// The frustum width follows the new aspect ratio after each resize.
		GameGlobals.camera.setFrustumWidthScale(getAspectRatio());
	}
}
