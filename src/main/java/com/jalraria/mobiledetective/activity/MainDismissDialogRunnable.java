package com.jalraria.mobiledetective.activity;

import android.app.Dialog;

/**
 * Dismiss the dialog if it is still showing, handing on any pending item first.
 * 
 */
final class MainDismissDialogRunnable implements Runnable {

	final Dialog dialog;
	final MainActivity activity;

	MainDismissDialogRunnable(MainActivity activity1, Dialog dialog1) {
		activity = activity1;
		dialog = dialog1;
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
