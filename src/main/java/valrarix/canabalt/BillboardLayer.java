package valrarix.canabalt;

import valrarix.canabalt.engine.GameGlobals;

/**
 * A billboard: a board standing on a walkway at the segment top, carried by two posts that reach
 * down to y 480. It is drawn from plain tile faces.
 */
public class BillboardLayer extends TileRenderer {

	/**
	 * How far the board reaches above the walkway; doves perch on its top edge.
	 */
	private int boardHeight;

	public BillboardLayer() {
		super(100);
	}

	@Override
	protected void rebuild() {
		// Set before the base rebuild, so the segment type is published before any geometry is
		// drawn.
		GameGlobals.segmentType = SegmentType.BILLBOARD;

		super.rebuild();

		// The board stands behind the runner, the walkway spans the whole depth.
		drawTiles(size.x, boardHeight, 4.0f, 0, -boardHeight, size.z - 4.0f, false);
		drawTiles(size.x, 8.0f, size.z, 0, 0, 0, true);

		// Posts at a quarter and three quarters of the width, from the walkway down.
		drawQuad(4.0f, size.y, uvShade, size.x / 4 - 2, 8.0f, size.z - 4.0f);
		drawQuad(4.0f, size.y, uvShade, size.x * 3 / 4 - 2, 8.0f, size.z - 4.0f);
	}

	/**
	 * Clips the vertical extent to 0..480 like CraneScene.setup, then picks a new seed and
	 * rebuilds.
	 */
	public void setup(float x, float y, float w, float h, int boardHeight) {
		if (y < 0) {
			h += y;
			y = 0;
		}
		if (y + h > 480) {
			h = h - (y + h - 480);
		}
		this.boardHeight = boardHeight;
		position.set(x, y, 0);
		size.set(w, h, 32);
		pickSeed();
		rebuild();
	}

}
