package ie.ralvolin.game.location;

/**
 * An Immutable Position Fix, Copied From the Platform Location
 * 
 */
public class Location {

	/**
	 * The Estimated Accuracy Radius in Metres
	 */
	private final float accuracy;

	/**
	 * The Position in Degrees
	 */
	private final double latitude, longitude;

	/**
	 * Default Constructor, Set the Accuracy and Position
	 * 
	 * @param accuracy The Estimated Accuracy Radius in Metres
	 * @param latitude The Latitude in Degrees
	 * @param longitude The Longitude in Degrees
	 */
	public Location(float accuracy, double latitude, double longitude) {
		this.accuracy = accuracy;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @return The Estimated Accuracy Radius in Metres
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * @return The Latitude in Degrees
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return The Longitude in Degrees
	 */
	public double getLongitude() {
		return longitude;
	}

}
