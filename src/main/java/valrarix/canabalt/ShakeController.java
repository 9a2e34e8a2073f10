package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;

/**
 * Scrolling piece that jumps forward by offset whenever the camera has moved past it.
 */
public class ShakeController extends AtlasDrawable {
	
	private float offset;
	private boolean randomized;

	public void setX(float x) {
		position.x = x;
		updateScale();
		// Refreshes scale and transforms so pivotWorld is current for the next screen check.
		applyModelTransform();
		applyWorldTransform();
	}

	public ShakeController(float span) {
		offset = span;
		randomized = false;
	}

	public ShakeController(boolean randomized) {
		offset = 0.0f;
		this.randomized = randomized;
	}

	@Override
	public void update(float deltaTime) {
		// Move forward once scrolled past the screen.
		if (GameGlobals.camera.leftPlaneDistance(pivotWorld) < 0) {
			if (randomized) {
				// When randomized, each jump picks a new x-scale of 2-5 and a gap of 10-20 times
				// GameGlobals.viewWidth.
				scale.x = RandomUtil.randomFloat(2.0f, 5.0f);
				offset = RandomUtil.randomFloat(GameGlobals.viewWidth * 10.0f, GameGlobals.viewWidth * 20.0f);
			}
			setX(position.x + offset);
		}
	}
}
