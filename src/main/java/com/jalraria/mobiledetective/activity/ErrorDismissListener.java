/*
 * OK handler for the dialog built by ErrorDialogRunnable: it sets the login screen's result to
 * RESULT_OK and then finishes that screen, so the caller receives that result.
 */
package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {
	final ErrorDialogRunnable runnable;

	ErrorDismissListener(final ErrorDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.runnable.login.setResult(Activity.RESULT_OK);
		this.runnable.login.finish();
	}
}
