package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine20.BaseRenderer;
import valrarix._engine20.RenderState;
import valrarix._engine20.RendererSurfaceView;
import valrarix._engine20.ShaderProgram;
import valrarix._engine20.TextureHandle;
import valrarix.canabalt.engine.DoubleRenderQueue;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.RenderThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GameViewTest {

	@Test
	public void renderThreadSetsUpGlThenDrawsEachFrameUntilStoppedAndEndsWithTheActivity() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		Thread renderThread = game.renderThread();
		Thread gameThread = GameHarness.scene();
		RunnerPlayer runner = GameState.runners[0];
		try {
			// Frame after frame: the game thread submits, the render thread draws and swaps.
			int swaps = GameHarness.swaps();
			GameHarness.until("60 frames", 10000, () -> GameHarness.swaps() > swaps + 60);
			assertTrue(runner.position.x > 8);

			// initGl linked the four programs from their own shaders (none fell back to default_ps) ...
			RenderState state = ReflectionHelpers.getField(ReflectionHelpers.getField(renderThread, "renderer"), "state");
			for (String program : new String[] {"simple", "morph", "instance", "window"}) {
				assertNotNull(program, state.shaders.getProgram(program));
			}
			Map<String, Integer> shaders = ReflectionHelpers.getField(state.shaders, "shaders");
			assertEquals(new HashSet<>(Arrays.asList("simple_vs", "simple_ps", "morph_vs", "instance_vs", "envmap_vs")), shaders.keySet());
			// ... and loaded every material's texture from its image, not the 8x8 stand-in for a missing one.
			Material material;
			for (int i = 1; (material = GameGlobals.materials.getByIndex(i)) != null; ++i) {
				String texture = ReflectionHelpers.getField(material, "textureName");
				assertTrue(texture, state.textures.isLoaded(texture));
				assertTrue(texture, state.textures.getTexture(state.gl, texture).width > 8);
			}

			// Stopping the activity pauses the drawing and the run.
			game.controller.pause().stop();
			Thread.sleep(200);
			int stopped = GameHarness.swaps();
			float x = runner.position.x;
			Thread.sleep(300);
			assertEquals(stopped, GameHarness.swaps());
			assertEquals(x, runner.position.x, 0f);
			assertEquals(Thread.State.WAITING, renderThread.getState());

			// A texture unloaded and asked for again by the same name is read afresh, not handed back deleted; and a new GL
			// context (the old one lost while away) makes the renderer link its programs again, which the next frame takes.
			material = GameGlobals.materials.getByIndex(1);
			String texture = ReflectionHelpers.getField(material, "textureName");
			material.apply(state);
			ShaderProgram program = state.getProgram();
			TextureHandle handle = state.textures.getTexture(state.gl, texture);
			state.textures.unloadTexture(state.gl, texture);
			assertNotSame(handle, state.textures.getTexture(state.gl, texture));
			ReflectionHelpers.<BaseRenderer>getField(renderThread, "renderer").onContextChanged();
			material.apply(state);
			assertNotSame(program, state.getProgram());
			assertTrue(state.getProgram().getHandle() > 0);

			// Coming back resumes both.
			game.controller.restart().resume();
			GameHarness.until("drawing again", 5000, () -> GameHarness.swaps() > stopped + 30 && runner.position.x > x);

			// The screen going off pauses both the same way, and coming on again resumes them.
			game.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			AppBoot.idle(10);
			GameHarness.until("the render thread to wait", 5000, () -> renderThread.getState() == Thread.State.WAITING);
			int off = GameHarness.swaps();
			float offX = runner.position.x;
			Thread.sleep(300);
			assertEquals(off, GameHarness.swaps());
			assertEquals(offX, runner.position.x, 0f);
			game.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
			AppBoot.idle(10);
			GameHarness.until("drawing after the screen came on", 5000, () -> GameHarness.swaps() > off + 30 && runner.position.x > offX);
		} finally {
			game.stop();
		}
		// Finishing ends the render thread and the game thread.
		assertFalse(renderThread.isAlive());
		assertFalse(gameThread.isAlive());
	}

	@Test
	public void aRecreatedGameScreenDrawsTheKeptRunAndANewRendererWaitsForItsFirstQueue() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		RunnerPlayer runner = GameState.runners[0];
		try {
			int swaps = GameHarness.swaps();
			GameHarness.until("frames", 10000, () -> GameHarness.swaps() > swaps + 30);
			// A configuration change the screen does not handle itself makes a new activity and view; the run goes on in it.
			game.controller.recreate();
			GameHarness.surface(game.controller.get());
			int recreated = GameHarness.swaps();
			float x = runner.position.x;
			GameHarness.until("the new view to draw the run", 10000, () -> GameHarness.swaps() > recreated + 30 && runner.position.x > x);
		} finally {
			game.stop();
		}

		// A renderer whose surface is up before anything was submitted draws nothing until the first queue comes, then shows it.
		RenderThread renderer = new RenderThread(GameGlobals.appContext);
		RendererSurfaceView view = new RendererSurfaceView(GameGlobals.appContext, renderer);
		Thread renderThread = ReflectionHelpers.getField(view, "renderThread");
		view.startRendering();
		view.resumeRendering();
		GameHarness.surface(view);
		GameHarness.until("the first frame", 10000, () -> renderer.getWidth() > 0 && renderThread.getState() == Thread.State.TIMED_WAITING || !renderThread.isAlive());
		assertTrue("the render thread goes on", renderThread.isAlive());
		int before = GameHarness.swaps();
		DoubleRenderQueue queues = new DoubleRenderQueue(renderer);
		queues.getFront().addCommandWithKey((byte) 2, 16640);
		queues.swapBuffers();
		GameHarness.until("the queue to show", 5000, () -> GameHarness.swaps() > before);
		view.stopRendering();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTextureNamingAFileThatHoldsNoImageGetsTheStandIn() throws Exception {
		// The game view's renderer, and a file that is no image: in the app's files, and named by its path.
		RenderState state = ReflectionHelpers.getField(new RenderThread(RuntimeEnvironment.getApplication()), "state");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "poster");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not an image".getBytes());
		}
		try {
			for (String name : new String[] {"poster", file.getPath()}) {
				state.textures.loadTexture(state.gl, name, false, true);
				assertEquals(name, 8, state.textures.getTexture(state.gl, name).width);
			}
		} finally {
			new File("poster").delete(); // Robolectric's decodeFile leaves an empty file of the relative name it is given
		}
	}
}
