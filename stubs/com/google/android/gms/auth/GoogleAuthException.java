/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here; it does no real sign-in. Only what google-api-client-android's GoogleAccountCredential
 * uses: the exception that a failed token request throws.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
