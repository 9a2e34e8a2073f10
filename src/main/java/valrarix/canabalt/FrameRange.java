/*
 * An inclusive span of frame indices with a frame duration taken from fps. It can either wrap or
 * clamp an index into the span.
 */
package valrarix.canabalt;

public class FrameRange {

	public final int first;
	public final int last;
	public final float frameDuration;
	public final boolean wraps;

	public FrameRange(int first, int last, float fps, boolean wraps) {
		this.first = first;
		this.last = last;
		// 15 fps gives a duration of about 0.0667 seconds.
		this.frameDuration = 1.0f / fps;
		this.wraps = wraps;
	}

	public int frameCount() {
		return last - first + 1;
	}

	/**
	 * With first 0 and last 2, a wrapping range maps 3 to 0 and -1 to 2. A clamping range maps 3
	 * to 2 and -1 to 0.
	 */
	public int wrapFrame(int frame) {
		if (wraps) {
			while (frame < first) {
				frame += frameCount();
			}
			while (frame > last) {
				frame -= frameCount();
			}
		} else {
			if (frame < first) {
				frame = first;
			}
			if (frame > last) {
				frame = last;
			}
		}
		return frame;
	}

}
