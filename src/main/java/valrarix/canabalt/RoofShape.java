/*
 * Lists the three roof layouts a roofed building segment can take.
 */
package valrarix.canabalt;

enum RoofShape
{
	BASIC,
	BLOCK,
	SLOPE,
}
