package com.jalraria.mobiledetective.activity;

import android.app.Dialog;

/**
 * Dismiss the dialog if it is still showing, handing on any pending item first.
 * 
 */
final class MainDismissDialogRunnable implements Runnable {

	final Dialog dialog;
	final MainActivity activity;

	MainDismissDialogRunnable(MainActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * If the dialog is already closed, nothing happens, and the pending item is not processed
	 * here.
	 */
	public final void run() {
		if (dialog.isShowing()) {
			if (activity.pending != null) {
				MainActivity.processPending(activity, activity.pending);
			}

			dialog.dismiss();
		}
	}
}
