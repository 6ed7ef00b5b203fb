/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Play services' play-services-iid,
 * which no package registry here serves. It keeps only what the app uses, in memory: getToken
 * issues a fresh random token the first time a sender asks for a scope and gives the same one
 * after that; deleteToken forgets it, so the next getToken issues a new one.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {

	private static InstanceID instance;

	private final Map<String, String> tokens = new HashMap<String, String>();

	private InstanceID() {
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null) {
			instance = new InstanceID();
		}
		return instance;
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = authorizedEntity + "/" + scope;
		String token = tokens.get(key);
		if (token == null) {
			token = UUID.randomUUID().toString();
			tokens.put(key, token);
		}
		return token;
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		tokens.remove(authorizedEntity + "/" + scope);
	}
}
