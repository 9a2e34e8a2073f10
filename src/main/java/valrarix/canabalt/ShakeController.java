package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;

/**
 * Scrolling piece that jumps forward by offset whenever the camera has moved past it.
 */
public class ShakeController extends AtlasDrawable {
	
	private float offset;
	private boolean shakeEnabled;

	public void setX(float x) {
		position.x = x;
		updateScale();
		// Refreshes scale and transforms so pivotWorld is current for the next screen check.
		applyModelTransform();
		applyWorldTransform();
	}

	public ShakeController(float x) {
		offset = x;
		shakeEnabled = false;
	}

	public ShakeController(boolean shakeEnabled) {
		offset = 0.0f;
		this.shakeEnabled = shakeEnabled;
	}

	@Override
	public void update(float deltaTime) {
		// Move forward once scrolled past the screen.
		if (GameGlobals.camera.leftPlaneDistance(pivotWorld) < 0) {
			if (shakeEnabled) {
				// With shake on, each jump picks a new x-scale of 2-5 and a gap of 10-20 times
				// GameGlobals.viewWidth.
				scale.x = RandomUtil.randomFloat(2.0f, 5.0f);
				offset = RandomUtil.randomFloat(GameGlobals.viewWidth * 10.0f, GameGlobals.viewWidth * 20.0f);
			}
			setX(position.x + offset);
		}
	}
}
