/*
 * No handler of the password-change prompt: it clears the login password field and cancels the
 * dialog, leaving the user on the login screen.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

final class PasswordChangeCancelListener implements DialogInterface.OnClickListener {
	final PasswordChangeDialogRunnable runnable;

	PasswordChangeCancelListener(final PasswordChangeDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.runnable.login.passwordField.setText("");
		dialog.cancel();
	}
}
