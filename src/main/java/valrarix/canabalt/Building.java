package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderQueue;
import java.util.ArrayList;

/**
 * A recycled stretch of rooftop. Once it scrolls behind the camera it lays itself out again after
 * previousSection. The static counters below are shared by every instance, so generation order
 * matters.
 */
public class Building extends Body {
	
	//section counter and the next scheduled special section, shared by all buildings
	private static int sectionIndex;
	private static int nextSpecialIndex;	
	
	//will this building collapse, open a window, or etc.
	private static SegmentType nextSpecialType;
	
	//special types picked at random when the mode has no fixed one
	private final static SegmentType[] obstacleTypes = {
		SegmentType.HALLWAY, 
		SegmentType.COLLAPSE,
		SegmentType.BOMB,
		SegmentType.CRANE,
		SegmentType.BILLBOARD,
		SegmentType.LEG,
		SegmentType.IBEAM
	};
	
	/**
	 * The hero's x speed is divided by this when sizing gaps.
	 */
	private static float referenceSpeed = 20.0f;
	/**
	 * Heights reach down to this y, since size.y = groundHeight - position.y. A larger y therefore
	 * means a lower roof.
	 */
	private static float groundHeight = 480.0f;
	
	boolean triggered;
	
	private int obstacleCount;
	
	private Building previousSection;
	private Building nextSection;
	
	private SegmentType type;
	
	//list of custom drawables for this building
	private final ArrayList children = new ArrayList(10);
	
	//index this building was generated with
	private int sectionNumber = 0;
	
	//this is a full building piece, but with a flat top
	private final BuildingLevel roofPiece = new BuildingLevel();
	
	private final BillboardLayer billboard = new BillboardLayer();
	
	private final CraneScene craneObstacle = new CraneScene();

	private final HallwaySection hallwayObstacle = new HallwaySection();

	private final IBeamSection ibeamObstacle = new IBeamSection();
	
	private final Body leftPlatform = new Body();
	private final Body rightPlatform = new Body();
	
	//stack of all current platforms for the current section
	private final Body[] platforms = { leftPlatform, rightPlatform };
	
	private final DoveFlock doves = new DoveFlock();
	
	private final GibPool debris = new GibPool(40);
	
	//how do we make corners collapse
	private final CameraDirector collapseEffect = new CameraDirector(doves, debris);
	
	//bomb management
	private final Bomb bombEffect = new Bomb(this, debris);
	
	private final GiantLeg legEffect = new GiantLeg(this, debris);
	
	private final BeamCollapse ibeamEffect = new BeamCollapse();
	
	/**
	 * Fixed when the building is constructed, and it sizes the obstacles pool once. The first
	 * hallway adds two obstacles, so this must stay at 2 or more.
	 */
	private final int maxObstacles = (GameMode.OBSTACLES == GameState.mode)? 6 : 3;

	private final ObstacleRunner[] obstacles = new ObstacleRunner[maxObstacles];

	private final HallWindow leftSide;
	private final HallWindow rightSide;
	
	//notified when this building resets
	private final ResetListener listener;
	
	/**
	 * Every obstacle runner is created here, so generateSection only reuses them.
	 */
	public Building(GlassShardPool left, GlassShardPool right, ResetListener onReset) {
		
		for (int i = 0; i < obstacles.length; ++i) {
			obstacles[i] = new ObstacleRunner();
		}
		
		leftPlatform.fixed = true;
		leftPlatform.needsSync = true;
		rightPlatform.fixed = true;
		rightPlatform.needsSync = true;
		
		leftSide = new HallWindow(left);
		rightSide = new HallWindow(right);		
		
		this.listener = onReset;
	}
	
	//resets the section counter and schedules the first special section
	public static void resetSections() {
		// Must run before the first generateSection so that section 0 gets the fixed first-floor
		// layout.
		sectionIndex = 0;
		if (GameMode.WINDOWS == GameState.mode) {
			nextSpecialIndex = RandomUtil.randomInt(1, 3);
			nextSpecialType = SegmentType.HALLWAY;
		} else if (GameMode.LEGS == GameState.mode) {
			nextSpecialIndex = RandomUtil.randomInt(2, 4);
			nextSpecialType = SegmentType.LEG;
		} else {
			if (GameMode.COLLAPSE == GameState.mode)
				nextSpecialIndex = RandomUtil.randomInt(2, 4);
			else nextSpecialIndex = RandomUtil.randomInt(3, 6);
			nextSpecialType = SegmentType.COLLAPSE;
		}
	}
	
	private void addObstacle(float x, float y, boolean onRoof) {
		
		// Does nothing in PURE mode or while any flag is set. Callers still loop maxObstacles
		// times.
		if (GameMode.PURE == GameState.mode || GameState.anyFlagged()) return;
		
		// obstacleCount is reset only by generateSection, so each section can hold at most
		// maxObstacles obstacles.
		if (maxObstacles == obstacleCount) {
			throw new RuntimeException("Obstacle overflow?!");
		}
		
		final ObstacleRunner r = obstacles[obstacleCount++];
		r.position.set(x, y, 0);
		r.reset(onRoof);

		this.children.add(r);
	}
	
	//positions and sizes this section relative to the previous one
	private void layoutSection(final Building prev) {
	
		//first floor, special case
		if (sectionIndex == 0) {
			// The type is forced to HALLWAY after generateSection chose one, and no fix-up changes
			// a hallway. The first section is always a hallway.
			this.position.set(-64, 80, 0);
			this.size.set(960, groundHeight - 80, 0);
			this.type = SegmentType.HALLWAY;
			
		} else if (1 == sectionIndex) {
			// Gap of 10 blocks (160), roof at y 256, width 42 blocks (672).
			this.position.set(
					prev.position.x + prev.size.x + 10 * 16,
					16 * 16,
					0	
			);
			this.size.set(42 * 16, groundHeight - 16 * 16, 0);
		
		//generate
		} else if (sectionIndex > 1) {
						
			// t sizes both the gap and the drop. A wide gap (large t) gets a small drop (1 - t).
			final float t = RandomUtil.randomFloat(0.0f, 1.0f);
			
			//gap range in blocks, scaled by the hero's speed
			float limitBlocks = Math.max(4, (GameState.hero.velocity.x * .75f) / referenceSpeed * .75f);
			float minBlocks = Math.max(4, limitBlocks * 0.4f);
			
			int gapBlocks = (int)(((limitBlocks - minBlocks) * t) + minBlocks);
			// A wider gap leaves a narrower building.
			int widthFloor = 32 - gapBlocks;
			
			// Below 80% of top speed the width floor is 15 blocks. Otherwise it is 6.
			if (widthFloor < 15 && GameState.hero.velocity.x < GameState.hero.maxVelocity.x * .8f) {
				widthFloor = 15;
			} else if (widthFloor < 6) widthFloor = 6;
			
			int extra = widthFloor * 2;
			
			//never narrower than widthFloor
			int width = RandomUtil.randomInt(0, extra) + widthFloor;
					
			if (GameMode.LEGS == GameState.mode && SegmentType.LEG == this.type) {
				// Capped at 28 blocks (448), so the LEG fix-up in generateSection, which demotes
				// anything over 448, keeps it.
				if (width > 28) {
					width = RandomUtil.randomInt(20,28);
				}
			}
			
			//always an even width
			if ((width % 2) > 0) ++width;
			
			// Drop in blocks, for example maxJumpTime 0.35 gives 6.
			float drop = GameState.hero.maxJumpTime;
			drop *= 6.f;
			drop /= 0.35f;
			
			// Leaves at least 2 blocks plus the hallway depth below the previous roof.
			// hallwayDepth is 0 unless this section is a hallway.
			final float maxDrop = Math.min((prev.position.y / 16.0f) - 2 - hallwayDepth(), drop);

			// Only a positive limit is rounded up. Zero or negative is kept as it is.
			drop = (maxDrop > 0) ? (float)Math.ceil(maxDrop * (1 - t)) : maxDrop;
			
			float floorsAbove = prev.size.y / 16.0f;
			floorsAbove -= 4;
			
			// A random share of the room left, in blocks. A positive value lowers the roof.
			int rise = (int)((Math.min(10, floorsAbove) - drop) * RandomUtil.randomFloat(0.0f, 1.0f));
			
			if (SegmentType.HALLWAY == type && gapBlocks < 10) rise /= 2;
			
			// Zero becomes one block higher, so two neighbouring roofs never share a height.
			if (rise == 0) {
				rise = -1;
			}
					
			this.position.x = prev.position.x + prev.size.x + (gapBlocks * 16);
			this.position.y = prev.position.y + (rise * 16);
			
			this.size.x = width * 16;
			this.size.y = groundHeight - position.y;
			
			if (GameMode.BOMBS == GameState.mode) {
				
				//always just enough to jump the gap
				
				final int minWidth = Math.min((int)(GameState.hero.velocity.x * 1.5f) + 1, extra);
				final int minWidthClamped = (minWidth % 2 > 0)? minWidth + 1: minWidth;
				
				this.size.x = Math.max(this.size.x, minWidthClamped * 16);
			} else if (GameMode.COLLAPSE == GameState.mode && SegmentType.COLLAPSE == type) {
				
				//keep collapsing buildings from getting too wide for their height
				final float ratio = GameState.hero.velocity.x * .015f;
				
				if (this.size.x / this.size.y > ratio) {					
					int w = (int) (ratio * this.size.y / 16.0f);
					if (w%2 > 0) ++w;	
					
					//only narrow down to the minimum width
					if (w >= widthFloor) {
						this.size.x = w * 16;
					}
				}				
			}
		}
	}
	
	/**
	 * platforms[0] is put back here after explode() cleared it. platforms[1] comes back only for
	 * hallways.
	 */
	private void clearChildren() {
		
		leftPlatform.velocity.set(0);
		leftPlatform.targetVelocity.set(0);
		
		platforms[0] = leftPlatform;
		platforms[1] = null;
		
		roofPiece.simulated = false;
		leftPlatform.simulated = false;
		
		children.clear();
	}
	
	/**
	 * Hallway depth in blocks, based on hero speed. For example, speed 500 gives 6. Reads type, so
	 * type must be set first. Returns 0 for anything else.
	 */
	private int hallwayDepth() {
		
		if (SegmentType.HALLWAY != type) return 0;
		
		final float speed = GameState.hero.velocity.x;
		
		final int width;
		
		if (speed > 640) {
			width = 7;
		} else if (speed > 480) {
			width = 6;
		} else if (speed > 320) {
			width = 5;
		} else width = (sectionIndex > 0) ? 4 : 3;
		return width;
	}
	
	/**
	 * Called by the previous section when a runner first lands on it.
	 */
	private void playEffectSound() {
		
		if (SegmentType.BOMB == type) {
			bombEffect.playLaunchSound();
		} else if (SegmentType.LEG == type) {
			legEffect.playStompSound();
		}
	}
	
	@Override
	public void render(RenderQueue q) {
		
		// Leg and bomb debris are queued even when this section is not collidable.
		if (SegmentType.LEG == type) {
			legEffect.render(q);
		} else if (SegmentType.BOMB == type) {
			debris.render(q);
		}
		
		if (!collidable) return;
		
		// Nothing further is queued while the section is still ahead of the camera's leading edge.
		float dist = GameGlobals.camera.rightPlaneDistance(pivotLocal);
		if (dist < 0) {
			return;				
		}			
		
		if (SegmentType.BOMB == type) {
			bombEffect.render(q);
			debris.render(q);
		} else if (SegmentType.COLLAPSE == type) {
			debris.render(q);
		}
		
		for (int i = 0; i < children.size(); ++i) ((Body)children.get(i)).render(q);
	}
	
	//links this building to its neighbours and builds its first section
	public void activate(Building prev, Building next) {
		
		this.previousSection = prev;
		this.nextSection = next;
		
		generateSection();
	}
	
	public SegmentType getType() {
		return type;
	}
	
	@Override
	public void update(float dt) {
		
		// pivotWorld is the far bottom corner. Regeneration waits until the hero is past it and it
		// is behind the trailing edge.
		if (GameState.hero.position.x > this.pivotWorld.x) {
			
			float dist = GameGlobals.camera.leftPlaneDistance(pivotWorld);
			
			if (dist < 0) {
				
				//scrolled out of view, regenerate further ahead
				generateSection();
				
				return;
			}
		} else {
			
			//not in view yet
			float dist = GameGlobals.camera.rightPlaneDistance(pivotLocal);
			if (dist < 0) {
				return;				
			}
		}
		
		int runner = 0;
		
		while (runner < GameState.runnerCount) {
			final RunnerPlayer r = GameState.runners[runner++];
			
			if (r.position.x > this.position.x && r.position.x < (this.position.x + this.size.x)) {
								
				r.onSurfaceChanged(this);
				
				// Only the first runner to land arms the next section's effects. generateSection
				// clears triggered.
				if (!triggered) {
					triggered = true;
					nextSection.playEffectSound();
					
					if (SegmentType.HALLWAY == this.type && sectionNumber > 3) {
						Achievement.ENTERHALLWAY.unlock();
					}
				}
			}
		}		
				
		//update game logic under this section, not everything has a dynamic effect
		if (SegmentType.COLLAPSE == type) {
			collapseEffect.update(dt);
		} else if (SegmentType.BOMB == type) {
			bombEffect.update(dt);
		} else if (SegmentType.LEG == type) {
			legEffect.update(dt);
		} else if (SegmentType.IBEAM == type) {
			ibeamEffect.collapse();
		}
		
		for (int p = 0; p < platforms.length; ++p) {
			
			Body b = platforms[p];
			if (b != null) {
				b.update(dt);
			}				
		}
			
		int i = 0;
		while (i < children.size()) {
			((Body)children.get(i)).update(dt);
			++i;
		}		
	}
	
	public Body[] getPlatforms() {
		return platforms;
	}

	public int getSectionNumber() {
		return sectionNumber;
	}
	
	/**
	 * Fires a burst of debris from the section's centre, notifies the listener, then
	 * drops the roof platform until clearChildren restores it.
	 */
	public void explode() {
				
		collidable = false;
		
		debris.setSpin((float)Math.toRadians(-720), (float)Math.toRadians(720));
		debris.setSpawnMin(0, -200, 0);
		debris.setSpawnMax(0, 100, 0);
		debris.setGravity(150.0f);
		
		debris.position.x = this.position.x + this.size.x / 2; 
		debris.position.y = -320;
		
		debris.size.x = GameGlobals.viewWidth;
		debris.size.y = 320;
		debris.size.z = this.size.z;
		
		debris.clear();
		debris.start(true, 0);
		
		listener.onReset();
		
		platforms[0] = null;
	}
	
	private void generateSection() {			
		
		clearChildren();
		obstacleCount = 0;
		triggered = false;
		
		// Plain roof unless this index is the scheduled special one.
		type = SegmentType.ROOF;
		if (sectionIndex == nextSpecialIndex) {
				
			type = nextSpecialType;		
			
			if (GameMode.WINDOWS == GameState.mode) {
				nextSpecialIndex += RandomUtil.randomInt(1, 3);
				nextSpecialType = SegmentType.HALLWAY;
			} else if (GameMode.LEGS == GameState.mode) {
				nextSpecialIndex += RandomUtil.randomInt(2, 4);
				nextSpecialType = SegmentType.LEG;
			} else {
				// The next special type is drawn now. If a fix-up demotes this section, the next
				// section gets that new type, not this one.
				nextSpecialIndex += RandomUtil.randomInt(3, 8);
				
				// obstacleTypes.length as the upper bound needs randomInt to exclude it.
				nextSpecialType = obstacleTypes[RandomUtil.randomInt(0, obstacleTypes.length)];
				
			}
		}
		
		if (GameMode.BOMBS == GameState.mode) {
			if (SegmentType.ROOF == type) {
				// 90% of plain roofs become bombs.
				if (RandomUtil.randomFloat(0, 1f) < 0.9f) {
					type = SegmentType.BOMB;
				}
			}
		} else if (GameMode.COLLAPSE == GameState.mode) {
			if (SegmentType.ROOF == type) {
				if (RandomUtil.randomFloat(0, 1f) < 0.9f) {
					type = SegmentType.COLLAPSE;
				}
			}
		} else if (GameMode.INVISIBLE == GameState.mode) {
			
			type = SegmentType.ROOF;
			
		} else if (GameMode.PURE == GameState.mode) {
			//special objects are swapped for harmless ones
			if ((SegmentType.HALLWAY == type) || (SegmentType.COLLAPSE == type)) {
				type = SegmentType.BILLBOARD;
			} else if ((SegmentType.BOMB == type) || (SegmentType.LEG == type)) {
				type = SegmentType.CRANE;
			}			
		}
				
		layoutSection(previousSection);
		
		//hallway depth in blocks, reused as the billboard height
		int width = hallwayDepth();
		
		//now fix up any weirdness
		if (SegmentType.COLLAPSE == type && this.size.x / this.size.y > GameState.hero.velocity.x * .015f) {
			type = SegmentType.ROOF;
			nextSpecialIndex = sectionIndex + 1;
		} else if (SegmentType.BOMB == type && this.size.x < GameState.hero.velocity.x * 1.5f) {
			type = SegmentType.ROOF;
			nextSpecialIndex = sectionIndex + 1;
		} else if (SegmentType.CRANE == type && (this.size.y < 32 || this.size.x < 384)) {
			type = SegmentType.ROOF;
			nextSpecialIndex = sectionIndex + 1;
		} else if (SegmentType.LEG == type && this.size.x > 448) {
			type = SegmentType.ROOF;
			nextSpecialIndex = sectionIndex + 1;
		}
		
		if (SegmentType.LEG == type) {
			// Platform 140 wide, centred on the section, with its top 3 units below the previous
			// roof.
			leftPlatform.position.set(this.position.x + (this.size.x - 140) / 2.0f, previousSection.position.y + 3/*overlap*/, 0);
			leftPlatform.size.set(140, groundHeight, 0);
		} else if (SegmentType.CRANE == type || SegmentType.BILLBOARD == type || SegmentType.IBEAM == type) {
			
			//round the width up to a multiple of 32
			size.x = (float)Math.ceil((size.x / 32.0f)) * 16.0f * 2.0f;
			
			if (SegmentType.BILLBOARD == type) {				
				// Billboard height between 96 and 224. A wider building is shifted right by at most
				// 64 and cut to twice that.
				width = RandomUtil.randomInt(3, 8) * 16 * 2;
				float widthWorld = width * 2;
				
				if (size.x > widthWorld) {
					position.x += Math.min(size.x - widthWorld, 64);
					
					size.x = width * 2;
				}
			} else if (SegmentType.IBEAM == type) {
				
				size.x += 16;
				
				// Roofs above y 416 drop 64. Those from 416 to below 448 drop 32.
				if (position.y < 416) {
					position.y += 64;
				} else if (position.y < 448) {
					position.y += 32;
				}
			}
			
			leftPlatform.position.set(position);
			// A 32-tall strip, 10 wider than the section.
			leftPlatform.size.set(size.x + 10, 32, 0);
		} else {
			leftPlatform.position.set(position);
			leftPlatform.size.set(size.x + 10, size.y + 32, 0);
		}
		
		//what we chose as the actual floor
		TileRenderer segment;
		
		if (SegmentType.CRANE == type) {
			craneObstacle.setup(position.x, position.y, size.x, size.y);
			children.add(craneObstacle);
			segment = craneObstacle;
		} else if (SegmentType.BILLBOARD == type) {
			billboard.setup(position.x, position.y, size.x, size.y, width);
			children.add(billboard);
			segment = billboard;
		} else if (SegmentType.HALLWAY == type) {
			hallwayObstacle.setup(position.x, position.y, size.x, size.y, width/*in blocks*/ * 16);
			children.add(hallwayObstacle);
			segment = hallwayObstacle;		
		} else if (SegmentType.IBEAM == type) {
			ibeamObstacle.place(position.x, position.y, size.x, size.y);
			children.add(ibeamObstacle);
			segment = ibeamObstacle;
		} else {
			//concrete roof
			roofPiece.setup(position.x, position.y, size.x, size.y, type);
			children.add(roofPiece);
			segment = roofPiece;
		}
		
		//how likely will we try to do this?
		float chance = (GameMode.INVISIBLE == GameState.mode) ? 2 : 0.35f;
		
		if (SegmentType.HALLWAY != type	&& SegmentType.IBEAM != type && RandomUtil.randomFloat(0.0f, 1.0f) < chance) {			
						
			doves.respawn(this.position, this.size, (SegmentType.BILLBOARD == type)? width: 0.0f);
			this.children.add(doves);	
		}
		
		if (SegmentType.BOMB == type) {
			bombEffect.launch(this.position.x + this.size.x / 2, this.position.y);
		} else if (SegmentType.LEG == type) {
			legEffect.reset(this.position.x + this.size.x / 2, previousSection.position.y);
		} else if (SegmentType.COLLAPSE == type) {
			collapseEffect.begin(roofPiece, leftPlatform);
		} else if (SegmentType.IBEAM == type) {
			ibeamEffect.setup(ibeamObstacle, leftPlatform);
		} else if (SegmentType.ROOF == type && sectionIndex > 1 && GameMode.INVISIBLE != GameState.mode) {
			
			// Chance per obstacle slot: 15%, 7.5% in LEGS, 65% in OBSTACLES.
			chance = 0.15f;
			
			if (GameMode.LEGS == GameState.mode) {
				chance *= .5f;
			} else if (GameMode.OBSTACLES == GameState.mode) {
				chance = 0.65f;
			}
			
			for (int i = 0; i < maxObstacles; ++i) {				
				if (RandomUtil.randomFloat(0.0f, 1.0f) < chance) {
					float t = RandomUtil.randomFloat(0.0f, 1.0f);
					// Obstacles land between 1/8 and 5/8 of the width.
					addObstacle(t * (size.x / 2.0f) + (this.position.x + size.x / 8), this.position.y, true);
				}
			}
		}
		
		if (SegmentType.HALLWAY == type) {
			
			final int innerWidth = width * 16;
			final float fakeHeight = 8 * 16;
				
			// A ceiling reaching from y -128 down to innerWidth above the floor.
			rightPlatform.position.set(this.position.x, -fakeHeight, 0);
			rightPlatform.size.set(this.size.x, (this.position.y - innerWidth)+fakeHeight, 0);
			
			platforms[1] = rightPlatform;
			
			leftSide.position.set(this.position.x, this.position.y - innerWidth, 0);
			leftSide.activate(innerWidth);
			children.add(leftSide);
			
			rightSide.position.set(this.position.x + this.size.x - HallWindow.edgeInset, this.position.y - innerWidth, 0);
			rightSide.activate(innerWidth);
			children.add(rightSide);
			
			//first section gets two fixed obstacles
			if (sectionIndex == 0) {
				
				if (GameMode.LEGS != GameState.mode) {
					// Placed at x 512 and 768.
					addObstacle(32 * 16, this.position.y, false);
					addObstacle(48 * 16, this.position.y, false);			
				}
			} else for (int i = 0; i < maxObstacles; ++i) {	
				// 35% in WINDOWS, otherwise 65%.
				chance = (GameMode.WINDOWS == GameState.mode) ? 0.35f : 0.65f;
				
				if (RandomUtil.randomFloat(0.0f, 1.0f) < chance) {
					float t = RandomUtil.randomFloat(0.0f, 1.0f);
					addObstacle(t * (size.x / 2) + (this.position.x + this.size.x / 8), this.position.y, false);
				}
			}
		} 
		
		if (SegmentType.COLLAPSE == type) {			
			//top half
			float h = Math.min(this.size.x / 2.0f, this.size.y - 16);
			this.size.y -= h;
			position.y += h;
		}
		
		//order matters
		pivotLocal.set(position);
		pivotLocal.z += segment.size.z;
		
		pivotWorld.set(position);
		
		if (roofPiece == segment) {
			// A roof measures to its drawn right edge, not to size.x.
			pivotWorld.add(roofPiece.getRightEdge(), roofPiece.size.y, roofPiece.size.z);	
		} else {
			pivotWorld.add(segment.size);
		}		
		
		collidable = true;
		// Stores the index this section was built with, before the shared counter advances.
		this.sectionNumber = sectionIndex;
		++sectionIndex;
	}
}
