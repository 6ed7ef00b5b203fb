/*
 * Uses an org.json object as a key-value settings store. Each getter returns the stored value when
 * the key exists and converts, and otherwise returns the caller's default with no error. Setters
 * write through JSONObject.put and log a JSONException rather than throwing it, so a failed write
 * leaves the previous value in place.
 */
package ie.ralvolin.game.core.utilities;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONSettings extends JSONObject implements Settings
{
	private static final String TAG = "JSONSettings";
	
	@Override
	public boolean contains(String... keys)
	{
		// Stops at the first missing key; org.json's get throws JSONException for an absent key,
		// which is caught as "not present". An empty key list returns true.
		for (int i = 0; i < keys.length; i++) try
		{
			if(super.get(keys[i])==null) 
				return false; 
		}
		catch (JSONException e)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public void delete(String... keys)
	{
		for (int i = 0; i < keys.length; i++) super.remove(keys[i]);
	}

	@Override
	public String getString(String key,String defaultValue)
	{
		try
		{
			// The default is overwritten only if getString succeeds; a JSONException leaves it
			// unchanged for the return below.
			defaultValue=super.getString(key);
		}
		catch(JSONException e)
		{
		}
		
		return defaultValue;
	}

	@Override
	public void setString(String key, String value)
	{
		try
		{
			super.put(key, value);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "Failed to Set String Value");
		}
	}
	
	@Override
	public boolean getBoolean(String key,boolean defaultValue)
	{
		try
		{
			defaultValue=super.getBoolean(key);
		}
		catch(JSONException e)
		{
		}
		
		return defaultValue;
	}

	@Override
	public void setBoolean(String key,boolean value)
	{
		try
		{
			super.put(key, value);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "Failed to Set Boolean Value");
		}
	}

	@Override
	public int getInt(String key, int defaultValue)
	{
		try
		{
			defaultValue=super.getInt(key);
		}
		catch(JSONException e)
		{
		}
		
		return defaultValue;
	}

	@Override
	public void setInt(String key, int value)
	{
		try
		{
			super.put(key, value);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "Failed to Set Integer Value");
		}
	}

	@Override
	public long getLong(String key, long defaultValue)
	{
		try
		{
			defaultValue=super.getLong(key);
		}
		catch(JSONException e)
		{
		}
		
		return defaultValue;
	}

	@Override
	public void setLong(String key, long value)
	{
		try
		{
			super.put(key, value);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "Failed to Set Long Value");
		}
	}

	@Override
	public float getFloat(String key, float defaultValue)
	{
		try
		{
			// Read as a double and narrowed, matching setFloat, which stores floats widened to
			// double.
			defaultValue=(float)super.getDouble(key);
		}
		catch(JSONException e)
		{
		}
		
		return defaultValue;
	}

	@Override
	public void setFloat(String key, float value)
	{
		// Widened to double before put, so getFloat reads the value back through getDouble.
		double data = value;
		
		try
		{
			super.put(key, data);
		}
		catch (JSONException e)
		{
			Logger.error(TAG, "Failed to Set Float Value");
		}
	}
}
