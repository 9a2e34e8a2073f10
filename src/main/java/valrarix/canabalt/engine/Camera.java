/*
 * Eases GameGlobals.scroll toward a target body, clamps it, adds a random vertical shake and
 * rebuilds the view and projection matrices. update writes the combined matrix into
 * GameGlobals.viewProjection and caches its left and right planes, which the two plane-distance
 * methods then evaluate. The setters only store values, which take effect on the next update.
 * Without a target, update returns at once and leaves scroll and the matrices unchanged.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.Matrix4;
import valrarix._engine20.RandomUtil;
import valrarix._engine20.Vector4;
import valrarix._engine20.Vector3;

public final class Camera {
	private static final float FOV = 45f;
	private static final float MAX_DEPTH = 1000f;
	// z position of the eye
	private static final float EYE_Z = -694.69f;

	private float shakeAmount;
	private float shakeOffset;
	private float shakeTime;

	/**
	 * Lowest scroll.x that update allows.
	 */
	public static final float minScrollX = Integer.MIN_VALUE + GameGlobals.viewWidth;
	
	private float bottomScale = -1;
	private float fieldOfView = FOV;
	private float frustumWidthScale = 1f;
	private float leftScale = -1;
	private float nearZ = 0.1f;
	private float farZ = MAX_DEPTH;
	private final Matrix4 projectionMatrix = new Matrix4();
	private Projection projection = Projection.PERSPECTIVE;
	private float rightScale = 1f;
	private Body target;
	private float topScale = 1f;
	private final Vector4 leftPlane = new Vector4();
	private final Vector4 rightPlane = new Vector4();
	private final Vector3 up = new Vector3(0, -1, 0);
	private final Matrix4 viewMatrix = new Matrix4();

	public float getFieldOfView() {
		return fieldOfView;
	}
	
	/**
	 * Uses the plane taken in the most recent update, so call it after Camera.update for the
	 * current frame.
	 */
	public float leftPlaneDistance(Vector3 p) {
		return (leftPlane.x * p.x) + (leftPlane.y * p.y) + (leftPlane.z * p.z) + leftPlane.w;
	}

	public void update(float dt) {
		if (target == null) {
			return;
		}

		// With an even whole viewWidth, the two half-widths cancel, leaving -(x + width/2): a
		// target at 100 with width 20 gives -110, and the eye then sits over the target's centre.
		float targetX = ((int) GameGlobals.viewWidth >> 1) - target.position.x - ((int) target.size.x >> 1) - GameGlobals.viewWidth / 2;
		float targetY = 160 - target.position.y - ((int) target.size.y >> 1);

		// Closes 15 * dt of the gap each frame, so dt 1/60 covers a quarter. A dt above 1/15
		// overshoots the target.
		float x = GameGlobals.scroll.x + ((targetX - GameGlobals.scroll.x) * 15 * dt);
		float y = GameGlobals.scroll.y + ((targetY - GameGlobals.scroll.y) * 15 * dt);
		// Keeps x within [minScrollX, 0] and y within [-160, 0].
		if (0 < x) {
			x = 0;
		}
		if (0 < y) {
			y = 0;
		}
		if (minScrollX > x) {
			x = minScrollX;
		}
		if (-160 > y) {
			y = -160;
		}

		if (0 < shakeTime) {
			shakeTime -= dt;
			if (0 >= shakeTime) {
				shakeTime = 0;
				shakeOffset = 0;
			} else {
				// Spreads a 0..1 sample over -shakeAmount..shakeAmount. The shake moves only the
				// eye, never the stored scroll.
				shakeOffset = ((RandomUtil.randomFloat(0, 1) * shakeAmount) * 2.0f) - shakeAmount;
			}
		}

		GameGlobals.scroll.set(x, y, 0);

		y = 160 + -GameGlobals.scroll.y + shakeOffset;

		viewMatrix.lookAt(-x, y, EYE_Z, -x, y, 0, up.x, up.y, up.z);

		// Perspective sizes the frustum at the near plane. Orthographic sizes it at the eye
		// distance, 694.69, so it frames what perspective shows at z 0. height is the half-height.
		float zDepth = (projection == Projection.PERSPECTIVE) ? nearZ : Math.abs(EYE_Z);
		float height = zDepth * (float) Math.tan(fieldOfView * (float) Math.PI / 360.0f);
		float width = height * frustumWidthScale;
		float left = leftScale * width;
		float right = width * rightScale;
		float top = height * topScale;
		float bottom = bottomScale * height;

		if (projection == Projection.PERSPECTIVE) {
			projectionMatrix.setPerspective(left, right, bottom, top, nearZ, farZ);
		} else {
			projectionMatrix.setOrtho(left, right, bottom, top, nearZ, farZ);
		}

		// Body.buildModelViewProjection reads this product from GameGlobals.viewProjection, so the
		// camera must update before bodies build their matrices.
		Matrix4.multiply(GameGlobals.viewProjection, projectionMatrix, viewMatrix);
		GameGlobals.viewProjection.extractLeftPlane(leftPlane);
		GameGlobals.viewProjection.extractRightPlane(rightPlane);
	}

	public void setShake(float duration, float amount) {
		shakeTime = duration;
		// amount is scaled by 320, so 0.05 shakes by up to 16 units.
		shakeAmount = amount * 320;
	}

	public void setFrustumScale(float left, float right, float top, float bottom) {
		leftScale = left;
		rightScale = right;
		topScale = top;
		bottomScale = bottom;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public void setTarget(Body target) {
		this.target = target;
	}

	public float rightPlaneDistance(Vector3 p) {
		return (rightPlane.x * p.x) + (rightPlane.y * p.y) + (rightPlane.z * p.z) + rightPlane.w;
	}

	public void setFrustumWidthScale(float scale) {
		this.frustumWidthScale = scale;
	}

	public void setClipRange(float zNear, float zFar) {
		nearZ = zNear;
		farZ = zFar;
	}

	public void setFieldOfView(float angle) {
		fieldOfView = angle;
	}

	/**
	 * Full height seen at distance forZ. At 45 degrees, tan(22.5) is about 0.414, so distance
	 * 694.69 shows about 575.5.
	 */
	public float visibleHeight(float forZ) {
		double angle = Math.toRadians(fieldOfView / 2.0f);
		return (float) Math.tan(angle) * 2.0f * forZ;
	}

	/**
	 * zDepth - EYE_Z is the distance from the eye. At z 0 this gives 160 - 287.8 = -127.8.
	 */
	public float screenTop(float zDepth) {
		return 160 + ((-visibleHeight(zDepth - EYE_Z)) / 2f);
	}
}
