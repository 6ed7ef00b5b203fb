/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's legacy GCM client library
 * (gcm.jar), which no package registry serves. It keeps only what the app uses: the receiver hands
 * each GCM broadcast to the intent service named by getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/**
	 * By default the app package's GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
