/*
 * Holds an entity's motion state, advances it each frame and builds its draw transform. update
 * steps the angular velocity and the linear velocity toward their targets, or toward zero, through
 * stepTowards. It then moves position by the midpoint of the old and new velocity. When needsSync
 * is set, update also records the move in delta and refreshes the sweep boxes that collision code
 * reads. The stop methods let collision code overwrite velocity unless the body is fixed.
 * applyModelTransform, applyWorldTransform and buildModelViewProjection share
 * RenderItem.tmpVector, so the first must run before the other two, and all must run after the
 * camera has updated the view-projection.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.Matrix4;
import valrarix._engine20.Vector3;

public class Body {
	public final Vector3 position = new Vector3(); // Position of the
														// entity.

	public final Vector3 size = new Vector3();
	public final Vector3 scale = new Vector3(1, 1, 0);
	public final Vector3 origin = new Vector3();
	public float rotation = 0; // Rotation in degrees.
	public float displayScale = 1f;
	public boolean collidable = true;
	public boolean simulated = false; // Is the state of this entity updated?

	public final Vector3 targetVelocity = new Vector3();
	public final Vector3 maxVelocity = new Vector3(10000, 10000, 10000);
	public final Vector3 velocity = new Vector3(); // Velocity of the
														// entity.
	public final Vector3 acceleration = new Vector3();

	public float angularVelocity = 0;
	public float angularTarget = 0;
	public float angularAcceleration = 0;
	public float maxAngularVelocity = 10000;

	public final Vector3 delta = new Vector3();
	public final Vector3 sweepMinA = new Vector3();
	public final Vector3 sweepMaxA = new Vector3();
	public final Vector3 sweepMinB = new Vector3();
	public final Vector3 sweepMaxB = new Vector3();

	public boolean fixed = false;

	public boolean needsSync = false;
	public boolean collided = false;
	protected final Vector3 pivotLocal = new Vector3();
	protected final Vector3 pivotWorld = new Vector3();
	protected boolean mirrored = false;

	protected float yOffset = 0;

	/**
	 * A non-zero target is added as a rate (target * dt), not approached as a goal. Otherwise
	 * acceleration acts as friction that pulls current toward zero without crossing it: current 5,
	 * acceleration 10 and dt 0.1 give 4, while current 0.5 snaps to 0. A maxVelocity of exactly
	 * 10000, the field default, skips the clamp.
	 */
	private static float stepTowards(float current, float target, float acceleration, float maxVelocity, float dt) {
		if (target != 0) {
			current += (target) * dt;
		} else if (acceleration != 0) {
			acceleration *= dt;
			if (current - acceleration > 0) {
				current -= acceleration;
			} else if (current + acceleration < 0) {
				current += acceleration;
			} else {
				current = 0;
			}
		}

		if (current != 0 && maxVelocity != 10000) {
			if (current > maxVelocity) {
				current = maxVelocity;
			} else if (current < -maxVelocity) {
				current = -maxVelocity;
			}
		}

		return current;
	}

	/**
	 * Called before position moves, so both boxes start at the pre-move position. Box A spans the
	 * horizontal move: its x starts at the lower of the old and new x, and its width grows by
	 * |delta.x|. Box B keeps x and stretches y the same way. The max vectors hold extents, not
	 * corners.
	 */
	private void updateSweep() {
		sweepMinA.set(position);
		sweepMaxA.set(size);
		sweepMinB.set(position);
		sweepMaxB.set(size);

		sweepMaxA.x += (delta.x > 0 ? delta.x : -delta.x);

		if (delta.x < 0) {
			sweepMinA.x += delta.x;
		}
		sweepMinB.x = position.x;

		sweepMaxB.y += (delta.y > 0 ? delta.y : -delta.y);

		if (delta.y < 0) {
			sweepMinB.y += delta.y;
		}
	}

	public void render(RenderQueue queue) {
	}

	public void stopOnTop(Body other, float yForce) {
		collided = true;
		if (!fixed) {
			velocity.y = yForce;
		}
	}

	/**
	 * Uses strict comparisons, so touching edges do not count: other.position.x equal to
	 * position.x + size.x returns false.
	 */
	public boolean overlaps(Body other) {
		Vector3 point = other.position;
		if (point.x <= position.x - other.size.x) {
			return false;
		}
		if (point.x >= position.x + size.x) {
			return false;
		}
		if (point.y <= position.y - other.size.y) {
			return false;
		}
		if (point.y >= position.y + size.y) {
			return false;
		}
		return true;
	}

	/**
	 * Each axis moves by the midpoint velocity times dt: velocity 100 stepping to 120 with dt 0.1
	 * moves 11. z is stepped only while its velocity is non-zero, so a body at rest in z stays
	 * there even with a z target. delta carries x and y only.
	 */
	public void update(float dt) {
		float dx, dy, dz;
		dx = dy = dz = 0;
		if (simulated) {
			collided = false;
			float nxt = stepTowards(angularVelocity, angularTarget, angularAcceleration, maxAngularVelocity, dt);
			angularVelocity += (nxt - angularVelocity) / 2f;
			rotation += angularVelocity * dt;
			angularVelocity += (nxt - angularVelocity) / 2f;

			// Java's remainder keeps the sign, so negative rotation stays in (-360, 0].
			rotation %= 360;

			nxt = stepTowards(velocity.x, targetVelocity.x, acceleration.x, maxVelocity.x, dt);
			velocity.x += (nxt - velocity.x) / 2f;
			dx = velocity.x * dt;
			velocity.x += (nxt - velocity.x) / 2f;

			nxt = stepTowards(velocity.y, targetVelocity.y, acceleration.y, maxVelocity.y, dt);
			velocity.y += (nxt - velocity.y) / 2f;
			dy = velocity.y * dt;
			velocity.y += (nxt - velocity.y) / 2f;

			if (0 != velocity.z) {
				nxt = stepTowards(velocity.z, targetVelocity.z, acceleration.z, maxVelocity.z, dt);
				velocity.z += (nxt - velocity.z) / 2f;
				dz = velocity.z * dt;
				velocity.z += (nxt - velocity.z) / 2f;
			}
		}

		if (needsSync) {
			delta.set(dx, dy, 0);
			updateSweep();
		}

		position.add(dx, dy, dz);
	}

	public void stopAtSideX(Body other, float xForce) {
		if (!fixed) {
			velocity.x = xForce;
		}
	}

	public void stopAtSideXAlt(Body other, float xForce) {
		stopAtSideX(other, xForce);
	}

	public void stopOnBottom(Body other, float yForce) {
		if (!fixed) {
			velocity.y = yForce;
		}
	}

	public boolean isMirrored() {
		return mirrored;
	}

	/**
	 * Computes the draw position of this body into RenderItem.tmpVector.
	 */
	protected void applyModelTransform() {
		final boolean perspective = GameGlobals.isPerspective();
		// Writes the shared RenderItem.tmpVector, which applyWorldTransform and
		// buildModelViewProjection read afterwards.
		RenderItem.tmpVector.set(position.x - origin.x, position.y - origin.y, position.z);

		if (perspective) {
			RenderItem.tmpVector.multiply(displayScale, displayScale, 1.0f);
			RenderItem.tmpVector.y += yOffset;
		} else {
			// Parallax by scale: scroll.x -100 with scale.x 0.5 shifts by +50, while scale 1 shifts
			// nothing.
			RenderItem.tmpVector.x += (GameGlobals.scroll.x * scale.x - GameGlobals.scroll.x);
			RenderItem.tmpVector.y += (GameGlobals.scroll.y * scale.y - GameGlobals.scroll.y);
		}

		// Shifts by the width so the mirror scale in buildModelViewProjection covers the same span.
		if (mirrored) {
			RenderItem.tmpVector.x += perspective ? (size.x * displayScale) : size.x;
		}
	}

	/**
	 * Reads the tmpVector that applyModelTransform left. pivotLocal is that point pushed back by
	 * size.z. pivotWorld is the opposite corner at the scaled width and height. When mirrored,
	 * both points move back by the width, cancelling the shift applyModelTransform added.
	 */
	protected void applyWorldTransform() {
		final boolean perspective = GameGlobals.isPerspective();
		float xExtent = perspective ? (size.x * displayScale) : size.x;

		pivotLocal.set(RenderItem.tmpVector);
		pivotLocal.z += size.z;
		pivotWorld.set(pivotLocal);
		pivotWorld.x += xExtent;
		pivotWorld.y += (perspective ? (size.y * displayScale) : size.y);

		if (mirrored) {
			pivotLocal.x -= xExtent;
			pivotWorld.x -= xExtent;
		}
	}

	/**
	 * Needs tmpVector filled by applyModelTransform in the same frame. rotation is passed in
	 * degrees about the z axis and is skipped when zero.
	 */
	protected void buildModelViewProjection() {
		RenderItem.tmpMatrix.setIdentity();

		if (GameGlobals.isPerspective()) {
			RenderItem.tmpMatrix.scale(displayScale, displayScale, displayScale);
		}

		if (mirrored) {
			RenderItem.tmpMatrix.scale(-1.0f, 1.0f, 1.0f);
		}

		RenderItem.tmpMatrix.translate(RenderItem.tmpVector);
		if (0.0f != rotation) {
			RenderItem.tmpMatrix.rotate(rotation, 0.0f, 0.0f, 1.0f);
		}

		// Combines with the projection-view product Camera.update leaves in
		// GameGlobals.viewProjection.
		Matrix4.multiply(RenderItem.tmpMatrix, GameGlobals.viewProjection, RenderItem.tmpMatrix);
	}

	/**
	 * Maps scale.x to depth: ratio = 694.69 / scale.x, so scale 1 puts z at 0 (the camera eye sits
	 * at -694.69), and scale 0.5 puts z at 694.69, twice as far from the eye. displayScale is the
	 * visible height at distance ratio, divided by 320. yOffset is the screen top at the new z. A
	 * scale.x of zero makes ratio infinite.
	 */
	public void updateScale() {
		float ratio = 694.69f / scale.x;
		position.z = -694.69f + ratio;
		displayScale = ratio * ((float) Math.tan(Math.toRadians(GameGlobals.camera.getFieldOfView() / 2.0f)) * 2.0f) / 320f;
		yOffset = GameGlobals.camera.screenTop(position.z);
	}
}
