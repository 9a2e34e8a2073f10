/*
 * A giant leg that drops onto a building. reset places the leg above the screen and sets up a
 * debris emitter over the building. update lets the leg fall once the leading runner comes within
 * 480 units. On landing, the leg stops, bursts debris, shakes the camera, plays impact sounds and
 * vibrates. It also makes the building non-collidable. A separate top sprite trails the bottom
 * part and is rendered first, so the bottom part covers it.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderQueue;

public class GiantLeg extends AtlasDrawable {

	private final int giantLegSound = GameGlobals.soundEffects.getSoundId("giant_leg");
	private final int giantLegReleaseSound = GameGlobals.soundEffects.getSoundId("giant_leg_release");
	private final int bombPreSound = GameGlobals.soundEffects.getSoundId("bomb_pre");
	private final int bombHitSound = GameGlobals.soundEffects.getSoundId("bomb_hit");
	private final int bombExplodeSound = GameGlobals.soundEffects.getSoundId("bomb_explode");
	
	private final AtlasDrawable leg = new AtlasDrawable();
	private final Building building;
	private final GibPool debris;
	
	private float groundY;
	
	public GiantLeg(Building building, GibPool debris) {
		this.building = building;
		this.debris = debris;
		
		leg.setRegion(GameGlobals.sprites.getSpriteSet("giant_leg_top"));
		setRegion(GameGlobals.sprites.getSpriteSet("giant_leg_bottom"));

		simulated = true;
	}
	
	public void playStompSound() {
		// Play huge stomp.
		GameGlobals.soundEffects.addSound(giantLegSound);
	}
	
	/**
	 * Centres the leg on x and starts it at y -480 with a y velocity of 1600 toward the ground.
	 * groundY lies 2 past the given y. The debris emitter covers the building's width minus 50 on
	 * each side.
	 */
	public void reset(float x, float y) {
		// Start offscreen 
		position.set(x - region.width / 2.0f, -480.0f, 0.0f);
		leg.position.set(position.x, position.y, 128.0f);
		groundY = y + 2.0f;
		velocity.y = 1600.0f;
		
		debris.clear();
		debris.position.x = building.position.x + 50.0f;
		debris.position.y = building.position.y;
		debris.position.z = building.position.z - 1.0f;
		debris.size.set(building.size.x - 100.0f, building.size.y, 128.0f);
		debris.setSpin((float)Math.toRadians(-720), (float)Math.toRadians(720));
		debris.setSpawnMin(-240, -320, -60);
		debris.setSpawnMax(240, -20, -240);
		debris.setGravity(800);
	}
	
	@Override
	public void render(RenderQueue queue) {
		leg.render(queue); // Draw top part before the bottom part.
		super.render(queue);
		debris.render(queue);
	}
	
	@Override
	public void update(float delta) {
		RunnerPlayer victim = GameState.bestRunner();

		// While the leg is at or above -64, the warning sound is queued on every frame that the
		// runner is in range.
		if (position.y <= -64.0f) {
			if (victim.position.x > position.x - 480)
				GameGlobals.soundEffects.addSound(bombPreSound);
		}
		// Actually fall down...
		if (victim.position.x > position.x - 480)
			super.update(delta);
		// On the frame the leg passes groundY, it is clamped there and its velocity is zeroed.
		if (velocity.y > 0.0f && position.y > groundY) {
			velocity.y = 0.0f;
			position.y = groundY;
			debris.start(true, 0);
			GameGlobals.camera.setShake(0.2f, 0.25f);
			
			// Play sound effects.
			GameGlobals.soundEffects.addSound(bombHitSound);
			GameGlobals.soundEffects.addSound(bombExplodeSound);
			GameGlobals.soundEffects.addSound(giantLegReleaseSound);
			GameGlobals.vibrate(400);
			
			// The building no longer collides.
			building.collidable = false;
		}
		
		// Update the position of the top part of the leg.
		if (position.y > -64.0f) {
			float x = GameState.hero.position.x;
			// The top part leans with the hero's distance. Example: with the hero 160 units left
			// of the leg, the top part sits 160/16 = 10 left of the bottom. Vertically it sits 400
			// + (480 - 160)/8 = 440 above the bottom.
			leg.position.x = position.x - (position.x - x) / 16.0f;
			leg.position.y = position.y - 400.0f - (480.0f - (position.x - x)) / 8.0f;
		}
		
		debris.update(delta);
	}
}
