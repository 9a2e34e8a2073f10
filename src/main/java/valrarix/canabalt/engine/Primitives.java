/*
 * Builds quads for MeshGroups through one shared static vertex array. Each build method zeroes its
 * 20 floats (4 vertices of 5, as Mesh lays them out) and writes its bounds into chosen slots; the
 * offset variants run a base build and then adjust more slots. addQuad appends whatever the array
 * holds at that moment, so each build must be followed by its addQuad with no other build in
 * between, and nothing here locks.
 */
package valrarix.canabalt.engine;

public class Primitives {
	/**
	 * Two triangles over the four vertices, sharing vertices 1 and 2.
	 */
	public static final short[] quadIndices = new short[] { 0, 2, 1, 1, 2, 3 };
	/**
	 * Every build overwrites these values, so the initial ones last only until the first build.
	 */
	public static final float[] quadVertices = new float[] { 0.000000f, 1.000000f, 0.000000f, 0.000000f, 0.000000f,
															 0.000000f, 0.000000f, 0.000000f, 0.000000f, 1.000000f,
															 1.000000f, 1.000000f, 0.000000f, 1.000000f, 0.000000f,
															 1.000000f, 0.000000f, 0.000000f, 1.000000f, 1.000000f };

	
	/**
	 * Slots a builder does not write end up 0, not their initial values.
	 */
	private static void clearVertices() {
		for (int i = 0; i < quadVertices.length; ++i) {
			quadVertices[i] = 0.0f;
		}
	}
	
	public static void buildQuadFront(float left, float top, float front, float right, float bottom, float back) {
		clearVertices();

		quadVertices[1] = top;
		quadVertices[3] = front;
		quadVertices[4] = back;
		quadVertices[8] = front;
		quadVertices[9] = right;
		quadVertices[10] = left;
		quadVertices[11] = top;
		quadVertices[13] = bottom;
		quadVertices[14] = back;
		quadVertices[15] = left;
		quadVertices[18] = bottom;
		quadVertices[19] = right;
	}

	public static void addQuad(MeshGroup group, float offsetX, float offsetY, float offsetZ) {
		// Appends 4 vertices and 6 indices shifted by the offsets; the group throws if it lacks
		// room.
		group.addArrays(quadVertices, 4, quadIndices, 6, offsetX, offsetY, offsetZ);
	}
	
	public static void buildQuadRight(float left, float top, float front, float right, float bottom, float back) {
		clearVertices();

		quadVertices[3] = front;
		quadVertices[4] = back;
		quadVertices[7] = top;
		quadVertices[8] = front;
		quadVertices[9] = right;
		quadVertices[10] = left;
		quadVertices[13] = bottom;
		quadVertices[14] = back;
		quadVertices[15] = left;
		quadVertices[17] = top;
		quadVertices[18] = bottom;
		quadVertices[19] = right;
	}
	
	public static void buildQuadTop(float left, float top, float front, float right, float bottom, float back) {
		clearVertices();

		quadVertices[2] = top;
		quadVertices[3] = front;
		quadVertices[4] = back;
		quadVertices[8] = front;
		quadVertices[9] = right;
		quadVertices[10] = left;
		quadVertices[12] = top;
		quadVertices[13] = bottom;
		quadVertices[14] = back;
		quadVertices[15] = left;
		quadVertices[18] = bottom;
		quadVertices[19] = right;
	}
	
	public static void buildQuadBack(float left, float top, float front, float right, float bottom, float back) {
		clearVertices();

		quadVertices[1] = left;
		quadVertices[2] = top;
		quadVertices[3] = front;
		quadVertices[4] = back;
		quadVertices[7] = top;
		quadVertices[8] = front;
		quadVertices[9] = right;
		quadVertices[11] = left;
		quadVertices[13] = bottom;
		quadVertices[14] = back;
		quadVertices[18] = bottom;
		quadVertices[19] = right;
	}
	
	public static void buildQuadLeft(float left, float top, float front, float right, float bottom, float back) {
		clearVertices();

		quadVertices[2] = top;
		quadVertices[3] = front;
		quadVertices[4] = back;
		quadVertices[6] = left;
		quadVertices[7] = top;
		quadVertices[8] = front;
		quadVertices[9] = right;
		quadVertices[13] = bottom;
		quadVertices[14] = back;
		quadVertices[16] = left;
		quadVertices[18] = bottom;
		quadVertices[19] = right;
	}
	
	public static void buildQuadFrontOffsetX(float left, float top, float front, float right, float bottom, float back) {
		buildQuadFront(left, top, front, right, bottom, back);
		
		// Slot 5 is 0 after buildQuadFront, so it becomes top; slot 15 held left, so it becomes
		// left - top.
		quadVertices[5] += top;
		quadVertices[15] -= top;
	}
	
	public static void buildQuadBackOffsetX(float left, float top, float front, float right, float bottom, float back) {
		buildQuadBack(left, top, front, right, bottom, back);
		
		// buildQuadBack writes neither slot, so both end as left.
		quadVertices[5] += left;
		quadVertices[15] += left;
	}
	
	public static void buildQuadLeftOffsetX(float left, float top, float front, float right, float bottom, float back) {
		buildQuadLeft(left, top, front, right, bottom, back);
		
		// Slot 0 is zeroed and slot 10 unwritten by buildQuadLeft, so both become -left.
		quadVertices[0] -= left;
		quadVertices[10] -= left;
	}
}
