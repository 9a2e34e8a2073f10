package valrarix.canabalt;

/**
 * <p>
 * Follows the runners' state, tracking the trailing runner when two are
 * running.
 * </p>
 * 
 */
public class PairedRunnerPlayer extends RunnerPlayer {
	
	/**
	 * True when the first runner was slowed for leading too far
	 */
	private boolean pushedFirst = false;
	
	/**
	 * True when the second runner was slowed for leading too far
	 */
	private boolean pushedSecond = false;
	
	/**
	 * Copy the physics properties from another runner
	 * @param runner The physics to copy from
	 */
	private void copyStateFrom(RunnerPlayer runner) {
		// Copies only the vertical position, horizontal speed, horizontal cap and maxJumpTime. The
		// caller sets the horizontal position.
		position.y = runner.position.y;
		velocity.x = runner.velocity.x;
		maxVelocity.x = runner.maxVelocity.x;
		maxJumpTime = runner.maxJumpTime;
	}

	/**
	 * Update the state of the character based on the contribution/distance of each runner.
	 */
	@Override
	public void update(float dt) {

		// Get references to both runners
		RunnerPlayer player1 = GameState.runners[0];
		// runners[1] is read before runnerCount is checked, so the array must hold two slots even
		// in solo play.
		RunnerPlayer player2 = GameState.runners[1];

		// Just track the solo player when only one is running
		if (1 == GameState.runnerCount) {
			position.x = player1.position.x;
			copyStateFrom(player1);
		}

		// Properties apply to both when running together
		else {
			// Clear problem flags
			pushedFirst = false;
			pushedSecond = false;

			// See if either player has stopped
			boolean stopped1 = (player1.velocity.x <= 0) || player1.reachedEnd;
			// A runner counts as stopped when its speed is zero or negative, or once it has fallen
			// below the world.
			boolean stopped2 = (player2.velocity.x <= 0) || player2.reachedEnd;

			// Both players stopped; follow the best runner
			if (stopped1 && stopped2) {
				RunnerPlayer best = GameState.bestRunner();
				position.x = best.position.x;
				copyStateFrom(best);
			}

			// If either is stopped, move at the other player's speed
			else {
				position.x = player1.position.x;

				// Follow the second player if the first stopped or the second is behind
				if (stopped1 || (!stopped2 && (player2.position.x < position.x))) {
					// Follows the trailing runner: player2 is used when player1 has stopped or
					// when player2 is behind.
					position.x = player2.position.x;
				}

				// If one player stops, copy from the other runner
				if (stopped1) {
					copyStateFrom(player2);
				} else if (stopped2) {
					copyStateFrom(player1);
				}

				// Throttle the player in the lead to give the other player a
				// chance to catch up
				else {
					// Adjust distance based on lead
					if ((player1.position.x < player2.position.x - 48.0f)
							|| (player2.position.x < player1.position.x - 48.0f)) {
						// A lead of more than 48 slows the leader by 45 per unit of delta, e.g. by
						// 0.72 at a delta of 0.016, and sets the matching pushed flag.
						if (player1.position.x > player2.position.x + 48.0f) {
							player1.velocity.x = player1.velocity.x
									- 45.0f * dt;
							pushedFirst = true;
						} else if (player2.position.x > player1.position.x + 48.0f) {
							player2.velocity.x = player2.velocity.x
									- 45.0f * dt;
							pushedSecond = true;
						}
					}

					// Average out energy from both players
					position.y = (player1.position.y + player2.position.y) * .5f;
					// Vertical state is averaged across both runners only while both are still
					// moving.
					velocity.y = (player1.velocity.y + player2.velocity.y) * .5f;
					maxVelocity.y = (player1.maxVelocity.y + player2.maxVelocity.y) * .5f;

					// Mirror foot fall
					maxJumpTime = (player1.maxJumpTime + player2.maxJumpTime) * .5f;
				}
			}
		}
	}

	/**
	 * Prevent problem runners from getting too far ahead of the main character.
	 */
	public void throttleLeader() {

		// Don't do anything in single player mode
		if (1 == GameState.runnerCount) {
			return;
		}

		// Once the slowed runner is back within range, match the other runner's speed
		RunnerPlayer runner1 = GameState.runners[0];
		RunnerPlayer runner2 = GameState.runners[1];
		if (pushedFirst) {
			// Once a slowed leader is back within 48, it takes the other runner's speed. The
			// pushed flags come from the last update call.
			if (runner1.position.x < runner2.position.x + 48.0f) {
				runner1.velocity.x = runner2.velocity.x;
			}
		} else if (pushedSecond) {
			if (runner2.position.x < runner1.position.x + 48.0f) {
				runner2.velocity.x = runner1.velocity.x;
			}
		}
	}
}
