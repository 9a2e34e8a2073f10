package valrarix.canabalt;

/**
 * Segment kinds. CraneScene publishes CRANE through GameGlobals.gameInfo.
 */
public enum SegmentType {

	ROOF, HALLWAY, COLLAPSE, BOMB, CRANE, BILLBOARD, LEG, IBEAM;

}
