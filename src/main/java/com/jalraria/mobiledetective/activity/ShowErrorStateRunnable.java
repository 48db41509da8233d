/*
 * Puts the login screen into its error state: it shows the message, hides the progress bar and
 * makes the login button visible again for another attempt.
 */
package com.jalraria.mobiledetective.activity;

import android.view.View;

final class ShowErrorStateRunnable implements Runnable {
	final String message;

	final Login login;

	ShowErrorStateRunnable(final Login login, final String message) {
		this.login = login;
		this.message = message;
	}

	public final void run() {
		this.login.messageView.setText(this.message);
		this.login.progressBar.setVisibility(View.INVISIBLE);
		this.login.loginButton.setVisibility(View.VISIBLE);
	}
}
