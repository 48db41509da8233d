/*
 * Dialog button handler that calls KeyStoreHelper.wipe with the login screen and only then cancels
 * the dialog it was clicked in.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;

import com.jalraria.mobiledetective.crypto.KeyStoreHelper;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final Login login;

	CancelDialogListener(final Login login) {
		this.login = login;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		KeyStoreHelper.wipe(this.login);
		dialog.cancel();
	}
}
