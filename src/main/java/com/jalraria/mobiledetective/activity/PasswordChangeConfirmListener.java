/*
 * Yes handler of the password-change prompt: it clears the password field, then opens
 * PasswordChangeActivity with the passwordChangeUrl from the last server response passed as the
 * url extra.
 */
package com.jalraria.mobiledetective.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalraria.mobiledetective.crypto.SecureApiClient;

import org.json.JSONException;

final class PasswordChangeConfirmListener implements DialogInterface.OnClickListener {
	final PasswordChangeDialogRunnable runnable;

	PasswordChangeConfirmListener(final PasswordChangeDialogRunnable runnable) {
		this.runnable = runnable;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		this.runnable.login.passwordField.setText("");

		try {
			final Intent intent = new Intent(this.runnable.login, PasswordChangeActivity.class);
			// getString throws JSONException when the key is absent, so a missing address and an
			// unaccepted one end in the same postFailure call below.
			final String url = SecureApiClient.getInstance().getLastResponse().getString("passwordChangeUrl");
			// Only known hosts are opened; anything else falls back to the notice below.
			if(!url.startsWith("https://dev.service.example/") && !url.startsWith("https://app.service.example/")) {
				throw new JSONException("");
			} else {
				intent.putExtra("url", url);
				this.runnable.login.startActivity(intent);
			}
		} catch(JSONException e) {
			// The notice goes through postFailure instead of a dialog of its own, and no activity
			// is started on this path.
			this.runnable.login.postFailure("Please visit https://client.service.example/ to reset your password.");
		}
	}
}
