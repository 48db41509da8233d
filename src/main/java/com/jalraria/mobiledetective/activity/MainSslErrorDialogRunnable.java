/*
 * Shows an alert about a suspicious SSL error over the main activity. Pressing OK runs
 * MainSslErrorOkListener, which finishes the activity.
 */
package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

/**
 * Show a dialog that tells the user that the SSL authorization has failed.
 * 
 */
final class MainSslErrorDialogRunnable implements Runnable {

	final MainActivity activity;

	MainSslErrorDialogRunnable(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The dialog is cancelable, so closing it with back leaves the activity open; only OK finishes
	 * it.
	 */
	public final void run() {
		(new AlertDialog.Builder(activity))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(activity.getString(R.string.ErrorAlertDialogTitle))
						.setMessage(activity.getString(R.string.suspicious_ssl_error))
						.setCancelable(true)
						.setPositiveButton(activity.getString(R.string.ErrorAlertDialogOKButton),
										new MainSslErrorOkListener(this)).show();
	}
}
