/*
 * Wraps the libGDX Preferences store named "Settings". Every value is saved as its text form,
 * encoded with ActionEffects.encodeBase64, and decoded on each read. A getter returns its default
 * when the key is missing or, for numbers, when the decoded text is not an integer. Puts change
 * only the in-memory store until flush writes it out.
 */
package app.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import app.graphics.ActionEffects;
import com.galravo.sweetwonderland.SweetWonderlandGame;

public class Settings {
	
	private Preferences prefs;
	
	public Settings()
	{
		prefs = Gdx.app.getPreferences("Settings");
	}	


	public boolean getBoolean(String key)
	{
		return getBooleanOr(key, false);
	}


	public boolean getBooleanOr(String key, boolean defaultvalue)
	{
		String val = null;
		String valEncoded = prefs.getString(key, null);
        if (valEncoded != null) val = ActionEffects.decodeBase64(valEncoded);
		// Decoded text other than "true", in any letter case, reads as false and not as the
		// default.
		if (val != null) return val.equalsIgnoreCase("true");;
		return defaultvalue;
	}


	public int getInt(String key)
	{
		return getIntOr(key, 0);
	}


	public int getIntOr(String key, int defaultvalue)
	{
		String val = null;
		String valEncoded = prefs.getString(key, null);
        if (valEncoded != null) val = ActionEffects.decodeBase64(valEncoded);
        // Only plain digits with an optional minus sign pass. A digit string beyond int range
        // passes the check and makes parseInt throw.
        if (val != null && val.matches("-?\\d+")) return Integer.parseInt(val);
		return defaultvalue;
	}


	public long getLongOr(String key, long defaultvalue)
	{
		String val = null;
		String valEncoded = prefs.getString(key, null);
        if (valEncoded != null) val = ActionEffects.decodeBase64(valEncoded);
        // Same check as getIntOr; a value saved by putInt also reads back here, since both store
        // decimal text.
        if (val != null && val.matches("-?\\d+")) return Long.parseLong(val);
		return defaultvalue;
	}


	public String getString(String key)
	{
		return getStringOr(key, "");
	}


	public String getStringOr(String key, String defaultvalue)
	{
		String val = null;
		String valEncoded = prefs.getString(key, null);
        if (valEncoded != null) val = ActionEffects.decodeBase64(valEncoded);
		return val != null ? val : defaultvalue;
	}


	public void putBoolean(String key, boolean value)
	{
		prefs.putString(key, ActionEffects.encodeBase64(Boolean.toString(value)));
	}


	public void putInt(String key, int value)
	{
		prefs.putString(key, ActionEffects.encodeBase64(Integer.toString(value)));
	}


	public void putLong(String key, long value)
	{
		prefs.putString(key, ActionEffects.encodeBase64(Long.toString(value)));
	}


	public void putString(String key, String value)
	{
		// null is stored as an empty string, so getStringOr later returns "" instead of its
		// default.
		prefs.putString(key, ActionEffects.encodeBase64(value==null?"":value));
	}

	
	public void flush() {
		prefs.flush();
	}

	/**
	 * Category 3, level 5 reads the key "3_Active5".
	 */
	public boolean isLevelActive(int category, int level)
	{
		return getBoolean(category + "_Active" + level);
	}

	/**
	 * Only category 3 qualifies, which is the index that LevelCategory.indexOf gives Arcade.
	 */
	public static boolean isTripleType(int category) {
		return category == 3;
	}

	public static boolean shouldShowPrompt()
	{
		// 86400000 ms is 24 hours: with date_firstlaunch at T, the prompt shows from T + 86400000
		// onward unless dontshowagain is true. A missing date defaults to 0, so the time test
		// passes at once.
		return !SweetWonderlandGame.getPreferences().getBoolean("dontshowagain") && System.currentTimeMillis() >= SweetWonderlandGame.getPreferences().getLongOr("date_firstlaunch", 0L) + 86400000L;
	}
}
