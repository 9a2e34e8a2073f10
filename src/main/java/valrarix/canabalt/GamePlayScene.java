/*
 * Runs the gameplay loop on the engine's game thread. restoreState builds every scene object once
 * and registers it in one shared entity list, then resetScene places everything for a fresh run.
 * update clamps the step, advances the camera, lead runner, entities and glass-shard collisions,
 * and unlocks challenge achievements. render queues clear commands, draws the entities, steps and
 * draws each runner, and tells the activity once when all runners are flagged. Restarts are
 * requested by a flag and carried out at the start of the next unpaused update.
 */
package valrarix.canabalt;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Bundle;

import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.Collision;
import valrarix.canabalt.engine.DoubleRenderQueue;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.GameThread;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.RenderQueue;

import java.util.ArrayList;

public class GamePlayScene extends GameThread {

	/**
	 * Invisible one-unit drawable that the engine camera follows; resetScene writes its position,
	 * so it must exist before the first reset.
	 */
	private AtlasDrawable camera;	
	/**
	 * Every body that is updated and rendered, in insertion order; render draws them in this
	 * order, so bodies added later are drawn later.
	 */
	private final ArrayList entities = new ArrayList();
	private boolean gamePaused;
	/**
	 * Three buildings that resetScene links into a ring, each pointing at its left and right
	 * neighbor.
	 */
	private final Building[] segments = new Building[3];
	/**
	 * Set by requestRestart and consumed inside update on the next unpaused step, which is where
	 * the reset then runs.
	 */
	private boolean restartPending = false;
	/**
	 * Makes sure activity.onPlayerDied fires once per run; resetScene clears it.
	 */
	private boolean completionNotified = false;
	private final int crumbleSoundId = GameGlobals.soundEffects.loadSound("crumble");
	/**
	 * The last clamped step from update, reused by render to advance the runners.
	 */
	private float timeStep;
	private final GamePlayActivity activity;	
	
	private final Flyby flyby = new Flyby();
	private final WalkerEnemy firstWalker = new WalkerEnemy();
	private final WalkerEnemy secondWalker = new WalkerEnemy();
	private ShakeController[] backgroundTiles;
	private ShakeController[] midgroundTiles;
	private final ShakeController girder = new ShakeController(true);
	private final ShakeController bar = new ShakeController(true);
	private final GlassShardPool leftShards = new GlassShardPool();
	private final GlassShardPool rightShards = new GlassShardPool();
	private final SmokeEmitter[] particles = new SmokeEmitter[4];
	private final HudRenderer overlay = new HudRenderer();	
	
	public GamePlayScene(GamePlayActivity hostActivity, DoubleRenderQueue renderQueue) {		
		super(renderQueue);
		activity = hostActivity;		
	}
	
	private void addEntity(Body entity) {
		entities.add(entity);
	}
		
	/**
	 * Returns the scene to its start-of-run state. It reads camera, segments, backgroundTiles and
	 * midgroundTiles, so restoreState must have built all of them first.
	 */
	private void resetScene() {
		for (int i = 0; i < GameState.runnerCount; i++) {
			RunnerPlayer player = GameState.runners[i];
			player.reset();
		}
		
		//Offset the second player
		GameState.runners[1].position.x += 24;
		
		//Set up the camera
		GameState.hero.reset();
		camera.position.x = GameState.hero.position.x + GameGlobals.viewWidth * .5f;
		// Camera sits 57.6 below the lead player (y grows down), plus 20 while not collided: y 100
		// gives 157.6 grounded, 177.6 airborne.
		camera.position.y = 57.6f + GameState.hero.position.y + (GameState.hero.collided ? 0 : 20);
		GameGlobals.scroll.set(camera.position);
		GameGlobals.scroll.x = -(GameGlobals.viewWidth / 2f);
		
		Building.resetSections();
		for(int i = 0; i < segments.length; i++) {
			// Ring neighbors for three segments: i 0 gets left 2 and right 1, and i 2 gets left 1
			// and right 0.
			int left = (i - 1 + segments.length) % segments.length;
			int right = (i + 1) % segments.length;
			segments[i].activate(segments[left], segments[right]);
		}
		flyby.reset();		
		
		firstWalker.reset();
		secondWalker.reset();
		for(int i = 0; i < backgroundTiles.length; i++) {
			ShakeController drawable = backgroundTiles[i];
			// Background tiles start one tile width left of the origin: width 200 gives x -200, 0,
			// 200, 400, which covers the left edge.
			drawable.setX(drawable.getRegion().width * (i - 1));
		}
		for(int i = 0; i < midgroundTiles.length; i++) {
			ShakeController drawable = midgroundTiles[i];
			drawable.setX(drawable.getRegion().width * i);
		}
		
		// Girder and bar are moved back to x 3000 on every reset.
		girder.setX(3000);
		bar.setX(3000);
		
		GameGlobals.camera.setShake(2.5f, .007f);
		GameGlobals.soundEffects.stopAll();
		GameGlobals.logEvent("StartHD/" + GameGlobals.isPerspective());
		// The start event records the profile kind: "null" when there is no profile, Guest for id
		// -1, and otherwise Online or Local.
		Profile profile = ProfileManager.getFirstProfile();
		String eventName;
		if(profile == null) {
			eventName = "null";
		}
		else {
			if(-1L == profile.profileId) {
				eventName = "Guest";
			}
			else {
				eventName = profile.online ? "Online" : "Local";
			}
		}
		GameGlobals.logEvent("StartProfile/" + eventName);
		completionNotified = false;
		gamePaused = false;			
	}
	
	public void requestRestart() {
		restartPending = true;
	}
	
	/**
	 * Challenge checks run on every call, even while paused; the simulation only runs when
	 * unpaused.
	 */
	@Override
	protected void update(float step) {
		overlay.setFrameRate(step);
		setSmoothing(GameState.frameSmoothing);
		
		boolean multiplayer = GameState.runnerCount > 1;
		// Challenge achievement for this mode and player count, unlocked once the combined score
		// reaches the mode's points (FAST needs 2000).
		Achievement target = Achievement.forChallenge(GameState.mode, multiplayer);
		if(target != null && (GameState.totalScore() >= GameState.mode.points)) {			
			target.unlock();
			// Checks every mode's challenge; after one is found locked, unlockAll stays false.
			// Modes whose lookup returns null throw on isUnlocked, and the catch skips them.
			boolean unlockAll = true;
			for(GameMode mode : GameMode.values()) {
				try {
					if(unlockAll && Achievement.forChallenge(mode, multiplayer).isUnlocked()) {
						unlockAll = true;
					}
					else {
						unlockAll = false;
					}
				}
				catch(NullPointerException e) {
					//Modes without a challenge achievement are skipped
				}
			}
			if(unlockAll) {
				if(multiplayer) {
					Achievement.CHALLENGE_ALL_2P.unlock();
				}
				else {
					Achievement.CHALLENGE_ALL.unlock();
				}
			}
		}
		
		if(!gamePaused) {
			if(restartPending) {
				GameGlobals.logEvent("StartFrom/Retry");
				resetScene();
				restartPending = false;
			}
			
			// Caps the step at 1/20 s, so a 0.08 s frame becomes 0.05. The negated less-than also
			// clamps a NaN step.
			if(!(step < 1/20f)) {
				step = 1/20f;
			}
			timeStep = step;
			
			GameGlobals.camera.update(step);
			
			RunnerPlayer player = GameState.hero;
			player.update(step);
			
			//Update the camera
			camera.position.x = player.position.x + GameGlobals.viewWidth * .5f;
			camera.position.y = 57.6f + player.position.y + (player.collided ? 0 : 20);
						
			for(int i = 0; i < entities.size(); i++) {
				Body entity = (Body)entities.get(i);
				entity.update(step);
			}
			
			// Both shard pools collide with every segment's platforms each step.
			for(int i = 0; i < segments.length; i++) {
				Building segment = segments[i];
				Collision.resolveCollisions(leftShards, segment.getPlatforms());
				Collision.resolveCollisions(rightShards, segment.getPlatforms());
			}
			
			GameGlobals.soundEffects.flush();	
		}
		else {
			// While paused only the camera updates, with a zero step.
			GameGlobals.camera.update(0);
		}
	}

	/**
	 * Builds every scene object once, in dependency order, then calls resetScene to place them.
	 */
	@Override
	public void restoreState(Bundle savedState, Context context) {
		super.restoreState(savedState, context);	
		
		GameGlobals.camera.setFieldOfView(25.940182f);
		GameGlobals.camera.setFrustumScale(-1, 1, 1, -1);
		
		boolean perspective = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE).getBoolean("pref_hdgraphics", true);
		GameGlobals.setPerspective(perspective);
		
		for (int i = 0; i < particles.length; i++) {
			SmokeEmitter drawable = new SmokeEmitter();
			particles[i] = drawable;
			addEntity(drawable);
		}
		// The walkers are given the smoke emitters as targets, so the emitters are created first.
		WalkerEnemy.setTargets(particles);
				
		// Five landmark badges, each tied to its find achievement, placed 700 apart from x 800 to
		// x 3600.
		AtlasDrawable drawable = new AchievementBadge(Achievement.FIND_MOTHERSHIP);
		drawable.setRegion(GameGlobals.sprites.getSpriteSet("mothership_filled"));
		drawable.scale.set(0.015000001f, 0, 0);
		drawable.position.set(800, 0, 0);
		drawable.updateScale();
		addEntity(drawable);
		
		drawable = new AchievementBadge(Achievement.FIND_DARKTOWER);
		drawable.setRegion(GameGlobals.sprites.getSpriteSet("dark_tower_filled"));
		drawable.scale.set(0.015000001f, 0, 0);
		drawable.position.set(1500, 0, 0);
		drawable.updateScale();
		addEntity(drawable);
		
		drawable = new AchievementBadge(Achievement.FIND_VOLCANO);
		drawable.setRegion(GameGlobals.sprites.getSpriteSet("volcano_base"));
		drawable.scale.set(0.015000001f, 0, 0);
		drawable.position.set(2200, 0, 0);
		drawable.updateScale();
		addEntity(drawable);
		
		drawable = new AchievementBadge(Achievement.FIND_FORTRESS);
		drawable.setRegion(GameGlobals.sprites.getSpriteSet("drill_fortress"));
		drawable.scale.set(0.015000001f, 0, 0);
		drawable.position.set(2900, 0, 0);
		drawable.updateScale();
		addEntity(drawable);
		
		drawable = new AchievementBadge(Achievement.FIND_DOMECITY);
		drawable.setRegion(GameGlobals.sprites.getSpriteSet("dome_city"));
		drawable.scale.set(0.015000001f, 0, 0);
		drawable.position.set(3600, 0, 0);
		drawable.updateScale();
		addEntity(drawable);
		
		addEntity(firstWalker);
		addEntity(secondWalker);
		secondWalker.scale.x *= 1.01f;
		
		MeshPair region = GameGlobals.sprites.getSpriteSet("background_trimmed");
		// One tile more than fits the screen: viewWidth 480, width 200 gives ceil(2.4)+1 = 4 tiles.
		// Each tile gets the full span, width times count.
		backgroundTiles = new ShakeController[(int)Math.ceil(GameGlobals.viewWidth / region.width) + 1];
		for (int i = 0; i < backgroundTiles.length; i++) {
			ShakeController background = new ShakeController(region.width * backgroundTiles.length);
			background.setRegion(region);
			background.scale.set(.15f, .25f, 0);
			background.position.set(region.width * i, 66, 0);
			background.updateScale();
			addEntity(background);
			backgroundTiles[i] = background;			
		}
		
		region = GameGlobals.sprites.getSpriteSet("bgQuad");
		// The flat backdrop quad is created only if no sprite set named bgQuad exists yet, so
		// later restores reuse it. It is ceil(viewWidth) wide and 88 high, with one tile material
		// for each value of the flag.
		if(region == null) {
			int height = 88;
			int width = (int)Math.ceil(GameGlobals.viewWidth);
			region = GameGlobals.sprites.addSpriteSet("bgQuad", width, height, .5f, .5f, .5f, .5f);
			region.setMaterial(false, 
					GameGlobals.materials.getOrCreate("tiles"));
			region.setMaterial(true, 
					GameGlobals.materials.getOrCreate("tiles_hd"));
		}
		
		AtlasDrawable background = new AtlasDrawable();
		background.setRegion(region);		
		background.position.set(-region.width * .5f, 114, 0);
		background.scale.set(0, .25f, 0);
		// Uses the first background tile's depth, so the quad sits in that layer.
		background.position.z = backgroundTiles[0].position.z;
		addEntity(background);
		
		MeshPair midgroundRegion1 = GameGlobals.sprites.getSpriteSet("midground1_trimmed");
		MeshPair midgroundRegion2 = GameGlobals.sprites.getSpriteSet("midground2_trimmed");
		// Midground tiles alternate between two regions by index parity, but their spacing and
		// wrap span both use the first region's width.
		midgroundTiles = new ShakeController[(int)Math.ceil(GameGlobals.viewWidth / midgroundRegion1.width) + 1];
		for (int i = 0; i < midgroundTiles.length; i++) {
			ShakeController midground = new ShakeController(midgroundRegion1.width * midgroundTiles.length);
			midground.setRegion(i % 2 == 0 ? midgroundRegion1 : midgroundRegion2);
			midground.scale.set(.4f, .5f, 0);
			midground.position.set(midgroundRegion1.width * i, 112, 0);
			midground.updateScale();
			addEntity(midground);
			midgroundTiles[i] = midground;
		}
		
		region = GameGlobals.sprites.getSpriteSet("mgQuad");
		// Same create-once rule as bgQuad, here 223 high.
		if(region == null){
			int height = 223;
			int width = (int)Math.ceil(GameGlobals.viewWidth);
			region = GameGlobals.sprites.addSpriteSet("mgQuad", width, height, .475f, .375f, .475f, .375f);
			region.setMaterial(false, 
					GameGlobals.materials.getOrCreate("tiles"));
			region.setMaterial(true, 
					GameGlobals.materials.getOrCreate("tiles_hd"));
		}
		
		AtlasDrawable midground = new AtlasDrawable();
		midground.setRegion(region);		
		midground.position.set(-region.width * .5f, 209, 0);
		midground.scale.set(0, .5f, 0);
		midground.position.z = midgroundTiles[0].position.z;
		addEntity(midground);
		
		// The jet's depth is halfway between 0 and the midground's z.
		flyby.position.z = midground.position.z / 2f;
		addEntity(flyby);
		
		addEntity(leftShards);
		addEntity(rightShards);
		
		// Segments take the shard pools, so they must exist first.
		for (int i = 0; i < segments.length; i++) {
			Building b = new Building(leftShards, rightShards, activity);
			segments[i] = b;
			addEntity(b);			
		}
		
		region = GameGlobals.sprites.getSpriteSet("girder_tall");
		girder.setRegion(region);
		girder.scale.set(3f, 0, 0);
		girder.position.set(3000, 0, 0);
		addEntity(girder);
		
		region = GameGlobals.sprites.getSpriteSet("bar");
		bar.setRegion(region);
		bar.scale.set(4f, 0, 0);
		bar.position.set(3000, 0, 0);
		addEntity(bar);
		
		// Created last, just before resetScene, which positions it.
		camera = new AtlasDrawable();
		camera.size.set(1, 1, 0);
		GameGlobals.camera.setTarget(camera);
		GameGlobals.camera.setClipRange(130, 46500f);
		GameGlobals.logEvent("StartFrom/Main");
		
		resetScene();
	}
	
	@Override
	protected void render(RenderQueue queue) {		
		queue.addCommandWithKey((byte) 3, Color.argb(255, 176, 176, 190)); //Clear colour
		queue.addCommandWithKey((byte) 4, 1);
		// The value combines the GLES color and depth buffer bits.
		queue.addCommandWithKey((byte) 2, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		queue.addCommandWithKey((byte) 5, 0);
		
		for (int i = 0; i < entities.size(); i++) {
			Body b = (Body)entities.get(i);
			b.render(queue);
		}
		
		// Unless paused, each runner is stepped by the stored timeStep and resolved horizontally
		// against every segment's platforms; it is drawn either way.
		for (int i = 0; i < GameState.runnerCount; i++) {
			RunnerPlayer player = GameState.runners[i];
			if(!gamePaused) {
				player.update(timeStep);				
				
				for (int j = 0; j < segments.length; j++) {
					Building segment = segments[j];
					Collision.resolveHorizontalAll(player, segment.getPlatforms());					
				}					
			}	
			player.render(queue);	
		}				
		
		GameState.hero.throttleLeader();
		// Once all runners are flagged, the activity is told a single time and given the segments.
		boolean completed = GameState.allFlagged();
		if(completed && !completionNotified) {			
			completionNotified = true;
			activity.onPlayerDied(segments);
		}
		
		// The HUD is drawn on a new layer only while play is unpaused and unfinished.
		if(!gamePaused && !completed) {
			queue.advanceLayer();
			overlay.render(queue);	
		}
	}

	/**
	 * Paused frames skip the simulation in update and the runner stepping in render, but the scene
	 * is still drawn.
	 */
	public void setPaused(boolean paused) {
		gamePaused = paused;		
	}

}
