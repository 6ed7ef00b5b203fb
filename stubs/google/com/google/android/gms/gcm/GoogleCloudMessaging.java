/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services'
 * play-services-gcm, which no package registry here serves. The app only reads the token scope.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

	public static final String INSTANCE_ID_SCOPE = "GCM";

	private GoogleCloudMessaging() {
	}
}
