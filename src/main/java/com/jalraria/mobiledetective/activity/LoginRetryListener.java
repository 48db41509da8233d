/*
 * Dialog button handler that starts a fresh login attempt on the login screen by calling
 * attemptLogin.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

final class LoginRetryListener implements DialogInterface.OnClickListener {
	final Login login;

	LoginRetryListener(final Login login) {
		this.login = login;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.login.attemptLogin();
	}
}
