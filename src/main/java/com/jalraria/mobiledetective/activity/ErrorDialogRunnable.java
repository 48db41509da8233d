/*
 * Shows a cancelable error dialog with the given message on the login screen, after stopping the
 * progress bar's indeterminate animation; its OK button goes to ErrorDismissListener, which
 * finishes the screen, while cancelling with back only closes the dialog.
 */
package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

final class ErrorDialogRunnable implements Runnable {
	final String message;

	final Login login;

	ErrorDialogRunnable(final Login login, final String message) {
		this.login = login;
		this.message = message;
	}

	public final void run() {
		this.login.progressBar.setIndeterminate(false);
		(new AlertDialog.Builder(this.login)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.login.getString(R.string.ErrorAlertDialogTitle)).setMessage(this.message).setCancelable(true).setPositiveButton(this.login.getString(R.string.ErrorAlertDialogOKButton), new ErrorDismissListener(this)).show();
	}
}
