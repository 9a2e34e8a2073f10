/*
 * Builds one building segment and its roof props. setup clamps the segment vertically to 0..480,
 * picks wall, window and roof variants, then calls pickSeed and rebuild. rebuild fills tile
 * buffers with walls, a window and cement grid, a floor or roof strip and background quads. For
 * roofed segments it hands off to one of three roof builders, which place sprites from a fixed
 * pool of 40 and may add a strip of edge quads. render draws the tiles and then the live sprites,
 * and update shifts those sprites when the segment's y grows.
 */
package valrarix.canabalt;

import valrarix._engine20.Vector4;
import valrarix._engine20.Vector3;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.Primitives;
import valrarix.canabalt.engine.RenderQueue;

/**
 * ROOF, COLLAPSE, BOMB and LEG segments get a decorated roof. HALLWAY gets a floor strip instead
 * and is the one type still drawn in invisible mode.
 */
public class BuildingLevel
extends TileRenderer
{
	/**
	 * Atlas region for the strip of quads along the roof edge, used without HD graphics.
	 */
	private static final Vector4 roofEdgeUv = new Vector4(0.3203125f, 0.70898437f, 0.3828125f, 0.74609375f);
	/**
	 * Atlas region for the same strip, used with HD graphics.
	 */
	private static final Vector4 roofEdgeUvHd = new Vector4(0.74218750f, 0.74804687f, 0.8671875f, 0.82617187f);
	
	/**
	 * Set only for roofed segments, by a coin flip in setup. When set, rebuild adds ladder rungs
	 * and getRightEdge grows by the ladder width.
	 */
	private boolean hasEscape;
	/**
	 * Read by rebuild only for roofed segments. Other segments leave it as it was.
	 */
	private RoofShape roofShape;
	/**
	 * One index into all four plain and cracked wall arrays, so a cracked wall keeps the same
	 * style.
	 */
	protected int wallVariant;
	protected int windowVariant;
	/**
	 * Count of inner columns between the two wall edges, set by rebuild: width 320 gives 320/16/2
	 * - 1 = 9.
	 */
	protected int columnCount;
	/**
	 * Defaults to ROOF, and setup overwrites it before any rebuild.
	 */
	protected SegmentType segmentType;
	/**
	 * setup moves x and y with the building, while z stays 32. That z is added to every sprite's
	 * depth and is the base depth of block and slope geometry.
	 */
	private final Vector3 roofOrigin;
	/**
	 * Reused on each rebuild; only the first spriteCount entries are live.
	 */
	private AtlasDrawable[] spritePool;
	/**
	 * Reset to zero only in spawnDecorations, and capped at 40 by addSprite.
	 */
	private int spriteCount;
	
	protected final MeshPair[] wallLeft;
	protected final MeshPair[] wallMiddle;
	protected final MeshPair[] wallRight;
	/**
	 * Used instead of the plain wall sets only when the segment is COLLAPSE.
	 */
	private final MeshPair[] wallLeftCracked;
	private final MeshPair[] wallMiddleCracked;
	private final MeshPair[] wallRightCracked;
	
	/**
	 * Two floor variants, used only for HALLWAY segments.
	 */
	private final MeshPair[] floorLeft;
	private final MeshPair[] floorMiddle;
	private final MeshPair[] floorRight;
	
	/**
	 * Six roof variants, where index 4 holds the roof6 sets and index 5 the roof5 sets. The
	 * cracked arrays keep the same order, so one variant index picks matching left, middle and
	 * right pieces.
	 */
	private final MeshPair[] roofLeft;
	private final MeshPair[] roofMiddle;
	private final MeshPair[] roofRight;
	private final MeshPair[] roofLeftCracked;
	private final MeshPair[] roofMiddleCracked;
	private final MeshPair[] roofRightCracked;
	
	/**
	 * Alternates with the cement rows in rebuild.
	 */
	protected final MeshPair[] windows;
	
	private final MeshPair acUnit;
	private final MeshPair skylight;
	private final MeshPair accessHatch;
	private final MeshPair reservoir;
	private final MeshPair escapeLadder;
	private final MeshPair antennaOne;
	private final MeshPair antennaTwo;
	private final MeshPair antennaThree;
	private final MeshPair antennaFour;
	private final MeshPair antennaFive;
	private final MeshPair antennaSix;
	private final MeshPair dishes;
	private final MeshPair pipeOne;
	private final MeshPair pipeTwo;
	
	public BuildingLevel()
	{
		super(1550);
		segmentType = SegmentType.ROOF;
		roofOrigin = new Vector3(0, 0, 32);
		spritePool = new AtlasDrawable[40];
		spriteCount = 0;

		wallLeft = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_left"),
				GameGlobals.sprites.getSpriteSet("wall2_left"),
				GameGlobals.sprites.getSpriteSet("wall3_left"),
				GameGlobals.sprites.getSpriteSet("wall4_left")
		};
		
		wallMiddle = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_middle"),
				GameGlobals.sprites.getSpriteSet("wall2_middle"),
				GameGlobals.sprites.getSpriteSet("wall3_middle"),
				GameGlobals.sprites.getSpriteSet("wall4_middle")
		};
		
		wallRight = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_right"),
				GameGlobals.sprites.getSpriteSet("wall2_right"),
				GameGlobals.sprites.getSpriteSet("wall3_right"),
				GameGlobals.sprites.getSpriteSet("wall4_right")
		};
		
		wallLeftCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_left_cracked"),
				GameGlobals.sprites.getSpriteSet("wall2_left_cracked"),
				GameGlobals.sprites.getSpriteSet("wall3_left_cracked"),
				GameGlobals.sprites.getSpriteSet("wall4_left_cracked")
		};
		
		wallMiddleCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("wall2_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("wall3_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("wall4_middle_cracked")
		};
		
		wallRightCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("wall1_right_cracked"),
				GameGlobals.sprites.getSpriteSet("wall2_right_cracked"),
				GameGlobals.sprites.getSpriteSet("wall3_right_cracked"),
				GameGlobals.sprites.getSpriteSet("wall4_right_cracked")
		};
		
		floorLeft = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("floor1_left"),
				GameGlobals.sprites.getSpriteSet("floor2_left")
		};
		
		floorMiddle = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("floor1_middle"),
				GameGlobals.sprites.getSpriteSet("floor2_middle")
		};
		
		floorRight = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("floor1_right"),
				GameGlobals.sprites.getSpriteSet("floor2_right")
		};
		
		roofLeft = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_left"),
				GameGlobals.sprites.getSpriteSet("roof2_left"),
				GameGlobals.sprites.getSpriteSet("roof3_left"),
				GameGlobals.sprites.getSpriteSet("roof4_left"),
				GameGlobals.sprites.getSpriteSet("roof6_left"),
				GameGlobals.sprites.getSpriteSet("roof5_left")
		};
		
		roofMiddle = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_middle"),
				GameGlobals.sprites.getSpriteSet("roof2_middle"),
				GameGlobals.sprites.getSpriteSet("roof3_middle"),
				GameGlobals.sprites.getSpriteSet("roof4_middle"),
				GameGlobals.sprites.getSpriteSet("roof6_middle"),
				GameGlobals.sprites.getSpriteSet("roof5_middle")
		};
		
		roofRight = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_right"),
				GameGlobals.sprites.getSpriteSet("roof2_right"),
				GameGlobals.sprites.getSpriteSet("roof3_right"),
				GameGlobals.sprites.getSpriteSet("roof4_right"),
				GameGlobals.sprites.getSpriteSet("roof6_right"),
				GameGlobals.sprites.getSpriteSet("roof5_right")
		};
		
		roofLeftCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_left_cracked"),
				GameGlobals.sprites.getSpriteSet("roof2_left_cracked"),
				GameGlobals.sprites.getSpriteSet("roof3_left_cracked"),
				GameGlobals.sprites.getSpriteSet("roof4_left_cracked"),
				GameGlobals.sprites.getSpriteSet("roof6_left_cracked"),
				GameGlobals.sprites.getSpriteSet("roof5_left_cracked")
		};
		
		roofMiddleCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("roof2_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("roof3_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("roof4_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("roof6_middle_cracked"),
				GameGlobals.sprites.getSpriteSet("roof5_middle_cracked")
		};
		
		roofRightCracked = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("roof1_right_cracked"),
				GameGlobals.sprites.getSpriteSet("roof2_right_cracked"),
				GameGlobals.sprites.getSpriteSet("roof3_right_cracked"),
				GameGlobals.sprites.getSpriteSet("roof4_right_cracked"),
				GameGlobals.sprites.getSpriteSet("roof6_right_cracked"),
				GameGlobals.sprites.getSpriteSet("roof5_right_cracked")
		};
		
		windows = new MeshPair[] {
				GameGlobals.sprites.getSpriteSet("window0"),
				GameGlobals.sprites.getSpriteSet("window1"),
				GameGlobals.sprites.getSpriteSet("window2"),
				GameGlobals.sprites.getSpriteSet("window3"),
		};
		
		acUnit = GameGlobals.sprites.getSpriteSet("ac_trimmed");
		skylight = GameGlobals.sprites.getSpriteSet("skylight");
		accessHatch = GameGlobals.sprites.getSpriteSet("access");
		reservoir = GameGlobals.sprites.getSpriteSet("reservoir_trimmed");
		escapeLadder = GameGlobals.sprites.getSpriteSet("escape");
		antennaOne = GameGlobals.sprites.getSpriteSet("antenna1_trimmed");
		antennaTwo = GameGlobals.sprites.getSpriteSet("antenna2_trimmed");
		antennaThree = GameGlobals.sprites.getSpriteSet("antenna3_trimmed");
		antennaFour = GameGlobals.sprites.getSpriteSet("antenna4_trimmed");
		antennaFive = GameGlobals.sprites.getSpriteSet("antenna5_trimmed");
		antennaSix = GameGlobals.sprites.getSpriteSet("antenna6_trimmed");
		dishes = GameGlobals.sprites.getSpriteSet("dishes_trimmed");
		pipeOne = GameGlobals.sprites.getSpriteSet("pipe1");
		pipeTwo = GameGlobals.sprites.getSpriteSet("pipe2");
		
		// Every pool entry is created here, so addSprite only reuses objects. The 40 must match
		// the cap in addSprite.
		for (int i = 0; i < 40; ++i)
			spritePool[i] = new AtlasDrawable();
	}
	
	/**
	 * Scatters roof props over a span of the given width, starting at absolute x and y. Sprites
	 * use absolute coordinates, while the edge strip subtracts position to get back to local ones.
	 * Each call restarts the sprite pool.
	 */
	private void spawnDecorations(float x, float y, float width)
	{
		// One AC slot per 40 units, each filled 30% of the time: width 320 gives 8 slots centred
		// at x+20, x+60, up to x+300.
		int segmentCount = (int)(width / 40);
		float baseZ = position.z;
		// Odd slots sit at the base depth and even slots 44 deeper.
		float roofZ = position.z + 64 - 20;
		spriteCount = 0;
		
		for (int s = 0; s < segmentCount; ++s)
		{
			float sectionX = 40 * s + 20 + x;
			float sectionY = y - 20;
			
			if (nextFloat(1.0f) < 0.3f)
				addSprite(acUnit, sectionX, sectionY, (s % 2 > 0) ? baseZ : roofZ);
		}
		
		// A coin flip chooses between pipes with optional antennae, or skylights, hatches and
		// reservoirs.
		if (nextBool())
		{
			// Width 320 gives (320-100)/120 = 1 pipeOne slot and (320-40)/80 = 3 pipeTwo slots,
			// each filled with a 35% chance.
			int pCount = (int)((width - 100) / 120);
			
			for (int i = 0; i < pCount; ++i)
			{
				if (nextFloat(1.0f) < 0.35f)
					addSprite(pipeOne, 20 + x + 120 * i, y - 20, position.z + 19);
			}
			
			pCount = (int)((width - 40) / 80);
			
			for (int i = 0; i < pCount; ++i)
			{
				if (nextFloat(1.0f) < 0.35f)
					addSprite(pipeTwo, 20 + x + 80 * i + 2, y - 40 + 5, position.z + 38);
			}
			
			// A second coin flip adds the antenna row. Each slot passing its 30% roll picks one of
			// 7 equally likely kinds, each with its own offset.
			if (nextBool())
			{
				float sectionZ = 32 + position.z;
				segmentCount = (int)((width - 32) / 40);
				
				for (int s = 0; s < segmentCount; ++s)
				{
					float sectionX = 20 + x + 40 * s;
					float sectionY = y - 160;
					
					if (nextFloat(1.0f) < 0.3f)
					{
						switch (nextInt(7))
						{
						case 0:
							addSprite(antennaOne, sectionX, sectionY, sectionZ);
							break;
						case 1:
							addSprite(antennaTwo, sectionX + 3, sectionY, sectionZ);
							break;
						case 2:
							addSprite(antennaThree, sectionX, sectionY, sectionZ);
							break;
						case 3:
							addSprite(antennaFour, sectionX, sectionY + 40, sectionZ);
							break;
						case 4:
							addSprite(antennaFive, sectionX + 12, sectionY + 40, sectionZ);
							break;
						case 5:
							addSprite(antennaSix, sectionX + 6, sectionY + 4, sectionZ);
							break;
						case 6:
							addSprite(dishes, sectionX + 1, sectionY, sectionZ);
							break;
						default:
							break;
						}
					}
				}
			}
		} else {
			// Width 320 gives 2 skylight slots 140 apart and one slot each for a hatch and a
			// reservoir. A width under 200 gets no hatch or reservoir.
			segmentCount = (int)(width / 140);
			
			for (int s = 0; s < segmentCount; ++s)
			{
				float sectionX = 20 + x + 140 * s;
				float sectionY = y - 20;
				
				if (nextBool())
					addSprite(skylight, sectionX, sectionY + 1, position.z + 16);
			}
			
			segmentCount = (int)(width / 200);
			
			for (int s = 0; s < segmentCount; ++s)
			{
				float sectionX = 20 + x + 200 * s;
				float sectionY = y - 30;
				
				if (nextFloat(1.0f) < 0.25f)
					addSprite(accessHatch, sectionX, sectionY, position.z + 32);
			}
			
			segmentCount = (int)(width / 200);
			float sectionZ = 32 + position.z;
			
			for (int s = 0; s < segmentCount; ++s)
			{
				if (nextBool())
				{
					float sectionX = 20 + x + 200 * s + 2;
					float sectionY = y - 120;
					addSprite(reservoir, sectionX, sectionY, sectionZ);
				}
			}
		}
		
		// 40% of the time a row of 32 by 19 quads goes into the transparent buffer at depth 64.
		// Width 320 gives 320/32 - 2 = 8 quads, and any width under 96 gives none.
		if (nextFloat(1.0f) < 0.4f)
		{
			segmentCount = (int)(width / 32) - 2;
			float centerX = 32 + (x - position.x);
			float centerY = y - position.y - 19;
			Vector4 uv = hd ? roofEdgeUvHd : roofEdgeUv;
			
			for (int s = 0; s < segmentCount; ++s)
			{
				Primitives.buildQuadFront(32, 19, uv.x, uv.y, uv.z, uv.w);
				Primitives.addQuad(transparentBuffer, centerX, centerY, 64);
				centerX += 32;
			}
		}
	}
	
	/**
	 * Takes the next pool slot, and drops the prop silently once all 40 are in use. Because
	 * roofOrigin.z is added, a z of 0 lands at depth 32.
	 */
	private void addSprite(MeshPair mesh, float x, float y, float z)
	{
		if (spriteCount >= 40) return;
		
		AtlasDrawable sprite = spritePool[spriteCount++];
		sprite.setRegion(mesh);
		sprite.position.set(x, y, roofOrigin.z + z);
	}
	
	private boolean isRoofed()
	{
		return SegmentType.ROOF == segmentType ||
				SegmentType.COLLAPSE == segmentType ||
				SegmentType.BOMB == segmentType ||
				SegmentType.LEG == segmentType;
	}
	
	/**
	 * Hides every segment except hallways, and only while the global mode is INVISIBLE.
	 */
	private boolean isInvisible()
	{
		return GameMode.INVISIBLE == GameState.mode &&
				SegmentType.HALLWAY != segmentType;
	}
	
	private void spawnBlockSet()
	{
		// Width 320 gives 16 columns of 20. segmentCount is 2 to 5, and startColumn = 16 -
		// 2*segmentCount, so a count of 3 starts the block at column 10 (x 200).
		int segmentCount = nextInt((int)(size.x / 20 / 4)) + 2;
		int startColumn = (int)(size.x / 20) - segmentCount * 2;
		int blockHeight = nextInt(4) + 1;
		
		// Heights 3 and 4 add a second drawTiles call that starts two columns earlier and 20
		// deeper; heights 1 and 2 use a single call.
		if (blockHeight > 2)
		{
			drawTiles(20 * startColumn, 20 * (blockHeight - 1), 64, 20 * segmentCount, -blockHeight * 20, roofOrigin.z, true);
			drawTiles(20 * (startColumn - 2), 20, 24, 20 * (segmentCount + 1), -20, roofOrigin.z + 20, false);
		} else {
			drawTiles(20 * startColumn, 20 * blockHeight, 64, 20 * segmentCount, -blockHeight * 20, roofOrigin.z, false);
		}
		
		// Props cover startColumn*20 units starting segmentCount*20 in, with y reduced by
		// blockHeight*20. In the example they span local x 60 to 260.
		spawnDecorations(position.x + segmentCount * 20, position.y - blockHeight * 20, startColumn * 20);
	}
	
	/**
	 * Adds four opaque quads sized from the step count, then decorates a span as wide as the top
	 * quad.
	 */
	private void spawnSlopeSet()
	{
		// Segments narrower than 192 always get one step, and wider ones get 1 to 5. Each step is
		// 16 high.
		int slopeCount = size.x < 3 * 64 ? 1 : nextInt(5) + 1;
		float baseWidth = size.x - 32;
		float baseHeight = 16 * slopeCount;
		
		Primitives.buildQuadFrontOffsetX(baseWidth,
				baseHeight,
				uvShade.x, uvShade.y, uvShade.z, uvShade.w);
		Primitives.addQuad(opaqueBuffer, 16, -baseHeight, roofOrigin.z);
		
		float roofDepth = 64;
		Primitives.buildQuadBackOffsetX(baseHeight, roofDepth,
				uvBlockC.x, uvBlockC.y, uvBlockC.z, uvBlockC.w);
		Primitives.addQuad(opaqueBuffer, 16, -baseHeight, roofOrigin.z);
		
		Primitives.buildQuadLeftOffsetX(baseHeight, roofDepth,
				uvBlockD.x, uvBlockD.y, uvBlockD.z, uvBlockD.w);
		Primitives.addQuad(opaqueBuffer, size.x - 16, -baseHeight, roofOrigin.z);
		
		// For size.x 320 with 3 steps: baseWidth 288, baseHeight 48, topWidth 288 - 96 = 192.
		float topWidth = baseWidth - baseHeight * 2;
		Primitives.buildQuadRight(topWidth,
				roofDepth,
				uvBlockE.x, uvBlockE.y, uvBlockE.z, uvBlockE.w);
		Primitives.addQuad(opaqueBuffer, 16 + baseHeight, -baseHeight, roofOrigin.z);
		
		// (slopeCount+1)*32 equals 32 + 2*baseHeight, so the decorated width matches topWidth (320
		// - 128 = 192 in the example), starting baseHeight in.
		spawnDecorations(position.x + baseHeight,
				position.y - baseHeight,
				size.x - (slopeCount + 1) * 2 * 16);
	}
	
	@Override
	protected void rebuild()
	{
		/* Publish the current segment type. */
		GameGlobals.segmentType = segmentType;
		
		super.rebuild();
		int BLOCK_WIDTH = 16;
		int BLOCK_HEIGHT = BLOCK_WIDTH;
		// Example: a size of 320 by 160 gives rowCount 9 and columnCount 9.
		int sizeX = (int)size.x;
		int sizeY = (int)size.y;
		int rowCount = sizeY / BLOCK_HEIGHT - 1;
		columnCount = sizeX / BLOCK_WIDTH / 2 - 1;
		// Vertical motion is cleared on every rebuild.
		velocity.y = 0;
		targetVelocity.y = 0;
		// Only COLLAPSE segments use the cracked wall and roof sets.
		boolean damaged = SegmentType.COLLAPSE == segmentType;
		
		/* Set the walls. */
		drawGrid(damaged ? wallLeftCracked[wallVariant] : wallLeft[wallVariant], rowCount, 1, 0, BLOCK_WIDTH, 0);
		drawGrid(damaged ? wallRightCracked[wallVariant] : wallRight[wallVariant], rowCount, 1, sizeX - BLOCK_WIDTH, BLOCK_WIDTH, 0);
		
		/* Set the floor and roof. */
		MeshPair middle, left, right;
		
		// A single random variant serves left, middle and right, so the three pieces match.
		if (SegmentType.HALLWAY == segmentType) {
			int variant = nextInt(floorMiddle.length);
			middle = floorMiddle[variant];
			left = floorLeft[variant];
			right = floorRight[variant];
		} else {
			int variant = nextInt(roofMiddle.length);
			middle = damaged ? roofMiddleCracked[variant] : roofMiddle[variant];
			left = damaged ? roofLeftCracked[variant] : roofLeft[variant];
			right = damaged ? roofRightCracked[variant] : roofRight[variant];
		}
		
		drawGrid(middle, 1, columnCount, BLOCK_WIDTH, 0, 0);
		drawGrid(left, 1, 1, 0, 0, 0);
		drawGrid(right, 1, 1, sizeX - BLOCK_WIDTH, 0, 0);
		
		/* Draw the windows and cement. */
		rowCount = sizeY / BLOCK_HEIGHT - 1;
		
		// Rows start one block down and step down one block each. Even rows get cement and odd
		// rows windows, so 9 rows give 5 cement rows and 4 window rows.
		for (int y = 0; y < rowCount; ++y)
		{
			if (y % 2 == 0)
			{
				/* Draw cement fill. */
				drawGrid(damaged ? wallMiddleCracked[wallVariant] : wallMiddle[wallVariant], 1, columnCount, BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT, 1);
			} else {
				/* Draw windows. */
				drawGrid(windows[windowVariant], 1, columnCount, BLOCK_WIDTH, y * BLOCK_HEIGHT + BLOCK_HEIGHT, 1);
			}
		}
		
		// All three shapes reach spawnDecorations, which resets spriteCount. That is why the
		// ladder rungs are added after this dispatch.
		if (isRoofed())
		{
			if (RoofShape.BASIC == roofShape)
			{
				spawnDecorations(position.x, position.y, size.x);
			} else if (RoofShape.BLOCK == roofShape) {
				spawnBlockSet();
			} else if (RoofShape.SLOPE == roofShape) {
				spawnSlopeSet();
			}
			
			/* Add the escape ladder. */
			if (hasEscape)
			{
				// Height 160 gives ceil(160/16) = 10 rungs, 32 apart from y+16; a height of 320 or
				// more gives none. The rungs share the 40-sprite cap with the props.
				int count = (int)Math.ceil((5 * 64 - size.y) / BLOCK_HEIGHT);
				
				for (int i = 0; i < count; ++i)
				{
					addSprite(escapeLadder, position.x + size.x, position.y + BLOCK_HEIGHT + i * BLOCK_HEIGHT * 2, position.z);
				}
			}
		}
		
		/* Set the background. */
		drawQuadWide(sizeX, 2 * 64, uvBlockE, 0, 0, 0);
		drawQuadFlipped(sizeY + BLOCK_HEIGHT, 2 * 64 - 1, uvBlockA, 1, BLOCK_HEIGHT, 1);
		drawQuadMirrored(sizeY + BLOCK_HEIGHT, 2 * 64 - 1, uvBlockB, sizeX - 1, BLOCK_HEIGHT, 1);
	}

	public void setup(float x, float y, float width, float height, SegmentType type)
	{
		// A negative top is trimmed, so y -10 with height 100 becomes y 0 with height 90.
		if (y < 0)
		{
			float offset = y;
			y = 0;
			height += offset;
		}
		
		// The bottom is clamped to 480, so y 400 with height 120 becomes height 80.
		if (y + height > 480)
		{
			height -= (y + height - 480);
		}
		
		position.set(x, y, 0);
		size.set(width, height, 2 * 64);
		segmentType = type;
		
		// Returning early skips rebuilding, and render also returns early, so nothing is drawn.
		if (isInvisible()) return;
		
		wallVariant = nextInt(wallLeft.length);
		windowVariant = nextInt(windows.length);
		// Cleared first so that segments which are not roofed never keep a ladder from an earlier
		// setup.
		hasEscape = false;
		
		if (isRoofed())
		{
			// Only the x and y of roofOrigin follow the building. Its z stays at 32.
			roofOrigin.x = x;
			roofOrigin.y = y;
			float roll = nextFloat(1.0f);
			roofShape = RoofShape.SLOPE;
			
			// Rolls under 0.2 give BASIC, rolls from 0.2 to under 0.6 give BLOCK, and the rest
			// give SLOPE.
			if (roll < 0.2f)
				roofShape = RoofShape.BASIC;
			else if (roll < 0.6f)
				roofShape = RoofShape.BLOCK;
			
			hasEscape = nextBool();
		}
		
		// The variants and roof shape above are drawn before pickSeed. The random draws in
		// rebuild come after it.
		pickSeed();
		rebuild();
	}

	@Override
	public void render(RenderQueue renderQueue)
	{
		// Sprites are drawn after the tile buffers, and only the first spriteCount entries of the
		// pool.
		if (isInvisible()) return;
		
		super.render(renderQueue);
		
		for (int i = 0; i < spriteCount; ++i)
			spritePool[i].render(renderQueue);
	}
	
	public float getRightEdge()
	{
		// With a ladder, the edge extends by the ladder's width.
		return size.x + (hasEscape ? escapeLadder.width : 0);
	}

	@Override
	public void update(float deltaTime)
	{
		// The y change from super.update is copied to the sprites only when it is positive. When y
		// falls or stays, the sprites keep their place.
		float dy = position.y;
		super.update(deltaTime);
		dy = position.y - dy;
		
		if (dy > 0)
		{
			for (int i = 0; i < spriteCount; ++i)
				spritePool[i].position.y += dy;
		}
	}
}
