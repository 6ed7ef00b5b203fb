package ie.ralvolin.game.core.settings;

/**
 * A Store of Typed Key-Value Settings. Getters Return the Supplied Default
 * When a Key is Missing; Setters Take Effect Immediately (There is No Save
 * Step).
 * 
 */
public interface Settings {

	/**
	 * Whether All of the Keys Have a Value
	 * 
	 * @param keys The Keys to Check
	 * @return Whether Every Key is Present
	 */
	boolean contains(String... keys);

	/**
	 * Remove the Keys and Their Values
	 * 
	 * @param keys The Keys to Remove
	 */
	void delete(String... keys);

	/**
	 * @param key The Setting Key
	 * @param defaultValue The Value Returned When the Key is Missing
	 * @return The Stored String, or the Default
	 */
	String getString(String key, String defaultValue);

	/**
	 * @param key The Setting Key
	 * @param value The Value to Store
	 */
	void setString(String key, String value);

	/**
	 * @param key The Setting Key
	 * @param defaultValue The Value Returned When the Key is Missing
	 * @return The Stored Boolean, or the Default
	 */
	boolean getBoolean(String key, boolean defaultValue);

	/**
	 * @param key The Setting Key
	 * @param value The Value to Store
	 */
	void setBoolean(String key, boolean value);

	/**
	 * @param key The Setting Key
	 * @param defaultValue The Value Returned When the Key is Missing
	 * @return The Stored Integer, or the Default
	 */
	int getInt(String key, int defaultValue);

	/**
	 * @param key The Setting Key
	 * @param value The Value to Store
	 */
	void setInt(String key, int value);

	/**
	 * @param key The Setting Key
	 * @param defaultValue The Value Returned When the Key is Missing
	 * @return The Stored Long, or the Default
	 */
	long getLong(String key, long defaultValue);

	/**
	 * @param key The Setting Key
	 * @param value The Value to Store
	 */
	void setLong(String key, long value);

	/**
	 * @param key The Setting Key
	 * @param defaultValue The Value Returned When the Key is Missing
	 * @return The Stored Float, or the Default
	 */
	float getFloat(String key, float defaultValue);

	/**
	 * @param key The Setting Key
	 * @param value The Value to Store
	 */
	void setFloat(String key, float value);

}
