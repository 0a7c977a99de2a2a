/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here; it does no real sign-in. Only what google-api-client-android's GoogleAccountCredential
 * uses: a token failure the user can mend through the activity the intent starts.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent _intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		_intent = intent;
	}

	public Intent getIntent() {
		return _intent;
	}
}
