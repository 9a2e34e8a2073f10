/*
 * Pairs int arrays with named index constants, each constant giving a position in the array whose
 * name it begins with. For example, ViewPosition_positionY is 4, the fifth entry of ViewPosition,
 * and Button_travelY is 1, the second entry of Button. Every index constant lies within its
 * array's length; the array values are not interpreted anywhere here.
 */
package valrarix.canabalt;

public final class Styleable {
	public static final int[] Button = { 0x7F01000A, 0x7F01000B };
	public static final int Button_travelX = 0;
	public static final int Button_travelY = 1;

	public static final int[] CitySite = { 0x7F01000C };
	public static final int CitySite_gametype = 0;
	
	public static final int[] CustomView = { 0x7F010001 };
	public static final int CustomView_customFont = 0;
	
	public static final int[] ListPreferenceWithIcon = { 0x7F010000 };
	public static final int ListPreferenceWithIcon_prefix = 0;
	
	public static final int[] TextView = { 0x7F010009 };
	public static final int TextView_font = 0;
	
	public static final int[] ViewPosition = { 0x7F010002, 0x7F010003, 0x7F010004, 0x7F010005, 0x7F010006, 0x7F010007, 0x7F010008 };	
	public static final int ViewPosition_positionEnabled = 0;
	public static final int ViewPosition_positionX = 1;
	public static final int ViewPosition_positionX_origin = 2;
	public static final int ViewPosition_positionX_originParent = 3;
	public static final int ViewPosition_positionY = 4;
	public static final int ViewPosition_positionY_origin = 5;
	public static final int ViewPosition_positionY_originParent = 6;
}
