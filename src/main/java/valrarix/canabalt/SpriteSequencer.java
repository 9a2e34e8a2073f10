/*
 * An atlas sprite whose texture frame is driven by an AnimationCursor over numbered FrameRange
 * slots. Subclasses fill the slots with defineRange before selectRange uses them. Each update
 * advances the cursor and shows its current frame. In perspective mode each render item also
 * blends toward the next frame's mesh by the cursor's progress.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderItem;
import valrarix.canabalt.engine.RenderQueue;

public class SpriteSequencer extends AtlasDrawable {

	private final AnimationCursor cursor;
	private final FrameRange[] ranges;

	public SpriteSequencer(int rangeCount) {
		cursor = new AnimationCursor();
		ranges = new FrameRange[rangeCount];
	}

	/**
	 * Choosing the range already playing does not restart it.
	 */
	protected void selectRange (int rangeIndex) {
		FrameRange range = ranges[rangeIndex];
		if (cursor.getRange() != range) {
			cursor.play(range, 0);
		}
	}

	protected void defineRange (int rangeIndex, int first, int last, float fps, boolean looping) {
		ranges[rangeIndex] = new FrameRange(first, last, fps, looping);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		cursor.advance(dt);
		// Set after advance, so the frame drawn matches this update's time.
		textureIndex = cursor.getFrame();
	}

	protected boolean hasLoopedOnce() {
		return cursor.hasLoopedOnce();
	}
	
	@Override
	protected RenderItem createItem(RenderQueue queue) {
		RenderItem result = super.createItem(queue);
		// The morph target is the next frame's mesh, weighted by how far the current frame has
		// played.
		if (GameGlobals.isPerspective()) {
			result.morphSource = region.getMeshAt(true, cursor.getNextFrame());
			result.blendAmount = cursor.getProgress();
		}
		return result;
	}

}
