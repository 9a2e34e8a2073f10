/*
 * Static state shared by the activity, the game thread and the rendering code, covering managers,
 * camera, input flags, device helpers and one reusable scratch buffer. GameActivity.onCreate sets
 * appContext before the game thread starts. Touch and key handlers on the UI thread set the held
 * and pressed flags, and GameThread clears the pressed ones after every frame. Nothing here is
 * synchronized.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import valrarix._engine20.Matrix4;
import valrarix._engine20.Utility;
import valrarix._engine20.Vector3;
import valrarix.canabalt.SegmentType;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Global variable storage.
 */
public final class GameGlobals {
	// A/V
	public static Context appContext;
	public static final SpriteManager sprites = new SpriteManager();
	/**
	 * Holds at most 40 materials; getOrCreate throws once that many distinct names exist.
	 */
	public static final MaterialManager materials = new MaterialManager(40);
	public static final SoundPlayer music = new SoundPlayer();
	
	// Core
	public static final Camera camera = new Camera();
	public static final Matrix4 viewProjection = new Matrix4();
	/**
	 * GameActivity's key handlers dereference this, so it must be assigned before any key event
	 * arrives.
	 */
	public static Platform controls;
	public static final Vector3 scroll = new Vector3();
	public static SoundManager soundEffects;
	
	// Globals
	public static float viewWidth = 1280.0f / 2.25f;
	/**
	 * GameActivity.onTouchEvent splits touches at screenWidth / 2; while this is 0, every touch
	 * counts as the right side.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean leftHeld = false;
	public static boolean rightHeld = false;
	/**
	 * Set on each down or move and reset by GameThread after every frame, so a press is seen by
	 * one update.
	 */
	public static boolean leftPressed = false;
	public static boolean rightPressed = false;
	public static SegmentType segmentType;
	public static final a.b.a.a.a.h reporter = a.b.a.a.a.h.a();
	
	// Settings
	public static boolean vibrationEnabled = true;

	// Private
	private static ByteBuffer scratchBuffer = Utility.createByteBuffer(868352);
	private static Vibrator vibrator;
	private static boolean perspective = false;
	
	
	/**
	 * appContext must already be set; Android returns 0 when no resource has that name.
	 */
	public static int getResourceId(String resName, String defType) {
		return appContext.getResources().getIdentifier(resName, defType, appContext.getPackageName());
	}

	/**
	 * Replaces the shared buffer only when size exceeds its limit, without copying old contents,
	 * and may return more room than asked; data stays valid only until the next caller writes it.
	 */
	public static final ByteBuffer getScratchBuffer(int size) {
		if (size > scratchBuffer.limit()) {
			Log.d("CanabaltEngine", String.format("Enlarged global scratch ByteBuffer to %d (was %d).", size, scratchBuffer.limit()));
			scratchBuffer = Utility.createByteBuffer(size);
		}
		
		return scratchBuffer;
	}
	
	// -------------
	// Misc. Helpers
	// -------------
	public static void vibrate(long milli) {
		// setVibrator must have been called first, or vibrator is null here.
		if (vibrationEnabled) {
			vibrator.vibrate(milli);
		}
	}
	
	public static void setVibrator(Vibrator v) {
		vibrator = v;
	}
	
	public static void logEvent(String action) {
		reporter.a("/CanabaltHD/" + action);
	}
	
	public static void setPerspective(boolean usePerspective) {
		perspective = usePerspective;
		camera.setProjection(perspective ? Projection.PERSPECTIVE : Projection.ORTHOGRAPHIC);
	}
	
	public static boolean isPerspective() {
		return perspective;
	}
	
	public static boolean hasVibrator() {
		// From Honeycomb on, the system is asked directly, which also needs setVibrator first;
		// older releases assume a vibrator unless the lower-cased brand contains either listed
		// name.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return vibrator.hasVibrator();
		} else {
			String brand = android.os.Build.BRAND.toLowerCase(Locale.US);
			return !brand.contains("nook") && !brand.contains("kindle");
		}

	}
}
