package com.jalraria.mobiledetective.activity;

import android.content.Intent;

/**
 * This runnable will transition from the Login activity to the MainActivity.
 * 
 */

final class LoginToMainRunnable implements Runnable {
	final Login login;

	LoginToMainRunnable(Login login) {
		this.login = login;
	}

	/**
	 * Login is finished after MainActivity starts, so Back does not return to the login screen.
	 */
	public final void run() {
		Intent intent = new Intent(login, MainActivity.class);
		login.startActivity(intent);
		login.finish();
	}
}
