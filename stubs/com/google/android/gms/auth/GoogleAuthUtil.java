/*
 * Stand-in for Google Play services' sign-in (com.google.android.gms.auth), which can't be had
 * here; it does no real sign-in. Only what google-api-client-android's GoogleAccountCredential
 * calls: the token for an account is made from the account name itself, and invalidating a
 * token does nothing.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("no account selected");
		}
		return accountName;
	}

	public static void invalidateToken(Context context, String token) {
	}
}
