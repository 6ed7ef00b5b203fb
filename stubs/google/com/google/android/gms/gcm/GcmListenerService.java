/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService of Google Play services'
 * play-services-gcm, which no package registry here serves. The app only extends it
 * (NotificationListenService), so it is a plain service that nothing binds to.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
