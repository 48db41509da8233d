/*
 * Stops the login progress bar's indeterminate animation and then shows one of two dialogs, chosen
 * by whether the last server response carries a passwordChangeUrl.
 */
package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

final class PasswordChangeDialogRunnable implements Runnable {
	final Login login;

	final String message;

	PasswordChangeDialogRunnable(final Login login, final String message) {
		this.login = login;
		this.message = message;
	}

	public final void run() {
		this.login.progressBar.setIndeterminate(false);
		// With the key present, a non-cancelable yes/no prompt appears and the given message is
		// not shown; Yes goes to PasswordChangeConfirmListener and No to
		// PasswordChangeCancelListener. Without the key, or with no response kept, the message
		// appears in a cancelable error dialog whose OK keeps the screen open.
		if(SecureApiClient.getInstance().getLastResponse() != null && SecureApiClient.getInstance().getLastResponse().has("passwordChangeUrl")) {
			(new AlertDialog.Builder(this.login)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.login.getString(R.string.PasswordChangeDialogTitle)).setMessage(this.login.getString(R.string.PasswordChangeDialogText)).setCancelable(false).setPositiveButton(this.login.getString(R.string.yes), new PasswordChangeConfirmListener(this)).setNegativeButton(this.login.getString(R.string.no), new PasswordChangeCancelListener(this)).show();
		} else {
			(new AlertDialog.Builder(this.login)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(this.login.getString(R.string.ErrorAlertDialogTitle)).setMessage(this.message).setCancelable(true).setPositiveButton(this.login.getString(R.string.ErrorAlertDialogOKButton), new ErrorDialogOkListener(this)).show();
		}
	}
}
