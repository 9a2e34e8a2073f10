package valrarix.canabalt;

/**
 * Segment kinds. CraneScene publishes CRANE through GameGlobals.segmentType.
 */
public enum SegmentType {

	ROOF, HALLWAY, COLLAPSE, BOMB, CRANE, BILLBOARD, LEG, IBEAM;

}
