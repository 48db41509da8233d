/*
 * Dialog button handler for the main screen that only cancels the dialog; the activity it holds is
 * not touched here.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

final class MainCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainCancelListener(final MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
