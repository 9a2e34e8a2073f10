package valrarix.canabalt;

/**
 * Horizontal alignment used when laying out HUD text.
 */
enum Alignment {
    /**
     * Decides whether HUD layout advances rightward from a left edge or leftward from a right
     * edge.
     */
    LEFT, RIGHT;
}
