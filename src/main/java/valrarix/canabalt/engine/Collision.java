package valrarix.canabalt.engine;

import valrarix._engine20.Vector3;
import valrarix.canabalt.EntityBatch;

/**
 * Swept box resolution, done separately on x and y. The sweep vectors come from Body.updateSweep,
 * and the "Max" ones hold extents, not coordinates.
 */
public class Collision {
	private static float EPSILON = 1e-07f;
	
	/**
	 * Resolve collisions between the collidable bodies of a batch and a set of
	 * fixed objects.
	 * 
	 * @param bodies
	 *            the batch of bodies to resolve collisions for
	 * @param fixedObjects
	 *            the objects to resolve collisions against
	 */
	public static void resolveCollisions(EntityBatch bodies, Body[] fixedObjects) {
		float fixedMinX, fixedMaxX, fixedMinY, fixedMaxY, bodyMinX, bodyMaxX, bodyMinY, bodyMaxY;

		int len2 = fixedObjects.length;
		// Only the first getActiveCount items are examined, and they must not be null. Null fixed
		// objects are skipped.
		int len = bodies.getActiveCount();
		Body[] dynamic = bodies.getItems();

		// resolve collisions for dynamic entities
		for (int i = 0; i < len2; ++i) {
			Body fixedBody = fixedObjects[i];
			if (fixedBody == null) {
				continue;
			}

			// Adding EPSILON to the min edges means boxes that only share an edge do not count as
			// overlapping.
			fixedMinX = fixedBody.position.x + EPSILON;
			fixedMaxX = fixedBody.position.x + fixedBody.size.x;
			fixedMinY = fixedBody.position.y + EPSILON;
			fixedMaxY = fixedBody.position.y + fixedBody.size.y;

			for (int j = 0; j < len; ++j) {
				Body body = dynamic[j];
				if (!body.collidable) {
					continue;
				}

				bodyMinX = body.position.x + EPSILON;
				bodyMaxX = body.position.x + body.size.x;
				bodyMinY = body.position.y + EPSILON;
				bodyMaxY = body.position.y + body.size.y;

				// AABB overlap test
				if (!(fixedMaxX < bodyMinX || fixedMinX > bodyMaxX || fixedMaxY < bodyMinY || fixedMinY > bodyMaxY)) {
					// Horizontal runs first and may move the body. Bounds are recomputed for each
					// pair, so later fixed objects see the corrected position.
					Collision.resolveHorizontal(body, fixedBody);
					Collision.resolveVertical(body, fixedBody);
				}
			}
		}
	}

	/**
	 * Returns true only when a correction was applied.
	 */
	public static boolean resolveHorizontal(final Body body1, final Body body2) {
		boolean swap = false;
		boolean resolved = false;
		float dx1, dx2;
		Vector3 min1, max1, min2, max2;

		dx1 = body1.delta.x;
		dx2 = body2.delta.x;
		// Equal deltas, including both zero, mean there is no relative motion.
		if (dx1 == dx2) {
			return resolved;
		}

		boolean dxIs0_1, dxIsNeg_1, dxIsPos_1, dxIs0_2, dxIsNeg_2, dxIsPos_2;
		dxIs0_1 = (dx1 == 0);
		dxIsNeg_1 = (dx1 < 0);
		dxIsPos_1 = (dx1 > 0);
		dxIs0_2 = (dx2 == 0);
		dxIsNeg_2 = (dx2 < 0);
		dxIsPos_2 = (dx2 > 0);

		// These reference the bodies' own vectors, so every edit below changes the bodies
		// directly.
		min1 = body1.sweepMinA;
		max1 = body1.sweepMaxA;
		min2 = body2.sweepMinA;
		max2 = body2.sweepMaxA;
		// swap: body1 closes in on body2 in the positive direction
		if ((dxIs0_1 && dxIsNeg_2) || (dxIsPos_1 && dxIs0_2)) {
			swap = true;
		} else {
			if ((dxIsPos_1 && dxIsNeg_2)
					|| (dxIsNeg_1 && dxIsNeg_2 && (dx1 > 0 ? dx1 : -dx1) < (dx2 > 0 ? dx2 : -dx2))
					|| (dxIsPos_1 && dxIsPos_2 && (dx1 > 0 ? dx1 : -dx1) > (dx2 > 0 ? dx2 : -dx2))) {
				swap = true;
			}
		}

		if ((min1.x + max1.x - min2.x < EPSILON) || (EPSILON > min2.x + max2.x - min1.x)
				|| (min1.y + max1.y - min2.y < EPSILON) || (EPSILON > min2.y + max2.y - min1.y)) {
			return resolved;
		}

		// attempt to resolve axis
		float correctionX, first, second;

		// Example: body1 at x 0, width 10, dx1 +4 (extent 14) against fixed body2 at x 12 with dx2
		// 0. Then first is 14, second is 12 and correction is 2, so body1 moves back by 2.
		if (swap) {
			first = dxIsNeg_1 ? min1.x + body1.sweepMaxB.x : min1.x + max1.x;
			second = dxIsNeg_2 ? min2.x : min2.x + max2.x - body2.sweepMaxB.x;
		} else {
			// Here correction is body1's left edge minus body2's right edge, negative on overlap,
			// so subtracting it pushes body1 toward +x.
			first = dxIsNeg_2 ? -min2.x - body2.sweepMaxB.x : -min2.x - max2.x;
			second = dxIsNeg_1 ? -min1.x : -min1.x - max1.x + body1.sweepMaxB.x;
		}

		correctionX = first - second;
		if (0 == correctionX) {
			return resolved;
		}

		// smooth bubbling
		if (!body1.fixed && ((correctionX > 0 ? correctionX : -correctionX) > max1.x * 0.8)) {
			return resolved;
		}
		if (!body2.fixed && ((correctionX > 0 ? correctionX : -correctionX) > max2.x * 0.8)) {
			return resolved;
		}

		resolved = true;

		// Each body takes the other's velocity, and between two dynamic bodies each gets half of
		// it. Two fixed bodies are neither moved nor slowed, yet the call still returns true.
		dx1 = body2.velocity.x;
		dx2 = body1.velocity.x;
		if (!body1.fixed && body2.fixed) {
			// X axis: dynamic object against a fixed object
			body1.position.x -= correctionX;
		} else if (body1.fixed && !body2.fixed) {
			// X axis: dynamic object against a fixed object
			body2.position.x += correctionX;
		} else if (!body1.fixed && !body2.fixed) {
			// fully dynamic collision between two dynamic objects
			correctionX /= 2;
			body1.position.x -= correctionX;
			body2.position.x += correctionX;

			dx1 /= 2;
			dx2 /= 2;
		}

		// X axis: stop objects on the side they collided with
		if (swap) {
			body1.stopAtSideXAlt(body2, dx1);
			body2.stopAtSideX(body1, dx2);
		} else {
			body1.stopAtSideX(body2, dx1);
			body2.stopAtSideXAlt(body1, dx2);
		}

		// adjust sweep bounds to match the corrected positions
		if (!body1.fixed && correctionX != 0) {
			if (swap) {
				max1.x -= correctionX;
			} else {
				min1.x -= correctionX;
				max1.x += correctionX;
			}

			body1.sweepMinB.x -= correctionX;
		}

		if (!body2.fixed && correctionX != 0) {
			if (swap) {
				min2.x += correctionX;
				max2.x -= correctionX;
			} else {
				max2.x += correctionX;
			}

			body2.sweepMinB.x += correctionX;
		}

		body1.sweepMinA.set(min1);
		body1.sweepMaxA.set(max1);
		body2.sweepMinA.set(min2);
		body2.sweepMaxA.set(max2);

		return resolved;
	}

	/**
	 * Touching edges count as overlap here, unlike in resolveCollisions. The box is read once, so
	 * tests against later objects use the position from before any correction.
	 */
	public static boolean resolveHorizontalAll(Body body, Body[] others) {
		boolean ret = false;
		float aLeft, aRight, aBottom, aTop;

		aLeft = body.position.x;
		aRight = body.position.x + body.size.x;
		aBottom = body.position.y;
		aTop = body.position.y + body.size.y;

		for (int i = 0, len = others.length; i < len; ++i) {

			Body other = others[i];
			if (other == null) {
				continue;
			}
			if (aRight < other.position.x || aLeft > other.position.x + other.size.x || aTop < other.position.y || aBottom > other.position.y + other.size.y) {
				continue;
			}
			// The non-short-circuit | makes vertical resolution run even after a horizontal hit.
			ret = ret | resolveHorizontal(body, other);
			ret = ret | resolveVertical(body, other);
		}

		return ret;
	}

	/**
	 * Mirror of resolveHorizontal on y, using the B sweeps. Given dy1 != dy2, swap is exactly dy1
	 * > dy2.
	 */
	public static boolean resolveVertical(final Body body1, final Body body2) {
		boolean swap = false;
		boolean resolved = false;
		float dy1, dy2;
		Vector3 min1, max1, min2, max2;

		dy1 = body1.delta.y;
		dy2 = body2.delta.y;
		if (dy1 == dy2) {
			return resolved;
		}

		boolean dyIs0_1, dyIsNeg_1, dyIsPos_1, dyIs0_2, dyIsNeg_2, dyIsPos_2;
		dyIs0_1 = (dy1 == 0);
		dyIsNeg_1 = (dy1 < 0);
		dyIsPos_1 = (dy1 > 0);
		dyIs0_2 = (dy2 == 0);
		dyIsNeg_2 = (dy2 < 0);
		dyIsPos_2 = (dy2 > 0);

		min1 = body1.sweepMinB;
		max1 = body1.sweepMaxB;
		min2 = body2.sweepMinB;
		max2 = body2.sweepMaxB;
		// swap: body1 closes in on body2 in the positive direction
		if ((dyIs0_1 && dyIsNeg_2) || (dyIsPos_1 && dyIs0_2)) {
			swap = true;
		} else {
			if ((dyIsPos_1 && dyIsNeg_2)
					|| (dyIsNeg_1 && dyIsNeg_2 && (dy1 > 0 ? dy1 : -dy1) < (dy2 > 0 ? dy2 : -dy2))
					|| (dyIsPos_1 && dyIsPos_2 && (dy1 > 0 ? dy1 : -dy1) > (dy2 > 0 ? dy2 : -dy2))) {
				swap = true;
			}
		}

		if ((min1.x + max1.x - min2.x < EPSILON) || (EPSILON > min2.x + max2.x - min1.x)
				|| (min1.y + max1.y - min2.y < EPSILON) || (EPSILON > min2.y + max2.y - min1.y)) {
			return resolved;
		}

		// attempt to resolve axis
		float correction, first, second;

		if (swap) {
			first = dyIsNeg_1 ? min1.y + body1.sweepMaxA.y : min1.y + max1.y;
			second = dyIsNeg_2 ? min2.y : min2.y + max2.y - body2.sweepMaxA.y;
		} else {
			first = dyIsNeg_2 ? -min2.y - body2.sweepMaxA.y : -min2.y - max2.y;
			second = dyIsNeg_1 ? -min1.y : -min1.y - max1.y + body1.sweepMaxA.y;
		}

		correction = first - second;
		if (0 == correction) {
			return resolved;
		}

		// smooth bubbling
		if (!body1.fixed && ((correction > 0 ? correction : -correction) > max1.y * 0.8)) {
			return resolved;
		}
		if (!body2.fixed && ((correction > 0 ? correction : -correction) > max2.y * 0.8)) {
			return resolved;
		}

		resolved = true;

		dy1 = body2.velocity.y;
		dy2 = body1.velocity.y;
		if (!body1.fixed && body2.fixed) {
			// Y axis: dynamic object against a fixed object
			body1.position.y -= correction;
		} else if (body1.fixed && !body2.fixed) {
			// Y axis: dynamic object against a fixed object
			body2.position.y += correction;
		} else if (!body1.fixed && !body2.fixed) {
			// fully dynamic collision between two dynamic objects
			correction /= 2;
			body1.position.y -= correction;
			body2.position.y += correction;

			dy1 /= 2;
			dy2 /= 2;
		}

		// Y axis: stop objects on the side they collided with
		if (swap) {
			body1.stopOnTop(body2, dy1);
			body2.stopOnBottom(body1, dy2);
		} else {
			body1.stopOnBottom(body2, dy1);
			body2.stopOnTop(body1, dy2);
		}

		// adjust sweep bounds to match the corrected positions
		if (!body1.fixed && correction != 0) {
			if (swap) {
				min1.y -= correction;

				// move body1 along with the fixed body's horizontal motion
				if (body2.fixed) {
					body1.position.x += body2.delta.x;

					min1.x += body2.delta.x;

					body1.sweepMinA.x += body2.delta.x;
				}
			} else {
				min1.y -= correction;

				max1.y += correction;
			}
		}

		if (!body2.fixed && correction != 0) {
			if (swap) {
				min2.y += correction;
				max2.y -= correction;
			} else {
				max2.y += correction;

				// move body2 along with the fixed body's horizontal motion
				if (body1.fixed) {
					body2.position.x += body1.delta.x;

					min2.x += body1.delta.x;

					body2.sweepMinA.x += body1.delta.x;
				}
			}
		}

		body1.sweepMinB.set(min1);
		body1.sweepMaxB.set(max1);
		body2.sweepMinB.set(min2);
		body2.sweepMaxB.set(max2);

		return resolved;
	}
}
