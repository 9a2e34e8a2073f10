package valrarix.canabalt;

import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.RenderQueue;

/**
 * A crane backdrop: end pieces, a middle run, one filled column, extras, and three antenna
 * sprites.
 */
public class CraneScene extends TileRenderer {

	private final AtlasDrawable leftAntenna = new AtlasDrawable();
	private final AtlasDrawable middleAntenna = new AtlasDrawable();
	private final AtlasDrawable rightAntenna = new AtlasDrawable();
	
	private final MeshPair craneLeft = GameGlobals.sprites.getSpriteSet("crane1_left");
	private final MeshPair craneMiddle = GameGlobals.sprites.getSpriteSet("crane1_middle");
	private final MeshPair craneRight = GameGlobals.sprites.getSpriteSet("crane1_right");
	/**
	 * The left piece's height sets the grid spacing for the whole scene.
	 */
	private final int craneSpacing = craneLeft.height;
	
	private final MeshPair craneFilled = GameGlobals.sprites.getSpriteSet("crane2_filled");
	private final MeshPair crane3 = GameGlobals.sprites.getSpriteSet("crane3");
	private final MeshPair crane4 = GameGlobals.sprites.getSpriteSet("crane4");
	private final MeshPair crane5 = GameGlobals.sprites.getSpriteSet("crane5");
	
	private final MeshPair antenna = GameGlobals.sprites.getSpriteSet("antenna5_trimmed");

	public CraneScene() {
		super(1000);
		leftAntenna.setRegion(antenna);
		middleAntenna.setRegion(antenna);
		rightAntenna.setRegion(antenna);
	}

	@SuppressWarnings("boxing")
	@Override
	protected void rebuild() {
		// Set before the base rebuild, so the segment type is published before any geometry is
		// drawn.
		GameGlobals.segmentType = SegmentType.CRANE;
		
		super.rebuild();
		
		final int width = (int)size.x;
		final int height = (int)size.y;
		// The two end pieces leave this many middle pieces. A width of 320 with a spacing of 32
		// gives 8.
		int backSpaces = (width / craneSpacing) - 2;
		
		drawGrid(craneLeft, 1, 1, 0, 0, 0);
		drawGrid(craneMiddle, 1, backSpaces, craneSpacing, 0, 0);
		drawGrid(craneRight, 1, 1, width - craneSpacing, 0, 0);
		
		// position antennas (to overlap with cranes)
		float ypos = position.y - antenna.height;
		float zpos = craneSpacing - (antenna.width / 2f);
		leftAntenna.position.set(position.x + 1, ypos, zpos);
		rightAntenna.position.set(position.x + width - antenna.width - 1, ypos, zpos);
		
		// draw several possible foreground configuration
		final int craneLoc = (int)(width * 0.35);
		// A partial last row counts: a height of 100 with a spacing of 32 gives 4 rows.
		final int craneRows = (int)Math.ceil(height / (float)craneSpacing);
		// Both branches consume table entries in a fixed order, so the same seed always rebuilds
		// the same configuration.
		if (nextBool()) {
			drawGrid(craneFilled, craneRows, 1, craneLoc, craneSpacing, 0);
			middleAntenna.position.set(position.x + craneLoc + 1, ypos, zpos);

			drawGrid(crane3, 1, 1, 8, 4, 0);
			drawGrid(crane4, 1, 1, craneLoc - 8, -3, 0);
			// The nextInt argument must not be zero. At a width of 640, craneLoc is 224 and crane5
			// lands between 288 and 575.
			int crane5Loc = craneLoc + 64 + nextInt(width - craneLoc - 128);
			drawGrid(crane5, 1, 1, crane5Loc, 20, 0);
		} else {
			drawGrid(craneFilled, craneRows, 1, width - craneLoc - craneSpacing, craneSpacing, 0);
			middleAntenna.position.set(position.x + width - craneLoc - antenna.width - 1, ypos, zpos);

			drawGrid(crane3, 1, 1, width - 72, 4, 0);
			drawGrid(crane4, 1, 1, width - craneLoc - 40, -3, 0);
			int crane5Loc = nextInt(width - craneLoc - 128);
			drawGrid(crane5, 1, 1, crane5Loc, 20, 0);
		}
	}

	/**
	 * Clips the vertical extent to 0..480. A top of -20 with a height of 100 becomes 0 and 80, and
	 * a top of 400 with a height of 100 becomes 80. It then picks a new seed, so each setup
	 * gives a new layout.
	 */
	public void setup(float left, float top, float width, float height) {
		if (top < 0) {
			height += top;
			top = 0;
		}
		if (top + height > 480) {
			height = height - (top + height - 480);
		}
		position.set(left, top, 0);
		size.set(width, height, 32);
		pickSeed();
		rebuild();
	}

	@Override
	public void render(RenderQueue queue) {
		super.render(queue);
		// The antennas are submitted after the crane meshes.
		leftAntenna.render(queue);
		middleAntenna.render(queue);
		rightAntenna.render(queue);
	}

}
