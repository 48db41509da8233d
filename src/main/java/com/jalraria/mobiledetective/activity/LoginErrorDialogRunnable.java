package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

/**
 * This runnable is used if something goes wrong with the SSL certificate to build a dialog
 * box to inform the user of an error.
 * 
 */

final class LoginErrorDialogRunnable implements Runnable {
	final Login login;

	LoginErrorDialogRunnable(Login login) {
		this.login = login;
	}

	public final void run() {
		// Indeterminate progress is turned off before the error appears. OK is handled by
		// FinishActivityListener, while cancelling only closes the dialog.
		login.progressBar.setIndeterminate(false);
		(new AlertDialog.Builder(login))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(login.getString(R.string.ErrorAlertDialogTitle))
						.setMessage(login.getString(R.string.suspicious_ssl_error))
						.setCancelable(true)
						.setPositiveButton(login.getString(R.string.ErrorAlertDialogOKButton),
										new FinishActivityListener(this)).show();
	}
}
