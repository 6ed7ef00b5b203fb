/*
 * Wraps the platform location service to give the game a coarse, low-power position as its own
 * Location value. getLastLocation reads the cached fix at once, while requestUpdate moves to the
 * UI thread, registers a one-shot platform listener and hands the first fix to the caller's
 * listener through a Task on the given executor. Both paths choose their provider through
 * getLocationProvider, which yields null when no enabled provider matches, so callers can check
 * hasLocationProvider first.
 */
package ie.ralvolin.game.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.os.Bundle;

import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;

public class LocationManager {
	
	public interface LocationListener {
		public void onLocationUpdate(LocationManager that, Location location);
	}
	
	private Activity activity = null;
	
	public LocationManager(Activity activity) {
		this.activity = activity;
	}
	
	public Location getLastLocation() {
		Location location = null;
		final android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			final String provider = getLocationProvider();
			// A null provider means no enabled provider meets the criteria, so the cached lookup
			// is skipped and null is returned.
			final android.location.Location androidLocation = provider != null ? manager.getLastKnownLocation(provider) : null;
			
			if (androidLocation != null) {
				location = new Location(androidLocation.getAccuracy(), androidLocation.getLatitude(), androidLocation.getLongitude());
			}
		}
		
		return location;
	}
	
	public void requestUpdate(final TaskExecutor executor, final LocationListener listener) {
		// requestLocationUpdates without an explicit Looper delivers callbacks on the calling
		// thread's Looper, so registration is done on the UI thread, which has one.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestUpdateUI(executor, listener);
			}
		});
	}
	
	public boolean hasLocationProvider() {
		return getLocationProvider() != null;
	}
	
	protected void requestUpdateUI(final TaskExecutor executor, final LocationListener listener) {
		final android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		final String provider = getLocationProvider();
		final LocationManager locationManager = this;
		// With no provider the request ends silently and the listener is never called.
		if (provider == null) {
			return;
		}
		
		// Zero minimum time and distance ask for the first fix as soon as the provider has one.
		manager.requestLocationUpdates(provider, 0, 0, new android.location.LocationListener() {

			@Override
			public void onLocationChanged(final android.location.Location location) {
				// The platform listener removes itself on its first fix, so each requestUpdate
				// call yields at most one callback.
				manager.removeUpdates(this);
				// The caller's listener runs on the supplied executor, not on the UI thread that
				// received the fix.
				Task callbackProcess = new Task(executor) {

					@Override
					public void run() {
						listener.onLocationUpdate(locationManager, new Location(location.getAccuracy(), location.getLatitude(), location.getLongitude()));
					}

				};
				
				callbackProcess.start();
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
		});
	}
	
	protected String getLocationProvider() {
		final android.location.LocationManager manager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		else {
			Criteria criteria = new Criteria();
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			
			// Passing true limits the choice to enabled providers, so this returns null when none
			// qualifies.
			return manager.getBestProvider(criteria, true);
		}
	}

}
