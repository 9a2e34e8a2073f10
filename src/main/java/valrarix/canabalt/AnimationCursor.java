/*
 * Tracks playback through a FrameRange: the frame shown now, the frame that follows it, the
 * fraction of the current frame's time already used, and how many times playback has wrapped. play
 * picks a range and advance spends elapsed time on it. Until the first play, advance does nothing
 * and frame stays -1.
 */
package valrarix.canabalt;

class AnimationCursor {

	private FrameRange range;
	private int loops;

	private int frame;
	private int nextFrame;
	/**
	 * Always below 1 after advance, because the loop only leaves frameTime under one frame
	 * duration.
	 */
	private float progress;
	private float frameTime;

	public AnimationCursor() {
		this.range = null;
		this.loops = 0;
		this.frame = -1;
		this.nextFrame = -1;
		this.progress = 0f;
		this.frameTime = 0f;
	}

	public FrameRange getRange() {
		return range;
	}

	public void advance(float dt) {
		if (null != range) {

			frameTime += dt;
			// A long dt can step several frames. At 15 fps (duration about 0.0667) a dt of 0.15
			// steps twice and leaves about 0.0167, so progress becomes 0.25.
			while (frameTime >= range.frameDuration) {

				frameTime -= range.frameDuration;
				frame = nextFrame;
				nextFrame = range.wrapFrame(nextFrame + 1);
				// In a clamped range that has reached its last frame, nextFrame equals frame, so
				// loops rises on every later step.
				if (nextFrame <= frame) {
					loops += 1;
				}
			}
			progress = frameTime / range.frameDuration;
		}
	}

	public void play(FrameRange value, int startOffset) {
		// The first play starts at first plus the offset. Later plays keep the shown frame and
		// only retarget the next one, so the switch shows at the next frame boundary.
		if (null == range) {
			frame = value.wrapFrame(value.first + startOffset);
			nextFrame = value.wrapFrame(frame + 1);
		} else {
			nextFrame = value.wrapFrame(value.first + startOffset);
		}
		range = value;
		// Carries the fraction already played into the new range's duration.
		frameTime = progress * range.frameDuration;
		loops = 0;
	}

	public int getFrame() {
		return frame;
	}

	public int getNextFrame() {
		return nextFrame;
	}

	public float getProgress() {
		return progress;
	}

	public boolean hasLoopedOnce() {
		return loops > 0;
	}
}
