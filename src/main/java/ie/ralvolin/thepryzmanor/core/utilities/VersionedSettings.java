/*
 * Keeps settings in a JSON file under a directory, each setting stored under its name as an object
 * that holds a value and an integer version. The constructor loads the file, each setter goes
 * through setSetting, which raises the version when the value changes and rewrites the file, and
 * each typed getter reads the value field and returns the caller's fallback when the setting is
 * absent or has the wrong type. merge applies a list of versioned settings from elsewhere and
 * skips entries older than the local copy, while getSettingsList exports the current entries in
 * the same form.
 */
package ie.ralvolin.thepryzmanor.core.utilities;

import ie.ralvolin.game.core.io.file.FileIO;
import ie.ralvolin.game.core.io.file.FileResource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.JSONSettings;
import ie.ralvolin.game.core.utilities.JSONUtilities;
import ie.ralvolin.thepryzmanor.core.model.VersionedSetting;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionedSettings extends JSONSettings {
	public static final String NOTIFICATION_KEY = "notifications";
	private static final String TAG = "VersionedSettings";
	public static final String VERSION_KEY = "version";
	public static final String NAME_KEY = "name";
	public static final String VALUE_KEY = "value";

	private FileIO fileIO;
	private String filename;
	private String directory;

	public enum MailroomOverlayState {
		OVERLAY,
		SIGN,
		NONE,
		;

		/**
		 * Turns a stored ordinal back into a state, and any ordinal outside the constants yields
		 * NONE; for example 1 gives SIGN and 7 gives NONE.
		 */
		public static MailroomOverlayState get(int ordinal) {
			MailroomOverlayState result = NONE;
			for (MailroomOverlayState state : values()) {
				if (ordinal == state.ordinal()) {
					result = state;
					break;
				}
			}
			return result;
		}
	}

	public VersionedSettings(FileIO fileIO, String directory, String filename) {
		this.directory = directory;
		this.filename = filename;
		this.fileIO = fileIO;
		read();
	}

	public List<VersionedSetting> getSettingsList() {
		Iterator<String> iter = keys();
		List<VersionedSetting> list = new ArrayList<VersionedSetting>();
		while (iter.hasNext()) {
			try {
				String name = iter.next();
				JSONObject setting = getJSONObject(name);
				int version = setting.getInt(VERSION_KEY);
				String value = setting.getString(VALUE_KEY);
				list.add(new VersionedSetting(name, version, value));
			} catch (JSONException e) {
				Logger.error(TAG, "Failed to Decode Setting from JSON Data");
			}
		}
		return list;
	}

	public void merge(List<VersionedSetting> list) {
		if (list != null) {
			for (VersionedSetting setting : list) {
				// Entries older than the local one are skipped.
				if (getLocalVersion(setting.getName()) > setting.getVersion()) {
					continue;
				}
				// An entry absent locally is created with its incoming version; an existing one
				// whose value changes gets its local version plus one, so local 3 and incoming 5
				// with a new value ends at 4.
				setSetting(setting.getName(), setting.getValue(), setting.getVersion());
			}
			write();
		}
	}

	private int getLocalVersion(String name) {
		try {
			return super.getJSONObject(name).getInt(VERSION_KEY);
		} catch (JSONException e) {
			// A missing or malformed setting ranks below any incoming version, so merge never
			// skips it.
			return Integer.MIN_VALUE;
		}
	}

	protected void increment(String name, int delta) {
		// Goes through setInt and so setSetting, which raises the version and rewrites the file on
		// each call with a nonzero delta.
		int current = getInt(name, 0);
		setInt(name, current + delta);
	}

	public void setShowNewPlayerFlow(boolean shouldShow) {
		setBoolean("showNewPlayerFlow", shouldShow);
	}

	public boolean shouldShowNewPlayerFlow() {
		return getBoolean("showNewPlayerFlow", false);
	}

	public void setShowPowerupOverlay(boolean shouldShow) {
		setBoolean("showPowerupOverlay", shouldShow);
	}


	public boolean shouldShowPowerupOverlay() {
		return getBoolean("showPowerupOverlay", true);
	}

	public void setShowMailroomOverlay(MailroomOverlayState shouldShow) {
		// Stored by ordinal, so reordering the enum constants changes what saved values mean.
		setInt("showMailroomOverlay", shouldShow.ordinal());
	}

	public MailroomOverlayState shouldShowMailroomOverlay() {
		return MailroomOverlayState.get(getInt("showMailroomOverlay", MailroomOverlayState.OVERLAY.ordinal()));
	}

	public void setShowSoLPowerupOverlay(boolean shouldShow) {
		setBoolean("showSoLPowerupOverlay", shouldShow);
	}

	public boolean shouldShowSoLPowerupOverlay() {
		return getBoolean("showSoLPowerupOverlay", true);
	}

	public void setShouldShowRatingOverlay(boolean shouldShow) {
		setBoolean("showRatingOverlay", shouldShow);
	}

	public void setRatingReminder(long days) {
		// Stores an absolute time in epoch seconds; for example days = 3 stores now plus 259200,
		// and days is a long, so the product doesn't overflow int.
		setLong("ratingReminder", System.currentTimeMillis() / 1000 + days * 24 * 60 * 60);
	}

	public void setShouldShowInviteOverlay(boolean shouldShow) {
		setBoolean("showInviteOverlay", shouldShow);
	}

	public boolean areNotificationsEnabled(boolean fallback) {
		return getBoolean(NOTIFICATION_KEY, fallback);
	}

	public void setNotificationsEnabled(boolean enabled) {
		setBoolean(NOTIFICATION_KEY, enabled);
	}

	private FileResource getFileResource() {
		// The directory is created before each open, so a first write can succeed on a fresh
		// install.
		fileIO.createDirectory(directory);
		return fileIO.getFile(directory + File.separator + filename + ".json");
	}

	private void read() {
		FileResource file = getFileResource();

		try {
			JSONObject object = JSONUtilities.read(file);
			for (Iterator<String> iter = object.keys() ; iter.hasNext() ; ) {
				String key = iter.next();
				// Each top-level value must be a JSON object; a value that isn't one throws and
				// ends the loop, keeping the keys already copied.
				super.put(key, object.getJSONObject(key));
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, "Unsupported String Encoding");
		} catch (IOException e) {
			Logger.error(TAG, "IOException During JSON Decode");
		} catch (JSONException e) {
			Logger.error(TAG, "JSON Exception During JSON Decode or Merge");
		} finally {
			file.close();
		}

	}

	private void write() {
		FileResource file = getFileResource();

		// read has no such check and relies on getFileResource returning a file.
		if (file == null) {
			Logger.wtf("PlayerSettings", "Unable to Open Player Settings File");
		} else {
			try {
				JSONUtilities.write(file, this);
			} catch (IOException e) {
				Logger.error("PlayerSettings", "Error While Writing Settings to File");
			} finally {
				file.close();
			}
		}
	}

	/**
	 * fallbackVersion is used only when the setting doesn't exist yet; an existing setting always
	 * advances from its own stored version.
	 */
	protected void setSetting(String name, Object value, int fallbackVersion) {
		try {
			JSONObject setting = super.getJSONObject(name);
			// Compares with equals on the stored object, so a setter call with the stored value
			// returns below without raising the version or writing.
			if (!setting.get(VALUE_KEY).equals(value)) {
				try {
					setting.put(VALUE_KEY, value);
					int version = setting.getInt(VERSION_KEY);
					setting.put(VERSION_KEY, version + 1);
				} catch (JSONException e) {
					Logger.error(TAG, "Error While Setting Value Key");
				}
			} else {
				return;
			}
		} catch (JSONException e) {
			JSONObject setting = new JSONObject();
			try {
				// New settings start at fallbackVersion, which is 0 for plain setter calls and the
				// incoming version during merge.
				setting.put(VERSION_KEY, fallbackVersion);
				setting.put(VALUE_KEY, value);
				super.put(name, setting);
			} catch (JSONException ex) {
				Logger.error(TAG, "Error While Creating Setting");
			}
		}
		write();

	}

	protected void setSetting(String name, Object value) {
		setSetting(name, value, 0);
	}

	@Override
	public String getString(String name, String fallback) {
		try {
			JSONObject setting = super.getJSONObject(name);
			return setting.getString(VALUE_KEY);
		} catch (JSONException e) {
			return fallback;
		}
	}

	public void addToValue(String name) {
		setSetting(name, getInt(name, 0) + 1);
	}

	@Override
	public void setString(String name, String value) {
		setSetting(name, value);
	}
	
	@Override
	public boolean getBoolean(String name, boolean fallback) {
		try {
			JSONObject setting = super.getJSONObject(name);
			return setting.getBoolean(VALUE_KEY);
		} catch (JSONException e) {
			return fallback;
		}
	}

	@Override
	public void setBoolean(String name, boolean value) {
		setSetting(name, value);
	}

	@Override
	public int getInt(String name, int fallback) {
		try {
			JSONObject setting = super.getJSONObject(name);
			return setting.getInt(VALUE_KEY);
		} catch (JSONException e) {
			return fallback;
		}
	}

	@Override
	public void setInt(String name, int value) {
		setSetting(name, value);
	}

	@Override
	public long getLong(String name, long fallback) {
		try {
			JSONObject setting = super.getJSONObject(name);
			return setting.getLong(VALUE_KEY);
		} catch (JSONException e) {
			return fallback;
		}
	}

	@Override
	public void setLong(String name, long value) {
		setSetting(name, value);
	}

	@Override
	public float getFloat(String name, float fallback) {
		try {
			JSONObject setting = super.getJSONObject(name);
			// The value is read as a double and narrowed, so integer-valued entries read as floats
			// too.
			return (float) setting.getDouble(VALUE_KEY);
		} catch (JSONException e) {
			return fallback;
		}
	}

	@Override
	public void setFloat(String name, float value) {
		setSetting(name, value);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		// Saves the current settings once more when the object is finalized.
		write();
	}
}
