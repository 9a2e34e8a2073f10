/*
 * Lists the game modes, each with a fixed UUID, a string resource looked up by name, and a score
 * threshold. GamePlayScene compares that threshold with the total score to unlock the mode's
 * challenge achievement. Modes are found either by UUID or by the ordinal stored in an XML
 * attribute.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import valrarix.canabalt.engine.GameGlobals;

import java.util.Locale;
import java.util.UUID;

public enum GameMode {
	ORIGIN("5138E320-805E-11E2-9E96-0800200C9A66", -1),
	WINDOWS("51390A30-805E-11E2-9E96-0800200C9A66", 1000),
	BOMBS("51390A31-805E-11E2-9E96-0800200C9A66", 2000),
	PURE("51390A32-805E-11E2-9E96-0800200C9A66", 3000),
	LEGS("51390A33-805E-11E2-9E96-0800200C9A66", 1000),
	COLLAPSE("51390A34-805E-11E2-9E96-0800200C9A66", 2000),
	INVISIBLE("51390A35-805E-11E2-9E96-0800200C9A66", 1000),
	FAST("51390A36-805E-11E2-9E96-0800200C9A66", 2000),
	OBSTACLES("51390A37-805E-11E2-9E96-0800200C9A66", 1000);
	
	public final UUID uuid;
	public final int nameId;
	public final int points;

	private GameMode(String uuidString, int points){
		this.uuid = UUID.fromString(uuidString);
		// Locale.US keeps lowercasing the same on every device locale, so WINDOWS always maps to
		// the string resource gametype_windows.
		this.nameId = GameGlobals.getResourceId("gametype_" + this.name().toLowerCase(Locale.US), "string");
		this.points = points;
	}
	
	public static GameMode fromUuid(UUID uuid){
		for(GameMode mode : values()){
			if(mode.uuid.equals(uuid)){
				return mode;
			}
		}
		return null;
	}
	
	public static GameMode fromAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CitySite);
		int value = a.getInt(Styleable.CitySite_gametype, -1);
		a.recycle();
		// The attribute value is used as an ordinal into the declaration order, so 0 gives ORIGIN
		// and 8 gives OBSTACLES.
		return GameMode.values()[value];		
	}	
}
