package valrarix.canabalt;

import valrarix._engine20.Matrix4;
import valrarix._engine20.RandomUtil;
import valrarix._engine20.Utility;
import valrarix._engine20.Vector4;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.Mesh;
import valrarix.canabalt.engine.MeshGroup;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.Primitives;
import valrarix.canabalt.engine.RenderItem;
import valrarix.canabalt.engine.RenderQueue;

import java.nio.Buffer;

/**
 * Builds static tile geometry into one of two buffer pairs per rebuild: opaque quads go to
 * opaqueBuffer, transparent ones to the smaller transparentBuffer. Alternating pairs leaves the
 * previous rebuild's buffers untouched while the next set is filled.
 */
public class TileRenderer extends Body {

	protected static final Vector4 uvBlockA = uvFromPixels(454, 191);
	protected static final Vector4 uvBlockB = uvFromPixels(454, 191);
	protected static final Vector4 uvShade = new Vector4(0.76f, 0.24f, 0.76f, 0.24f);
	protected static final Vector4 uvBlockC = uvFromPixels(464, 184);
	protected static final Vector4 uvBlockD = uvFromPixels(454, 184);
	protected static final Vector4 uvBlockE = uvFromPixels(454, 174);
	protected static final Vector4 uvBlockF = uvFromPixels(464, 174);
	/**
	 * Maps a pixel of the 512x512 atlas to UV space, with both corners on the same texel so the
	 * whole quad samples one colour. For example, 454 gives 0.88671875 and 191 gives about 0.373.
	 */
	private static Vector4 uvFromPixels(float xpixel, float ypixel) {
		return new Vector4(xpixel / 512, ypixel / 512, xpixel / 512, ypixel / 512);
	}
	
	private int bufferIndex;
	private int seedOffset;
	private int randomCursor;
	
	public long drawNanos;
	public long frameNanos;
	
	protected boolean hd;
	protected MeshGroup opaqueBuffer;
	protected MeshGroup transparentBuffer;

	private final MeshChunk[] meshes = new MeshChunk[2];
	private final MeshChunk[] smallMeshes = new MeshChunk[2];
	/**
	 * 512 random entries, drawn once. All later "random" layout choices replay from this table.
	 */
	private int[] randomTable = new int[4096 / 8];

	protected final Material tilesTexture;
	protected final Material transTexture;
	protected final Material hdTexture;
	
	public TileRenderer (int quadCapacity) {
		// Four vertices and six indices per quad, as two triangles.
		meshes[0] = new MeshChunk(quadCapacity * 4, quadCapacity * 6);
		meshes[1] = new MeshChunk(quadCapacity * 4, quadCapacity * 6);
		
		// The transparent chunks get a tenth of the capacity, using integer division: 1000 quads
		// gives 100, which is 400 vertices and 600 indices.
		quadCapacity /= 10;
		smallMeshes[0] = new MeshChunk(quadCapacity * 4, quadCapacity * 6);
		smallMeshes[1] = new MeshChunk(quadCapacity * 4, quadCapacity * 6);

		tilesTexture = GameGlobals.materials.find("tiles");
		transTexture = GameGlobals.materials.find("tiles_trans");
		hdTexture = GameGlobals.materials.find("tiles_hd");
		
		// build random table
		for (int i = 0; i < randomTable.length; ++i) {
			randomTable[i] = RandomUtil.randomInt(0, 4096);
		}
	}
	
	/**
	 * The cursor wraps modulo 512, so values repeat after 512 draws. An entry of 2048 with a scale
	 * of 10 gives 5.0.
	 */
	protected float nextFloat (float scale) {
		return (randomTable[randomCursor++ % randomTable.length] / 4096.0f) * scale;
	}
	
	/**
	 * A modulus of zero throws ArithmeticException.
	 */
	protected int nextInt (int modulus) {
		return randomTable[randomCursor++ % randomTable.length] % modulus;
	}
	
	/**
	 * True for odd table entries.
	 */
	protected boolean nextBool () {
		return (randomTable[randomCursor++ % randomTable.length] % 2) > 0;
	}
	
	/**
	 * Chooses where rebuild restarts the cursor. Until this is called again, every rebuild
	 * replays the same sequence and so produces the same layout.
	 */
	protected void pickSeed () {
		seedOffset = RandomUtil.randomInt(0, randomTable.length);
	}
	
	/**
	 * Subclasses override this to redraw. They call this first, so that buffers are swapped and
	 * cleared and the cursor is reset before any draw call. It also records the perspective mode
	 * that render compares against.
	 */
	protected void rebuild () {
		hd = GameGlobals.isPerspective();
		bufferIndex = 1 - bufferIndex;
		opaqueBuffer = meshes[bufferIndex].getQuadBuffer();
		transparentBuffer = smallMeshes[bufferIndex].getQuadBuffer();
		opaqueBuffer.clear();
		transparentBuffer.clear();
		drawNanos = 0;
		frameNanos = 0;
		randomCursor = seedOffset;
	}
	
	/**
	 * Draws a front shade face of xsize by ysize, side faces at both x edges, and a face along the
	 * width. It adds the face at ypos + ysize only when bottom is set.
	 */
	protected void drawTiles (float xsize, float ysize, float texscale, float xpos, float ypos, float zpos, boolean bottom) {
		drawQuad(xsize, ysize, uvShade, xpos, ypos, zpos);
		drawQuadFlipped(ysize, texscale, uvBlockD, xpos, ypos, zpos);
		drawQuadMirrored(ysize, texscale, uvBlockC, xpos + xsize, ypos, zpos);
		drawQuadWide(xsize, texscale, uvBlockE, xpos, ypos, zpos);
		if (bottom) {
			drawQuadTall(xsize, texscale, uvBlockF, xpos, ypos + ysize, zpos);
		}
	}
	
	/**
	 * Each draw helper builds a quad and then appends it at the position. opaqueBuffer is only
	 * assigned in rebuild, so that must run before any draw.
	 */
	protected void drawQuad (float scalex, float scaley, Vector4 uvs, float xpos, float ypos, float zpos) {
		Primitives.buildQuadFront(scalex, scaley, uvs.x, uvs.y, uvs.z, uvs.w);
		Primitives.addQuad(opaqueBuffer, xpos, ypos, zpos);
	}
	
	protected void drawQuadTall (float scalex, float scaley, Vector4 uvs, float xpos, float ypos, float zpos) {
		Primitives.buildQuadTop(scalex, scaley, uvs.x, uvs.y, uvs.z, uvs.w);
		Primitives.addQuad(opaqueBuffer, xpos, ypos, zpos);
	}
	
	protected void drawQuadWide (float scalex, float scaley, Vector4 uvs, float xpos, float ypos, float zpos) {
		Primitives.buildQuadRight(scalex, scaley, uvs.x, uvs.y, uvs.z, uvs.w);
		Primitives.addQuad(opaqueBuffer, xpos, ypos, zpos);
	}
	
	protected void drawQuadFlipped (float scalex, float scaley, Vector4 uvs, float xpos, float ypos, float zpos) {
		Primitives.buildQuadBack(scalex, scaley, uvs.x, uvs.y, uvs.z, uvs.w);
		Primitives.addQuad(opaqueBuffer, xpos, ypos, zpos);
	}

	protected void drawQuadMirrored (float scalex, float scaley, Vector4 uvs, float xpos, float ypos, float zpos) {
		Primitives.buildQuadLeft(scalex, scaley, uvs.x, uvs.y, uvs.z, uvs.w);
		Primitives.addQuad(opaqueBuffer, xpos, ypos, zpos);
	}

	@Override
	public void render (RenderQueue queue) {
		// rebuild when the render mode changed since the last rebuild
		if (GameGlobals.isPerspective() != hd) {
			rebuild();
		}
		RenderItem.tmpMatrix.setIdentity();
		RenderItem.tmpMatrix.translate(position);
		Matrix4.multiply(RenderItem.tmpMatrix, GameGlobals.viewProjection, RenderItem.tmpMatrix);
		// The sort key is derived from depth. The transparent item below is submitted with a key
		// 24 higher than this one.
		RenderItem.tmpVector.z = position.z + 694.69f;

		RenderItem opaque = queue.obtainItem();
		opaque.mesh = opaqueBuffer;
		// The read position is reset so the consumer starts at the first of the 16 floats. Calling
		// position through Buffer avoids binding to the covariant FloatBuffer overload that newer
		// runtimes add.
		Utility.copyFloats(RenderItem.tmpMatrix.values, 0, opaque.matrixBuffer, 16);
		((Buffer) opaque.matrixBuffer).position(0);
		queue.addSpriteDepth(opaque, GameGlobals.isPerspective() ? hdTexture : tilesTexture, RenderItem.tmpVector.z);

		// The second item is submitted only when something transparent was added this rebuild.
		if (transparentBuffer.getIndexCount() > 0) {
			RenderItem transparent = queue.obtainItem();
			transparent.mesh = transparentBuffer;
			Utility.copyFloats(RenderItem.tmpMatrix.values, 0, transparent.matrixBuffer, 16);
			((Buffer) transparent.matrixBuffer).position(0);
			queue.addSpriteDepth(transparent, transTexture, RenderItem.tmpVector.z + 24.0f);
		}
	}
	
	/**
	 * Tiles a rows by cols grid from one MeshPair, stepping by width in x and height in y.
	 * It starts at a random variant and cycles through consecutive ones. With 3 variants and an
	 * entry of 7, it draws 1, 2, 0, 1 and so on. A mesh count of zero throws. In perspective mode
	 * everything goes into opaqueBuffer.
	 */
	protected void drawGrid (MeshPair elements, int rows, int cols, int startX, int startY, float z) {
		float xstep = elements.width;
		float ystep = elements.height;
		int select = elements.getMeshCount();
		MeshGroup elementBuffer = (!hd && elements.getMaterial(hd).isTransparent()) ? transparentBuffer : opaqueBuffer;

		long start = System.nanoTime();
		// Exactly one table entry is consumed per call, whatever the grid size, so later draws in
		// a rebuild see a fixed sequence.
		int index = randomTable[randomCursor++ % randomTable.length] % select;
		for (int i = 0; i < rows; ++i) {
			int xpos = startX;
			for (int j = 0; j < cols; ++j) {
				Mesh mesh = elements.getMeshAt(hd, index % select);
				index += 1;

				long localStart = System.nanoTime();
				elementBuffer.addMesh(mesh, xpos, startY, z);
				// drawNanos counts only the time spent in addMesh; frameNanos counts the whole
				// grid.
				drawNanos += (System.nanoTime() - localStart);

				xpos += xstep;
			}
			startY += ystep;
		}
		frameNanos += (System.nanoTime() - start);
	}
	
	/**
	 * Like drawGrid, but each cell picks a different MeshPair, always using its variant 0. The
	 * step and target buffer come from elements[0], and an empty array throws.
	 */
	protected void drawGridArray (MeshPair[] elements, int rows, int cols, int startX, int startY, float z) {
		MeshPair sample = elements[0];
		int xstep = sample.width;
		int ystep = sample.height;
		MeshGroup elementBuffer = (!hd && sample.getMaterial(hd).isTransparent()) ? transparentBuffer : opaqueBuffer;

		long start = System.nanoTime();
		int select = elements.length;
		int index = randomTable[randomCursor++ % randomTable.length];
		for (int i = 0; i < rows; ++i) {
			int xpos = startX;
			for (int j = 0; j < cols; ++j) {
				MeshPair element = elements[index % select];
				index += 1;
				Mesh mesh = element.getMeshAt(hd, 0);

				long localStart = System.nanoTime();
				elementBuffer.addMesh(mesh, xpos, startY, z);
				drawNanos += (System.nanoTime() - localStart);

				xpos += xstep;
			}
			startY += ystep;
		}
		frameNanos += (System.nanoTime() - start);
	}
	
}
