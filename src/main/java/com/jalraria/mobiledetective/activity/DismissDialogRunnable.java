/*
 * Closes the login screen's progress dialog if one exists; any exception thrown by dismiss is
 * caught and ignored.
 */
package com.jalraria.mobiledetective.activity;

final class DismissDialogRunnable implements Runnable {
	final Login login;

	DismissDialogRunnable(final Login login) {
		this.login = login;
	}

	public final void run() {
		try {
			if(this.login.progressDialog != null) {
				this.login.progressDialog.dismiss();
			}
		} catch(Exception ignored) {}
	}
}
