/*
 * Confirmation handler on the main screen that calls AppUtils.logout and then finishes the main
 * activity, in that order.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

import com.jalraria.mobiledetective.util.AppUtils;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	LogoutConfirmListener(final MainActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		AppUtils.logout();
		this.activity.finish();
	}
}
