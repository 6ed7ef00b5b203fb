package ie.ralvolin.game.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings Persisted in the Application's SharedPreferences File Named by
 * the Game Suite. Every Set or Delete is Written Through at Once. A Value
 * Stored With Another Type Reads as Missing (the Default is Returned).
 * 
 */
public class ApplicationSettings implements Settings {

	/**
	 * The Preferences Backing the Settings
	 */
	private final SharedPreferences preferences;

	/**
	 * Default Constructor, Open the Private Preferences File of the Suite
	 * 
	 * @param context The Application Context
	 * @param suiteName The Suite Name, Used as the Preferences File Name
	 */
	public ApplicationSettings(Context context, String suiteName) {
		this.preferences = context.getSharedPreferences(suiteName, Context.MODE_PRIVATE);
	}

	/**
	 * @see Settings#contains(String...)
	 */
	@Override
	public boolean contains(String... keys) {
		for (String key : keys) {
			if (!preferences.contains(key)) return false;
		}

		return true;
	}

	/**
	 * @see Settings#delete(String...)
	 */
	@Override
	public void delete(String... keys) {
		SharedPreferences.Editor editor = preferences.edit();

		for (String key : keys) editor.remove(key);

		editor.apply();
	}

	/**
	 * @see Settings#getString(String, String)
	 */
	@Override
	public String getString(String key, String defaultValue) {
		try {
			return preferences.getString(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * @see Settings#setString(String, String)
	 */
	@Override
	public void setString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * @see Settings#getBoolean(String, boolean)
	 */
	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			return preferences.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * @see Settings#setBoolean(String, boolean)
	 */
	@Override
	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * @see Settings#getInt(String, int)
	 */
	@Override
	public int getInt(String key, int defaultValue) {
		try {
			return preferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * @see Settings#setInt(String, int)
	 */
	@Override
	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	/**
	 * @see Settings#getLong(String, long)
	 */
	@Override
	public long getLong(String key, long defaultValue) {
		try {
			return preferences.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * @see Settings#setLong(String, long)
	 */
	@Override
	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	/**
	 * @see Settings#getFloat(String, float)
	 */
	@Override
	public float getFloat(String key, float defaultValue) {
		try {
			return preferences.getFloat(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}

	/**
	 * @see Settings#setFloat(String, float)
	 */
	@Override
	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}

}
