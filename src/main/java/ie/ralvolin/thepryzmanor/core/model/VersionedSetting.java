package ie.ralvolin.thepryzmanor.core.model;

/**
 * One setting as it is synced with the server: its name, the version it was last changed at and
 * its value as text. VersionedSettings lists and merges these; SettingSyncRequest and
 * SettingSyncResponse carry them as {"name", "version", "value"} JSON objects.
 */
public class VersionedSetting {
	private String name;
	private int version;
	private String value;

	public VersionedSetting(String name, int version, String value) {
		this.name = name;
		this.version = version;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public String getValue() {
		return value;
	}
}
