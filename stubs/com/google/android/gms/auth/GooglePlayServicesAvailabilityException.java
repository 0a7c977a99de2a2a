/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here; it does no real sign-in. Only what google-api-client-android's GoogleAccountCredential
 * uses: a token failure because Play services is missing or outdated, with its status code.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	private final int _connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		_connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return _connectionStatusCode;
	}
}
