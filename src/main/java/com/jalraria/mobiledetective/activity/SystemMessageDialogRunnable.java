/*
 * Shows a cancelable alert on the main screen titled System Message that holds the given text.
 */
package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

final class SystemMessageDialogRunnable implements Runnable {
	final String message;

	final MainActivity activity;

	SystemMessageDialogRunnable(final MainActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	/**
	 * The OK button has a null listener, so pressing it only closes the dialog and nothing else on
	 * the screen changes.
	 */
	public final void run() {
		(new AlertDialog.Builder(this.activity)).setIcon(android.R.drawable.ic_dialog_alert).setTitle("System Message").setMessage(this.message).setCancelable(true).setPositiveButton(this.activity.getString(R.string.ErrorAlertDialogOKButton), null).show();
	}
}
