/*
 * Dialog button handler for the main screen that forwards the click to its handOnPick method; the
 * dialog and the button index are ignored.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

final class MainActionListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainActionListener(final MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.handOnPick();
	}
}
