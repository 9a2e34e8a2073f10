package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;

/**
 * <p>
 * Move the sprite based on the running speed and world position. Also play
 * running sound effects.
 * </p>
 * 
 */
public class RunnerPlayer extends SpriteSequencer {

	/**
	 * Footstep sound effects
	 */
	private static final int[] footSoundIds = { -1, -1, -1, -1 };

	/**
	 * Footstep sound effects used on cranes and I-beams
	 */
	private static final int[] footCrouchSoundIds = { -1, -1, -1, -1 };

	/**
	 * Three jump sound effects
	 */
	private static final int[] jumpSoundIds = { -1, -1, -1 };

	/**
	 * Tumble sound effect
	 */
	private static int tumbleSoundId = -1;

	/**
	 * Wall impact sound effect
	 */
	private static int wallSoundId = -1;

	/**
	 * Time spent falling at full speed since the player last landed
	 */
	public float fallTime;

	/**
	 * Longest time the jump keeps pushing upward, relative to speed
	 */
	public float maxJumpTime;

	/**
	 * Timer used for playing footsteps
	 */
	public float stepTimer;

	/**
	 * Time between footstep sounds (varies with speed)
	 */
	public float stepInterval;

	/**
	 * Timer used by jumping (multiple states)
	 */
	public float jumpTimer;

	/**
	 * True while running on a crane or an I-beam
	 */
	public boolean craneMode;

	/**
	 * The current animation state of this character
	 */
	public String animState;

	/**
	 * The current segment being walked on, to track achievements
	 */
	public SegmentType currentSurface;

	/**
	 * The previous partial segment walked on, for achievements
	 */
	public SegmentType previousSurface;

	/**
	 * Graphic to use during the low-resolution pass
	 */
	private Material normalSprite;

	/**
	 * Graphic to use during the high-resolution pass
	 */
	private Material hdSprite;

	/**
	 * True while the tumble animation is playing
	 */
	private boolean tumbling = false;
	
	/**
	 * True once the runner has fallen below the bottom of the world
	 */
	boolean reachedEnd;

	/**
	 * Segment number the runner is currently on
	 */
	private int currentSegment = 0;
	
	/**
	 * Segment the runner was on prior to the one they're currently on
	 */
	private int previousSegment = 0;

	/**
	 * Construct the player sprite.
	 */
	public RunnerPlayer() {
		// Ten ranges, 0 to 9, are defined below. Ranges 0 to 3 reuse frames 0 to 15 and differ
		// only in the fourth argument; update picks among them by speed. Range 4 is the only one
		// that does not loop. Ranges 6 to 9 are the tumble ranges that tumble() picks.
		super(10);

		origin.set(6, 11, 0);
		size.set(16, 18, 0);
		needsSync = true;
		simulated = true;

		// Define all our animation ranges
		defineRange(0, 0, 15, 15.0f, true);
		defineRange(1, 0, 15, 28.0f, true);
		defineRange(2, 0, 15, 40.0f, true);
		defineRange(3, 0, 15, 60.0f, true);
		defineRange(4, 16, 19, 12.0f, false);
		defineRange(5, 20, 26, 14.0f, true);
		defineRange(6, 27, 37, 14.0f, true);
		defineRange(7, 27, 37, 21.0f, true);
		defineRange(8, 27, 37, 28.0f, true);
		defineRange(9, 27, 37, 35.0f, true);
	}

	/**
	 * @return True if movement buttons are currently pressed
	 */
	private boolean isButtonPressed() {
		boolean pressed = false;
		// With one runner, input from either side counts. With two, runners[0] answers to left and
		// the other runner to right.
		if (1 == GameState.runnerCount) {
			pressed = GameGlobals.leftHeld || GameGlobals.leftPressed
					|| GameGlobals.rightHeld || GameGlobals.rightPressed;
		} else if (this == GameState.runners[0]) {
			pressed = GameGlobals.leftHeld || GameGlobals.leftPressed;
		} else {
			pressed = GameGlobals.rightHeld || GameGlobals.rightPressed;
		}
		return pressed;
	}

	/**
	 * Return the material for the current quality mode.
	 */
	@Override
	protected Material getMaterial(boolean hd) {
		// When hd is true the _hd material is used; otherwise the plain one.
		return hd ? hdSprite : normalSprite;
	}

	/**
	 * Tumble when landing after a long fall, then reset the fall timer.
	 */
	@Override
	public void stopOnTop(Body bottom, float yForce) {
		// Landing after more than 0.16 of falling at full speed triggers the tumble.
		if (fallTime > 0.16f) {
			tumble();
		}

		// jumpTimer is only re-armed by landing with the button released. This stops a held button
		// from starting a new jump on touchdown.
		if (!isButtonPressed()) {
			jumpTimer = 0.0f;
		}

		fallTime = 0.0f;
		super.stopOnTop(bottom, yForce);
	}

	/**
	 * Used to track the segments the character runs on and off, for achievements
	 */
	public void onSurfaceChanged(Building building) {
		// Only a change of section number counts, so staying on the same building never shifts
		// previousSurface.
		if (building.getSectionNumber() != currentSegment) {
			currentSegment = building.getSectionNumber();
			previousSurface = currentSurface;
			currentSurface = building.getType();
			craneMode = (
				(SegmentType.CRANE == currentSurface) ||
				(SegmentType.IBEAM == currentSurface)
			);
			
			// Always track whenever we run across a leg
			if (SegmentType.LEG == previousSurface) {
				Achievement.WALKER.unlock();
			}
		}
	}

	/**
	 * Reset the player to the starting position.
	 */
	public void reset() {
		// tumbleSoundId doubles as the "loaded" flag for all the static sound ids. They are
		// fetched once and shared by every runner.
		if (tumbleSoundId < 0) {
			// Load running sounds, if needed
			for (int i = 0; i < footSoundIds.length; i++) {
				footSoundIds[i] = GameGlobals.soundEffects.getSoundId("foot"
						+ (i + 1));
				footCrouchSoundIds[i] = GameGlobals.soundEffects.getSoundId("footc"
						+ (i + 1));
			}

			// Load jump sounds, if needed
			for (int i = 0; i < jumpSoundIds.length; i++) {
				jumpSoundIds[i] = GameGlobals.soundEffects
						.getSoundId("jump" + (i + 1));
			}

			// Load tumble sounds, if needed
			tumbleSoundId = GameGlobals.soundEffects.getSoundId("tumble");

			// Load the wall sound, if needed
			wallSoundId = GameGlobals.soundEffects.getSoundId("wall");
		}

		// Return to the initial position
		position.set(0, 66, 16);
		// The starting horizontal speed of 125 is below 150, so the slowest running range is used
		// first.
		acceleration.set(640, 0, 0);
		targetVelocity.set(1, 1200, 0);
		maxVelocity.set(1000, 360, 0);
		velocity.set(125, 0, 0);
		fallTime = 0.0f;
		stepTimer = 0.0f;
		craneMode = false;

		// Reset jump state
		jumpTimer = 0.0f;

		// Reset ratios
		maxJumpTime = 0.0f;

		// Clear the end flag
		reachedEnd = false;

		// Reset animation state
		animState = "";

		// Reset surface on the player
		currentSurface = SegmentType.HALLWAY;
		// Neither starting surface is LEG, so WALKER cannot unlock before the first section
		// change.
		previousSurface = SegmentType.ROOF;

		// Reset segment tracking
		currentSegment = 0;
		previousSegment = 0;

		// Pick whether this sprite is male or female
		String gender = RandomUtil.randomBoolean() ? "male" : "female";
		// Skin follows the slot: runners[0] is black and any other runner is white. The resulting
		// names must match the materials built in AssetLoaderThread.
		String skin = (this == GameState.runners[0]) ? "black" : "white";

		// Load animation frames
		String materialBase = "player_" + gender;
		region = GameGlobals.sprites.getSpriteSet(materialBase);

		// Load textures for both modes
		String materialName = materialBase + "_" + skin;
		normalSprite = GameGlobals.materials.find(materialName);

		materialName += "_hd";
		hdSprite = GameGlobals.materials.find(materialName);

		// Set the active playback range
		selectRange(0);
	}

	/**
	 * Trigger the running sound effects.
	 */
	@Override
	public void update(float dt) {
		// Stop the runner once it falls below the bottom of the world
		if (position.y > (484.0f)) {
			// Once past 484, the runner is flagged as finished and super.update is skipped, so it
			// stops moving.
			reachedEnd = true;
			return;
		}
		
		// Don't let the sprite stop unless they hit an obstacle
		if (targetVelocity.x > 0.0f) {
			// Use a fixed target speed in fast mode or while flagged
			if ((GameMode.FAST == GameState.mode) || GameState.anyFlagged()) {
				// In fast mode, or while any runner is flagged, the target is a fixed 60 instead
				// of coming from the speed table.
				if (velocity.x < 0.0f) {
					velocity.x = 0.0f;
				} else {
					targetVelocity.x = 60.0f;
				}
			} else {
				// Never run backwards
				if (velocity.x < 0.0f) {
					velocity.x = 0.0f;
				}

				// Pick a target velocity based on the current speed
				else if (velocity.x < 100.0f) {
					// Slower runners get a larger target: 60 below a speed of 100, dropping to 4
					// from 600 upward.
					targetVelocity.x = 60.0f;
				} else if (velocity.x < 250.0f) {
					targetVelocity.x = 36.0f;
				} else if (velocity.x < 400.0f) {
					targetVelocity.x = 24.0f;
				} else if (velocity.x < 600.00f) {
					targetVelocity.x = 12.0f;
				} else {
					targetVelocity.x = 4.0f;
				}
			}
		} else {
			// A target speed of zero or less, as set by a wall hit, skips the jump, footstep and
			// animation logic.
			super.update(dt);
			return;
		}

		// Calculate how long the jump may keep pushing at this speed
		maxJumpTime = velocity.x / (maxVelocity.x * 2.5f);
		// For example, a speed of 500 with maxVelocity.x of 1000 gives 500 / 2500 = 0.2. The 0.35
		// cap is reached at a speed of 875.
		if (maxJumpTime > 0.35f) {
			maxJumpTime = 0.35f;
		}

		// Jump when the button is pressed
		if (jumpTimer >= 0 && isButtonPressed()) {
			// A jumpTimer of 0 means a jump is armed. The jump sound plays only on the first frame
			// of the jump.
			if (jumpTimer == 0.0f) {
				int id = RandomUtil.randomInt(0, jumpSoundIds.length);
				GameGlobals.soundEffects.addSound(jumpSoundIds[id]);
			}

			jumpTimer += dt;
			// Once the push has lasted longer than maxJumpTime, jumpTimer is set to -1 and stays
			// there until stopOnTop re-arms it.
			if (jumpTimer > maxJumpTime) {
				jumpTimer = -1;
			}
		} else {
			jumpTimer = -1;
		}

		// Move higher when jumping
		if (jumpTimer > 0.0f) {
			// Leave crane mode while jumping
			craneMode = false;

			// Move the player upward with the initial push
			if (jumpTimer < 0.080) {
				// For the first 0.080 of a jump the runner rises at 65% of maxVelocity.y, then at
				// the full value.
				velocity.y = -maxVelocity.y * 0.650f; // Startup
			} else {
				velocity.y = -maxVelocity.y; // Glide
			}
		}

		// Play step sound when touching the ground
		if (collided) {
			// For example, a speed of 125 out of 1000 gives 0.35 × 0.875 ≈ 0.306. Above a speed of
			// about 571 the 0.15 floor applies.
			stepInterval = 0.350f * (1.0f - (velocity.x / maxVelocity.x));
			if (stepInterval < 0.150f) {
				stepInterval = 0.150f;
			}

			// Run the leg timer
			stepTimer += dt;

			// Play a footstep sound once the interval has passed
			if ((stepTimer > stepInterval)) {
				// craneMode selects the crouch footstep set. Both arrays have the same length, so
				// the random index is valid for either.
				int id = RandomUtil
						.randomInt(
								0,
								craneMode ? footCrouchSoundIds.length
										: footSoundIds.length);
				GameGlobals.soundEffects.addSound(craneMode ? footCrouchSoundIds[id]
						: footSoundIds[id]);
				stepTimer = 0.0f;
			}

			// Return to the running animation once the tumble has finished
			if (tumbling && hasLoopedOnce()) {
				// While a tumble is playing, the speed-based running range is held back until the
				// animation finishes.
				tumbling = false;
			}

			if (!tumbling) {
				if (velocity.x < 150.0f) {
					selectRange(0);
				} else if (velocity.x < 300.0f) {
					selectRange(1);
				} else if (velocity.x < 550.0f) {
					selectRange(2);
				} else {
					selectRange(3);
				}
			}
		}

		// In the air: play the animation for moving upward quickly
		else if (velocity.y < -140) {
			// A vertical speed of exactly -140 matches neither branch, so the current range is
			// kept.
			selectRange(4);
		}

		// Otherwise play the second airborne animation
		else if (velocity.y > -140) {
			selectRange(5);
			tumbling = false;
		}
		
		// Jump over the entire building
		if (collided) {
			// previousSegment only updates on ground contact. A jump of more than one section
			// since the last landing therefore means a whole building was cleared.
			if ((currentSegment - previousSegment) > 1) {
				Achievement.JUMPBUILDING.unlock();
			}
			
			// And now we've officially landed on the segment still
			previousSegment = currentSegment;
		}

		// Process movement
		super.update(dt);

		// Track how long the player has been falling at full speed
		if (velocity.y == maxVelocity.y) {
			// fallTime grows only while vertical speed is exactly at its cap. stopAtSideX raises
			// that cap to 1000.
			fallTime += dt;
		}
		
		// Unlock relevant achievements at appropriate distances
		final float HALF_MARATHON = 21097.0f;
		float distance = getDistance();
		// Distance is position.x / 10, so a full marathon needs position.x of 421950. The 2P
		// achievements apply whenever there is more than one runner.
		if (distance >= 42195.0f) {
			if (GameState.runnerCount > 1) {
				Achievement.RUN_MARATHON_2P.unlock();
			} else {
				Achievement.RUN_MARATHON.unlock();
			}
		} else if (distance >= HALF_MARATHON) {
			if (GameState.runnerCount > 1) {
				Achievement.RUN_HALFMARATHON_2P.unlock();
			} else {
				Achievement.RUN_HALFMARATHON.unlock();
			}
		}
	}

	/**
	 * Stop when running into the side of something.
	 * 
	 * @param side
	 *            The body that was hit
	 * @param xForce
	 */
	@Override
	public void stopAtSideX(Body side, float xForce) {
		GameGlobals.soundEffects.addSound(wallSoundId);
		targetVelocity.x = 0.0f;
		velocity.x = 0.0f;
		// Raises the fall cap from its reset value of 360 to 1000, so a runner that hits a wall
		// drops faster.
		maxVelocity.y = 1000.0f;
		animState = "hit";
		super.stopAtSideX(side, xForce);
	}

	/**
	 * Play the tumble sound and animation.
	 */
	public void tumble() {
		GameGlobals.soundEffects.addSound(tumbleSoundId);
		tumbling = true;
		// The tumble range follows speed: range 9 above 500, down to range 6 at 150 or less.
		if (velocity.x > 500.0f) {
			selectRange(9);
		} else if (velocity.x > 300.0f) {
			selectRange(8);
		} else if (velocity.x > 150.0f) {
			selectRange(7);
		} else {
			selectRange(6);
		}
	}

	/**
	 * @return The distance in meters this runner has traveled
	 */
	public int getDistance() {
		// The result is truncated, e.g. a position.x of 4229 gives 422.
		return (int) (position.x / 10.0f);
	}
}
