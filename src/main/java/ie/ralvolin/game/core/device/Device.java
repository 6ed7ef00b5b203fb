package ie.ralvolin.game.core.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.settings.Settings;

import java.math.BigInteger;
import java.util.Random;
import java.util.UUID;

/**
 * 
 * Provides information about the device shared across the platform
 * 
 */
public class Device {
	
	 public static final String DEVICE_UUID_KEY = "_DeviceUUID";
	 public static final String TAG = "PlatformDevice";
	
	 protected Settings settings;
	 
	 private Context context;
	
	 public Device(Context context, Settings settings) {
		 
		 this.context = context;
		 this.settings = settings;
	 }
	 
	 
	/**
	 * Convenience method used to get the device's UUID. If none has been
	 * stored yet, one is created from the android_id and a random number
	 * and saved in the settings.
	 * 
	 * @return the device's UUID
	 */
	public UUID getDeviceID() {
		
		long androidID = 0L;
		UUID deviceUUID;
		
		// try load the existing UUID from the local store
		try {
			// With nothing stored this yields null, and UUID.fromString(null) throws, so the catch
			// handles both a missing and a malformed stored value.
			String UUIDString = settings.getString(DEVICE_UUID_KEY, null);
			deviceUUID = UUID.fromString(UUIDString);			
		} 
		// we don't have one saved, create one using android_id and a random uuid number
		catch (Exception e) {
			try {
				// ANDROID_ID is parsed as hex, and longValue keeps only its low 64 bits. If it is
				// absent or not hex, the failure is logged and androidID stays 0.
				androidID = new BigInteger(android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID), 16).longValue();
			}
			catch (Exception e1) {
				Logger.wtf(TAG, e1);
			}
			Random random = new Random();
			// A zero id falls back to a random value for the most significant half.
			androidID = androidID == 0 ? random.nextLong() : androidID;
			deviceUUID = new UUID(androidID, random.nextLong());
			// The UUID is persisted so later calls return the same value. Because the low half is
			// random, it cannot be rebuilt once the stored value is lost.
			settings.setString(DEVICE_UUID_KEY, deviceUUID.toString());
		}
		
		return deviceUUID;
	}
	
	/**
	 * Convenience method used to retrieve the device's connectivity subtype
	 * information (used when the connectivity type is mobile)...
	 * 
	 * This method will return the connection subtype as a string (or null)
	 * if there is no active network.
	 * 
	 *
	 * @return the connection subtype name or null
	 */
	public String getConnectivitySubType() {
	
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, hence the check below.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if(networkInfo != null) {
			return networkInfo.getSubtypeName();
		}
		
		return null;	
	}
	
	/**
	 * Convenience method used to retrieve the device's connectivity type
	 * information.
	 * 
	 * This method will return the connection type as a string.
	 * 
	 *
	 * @return the connection type name or null if there is no active network
	 */
	public String getConnectivityType() {
	
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		if(networkInfo != null) {
			return networkInfo.getTypeName();
		}
		
		return null;	
	}
}
