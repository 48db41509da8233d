/*
 * OK handler for the plain error dialog built by PasswordChangeDialogRunnable: it sets the login
 * screen's result to RESULT_OK and clears the password field, but leaves the screen open for
 * another try.
 */
package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class ErrorDialogOkListener implements DialogInterface.OnClickListener {
	final PasswordChangeDialogRunnable runnable;

	ErrorDialogOkListener(final PasswordChangeDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.runnable.login.setResult(Activity.RESULT_OK);
		this.runnable.login.passwordField.setText("");
	}
}
