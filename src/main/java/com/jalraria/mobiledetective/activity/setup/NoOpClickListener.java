/*
 * Button listener for the server-name alert that takes no action, so the button press alone
 * dismisses the dialog.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final EnrollSetupBasics activity;

    NoOpClickListener(EnrollSetupBasics parent) {
        activity = parent;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// noop
	}
}
