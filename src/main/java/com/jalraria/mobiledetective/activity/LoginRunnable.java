/*
 * Performs one login through the shared SecureApiClient and reports the outcome to the login
 * screen: on success it opens the main screen and remembers the user name, otherwise it shows an
 * error message.
 */
package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.CryptoSessionException;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

final class LoginRunnable implements Runnable {
	final Login login;

	LoginRunnable(final Login login) {
		this.login = login;
	}

	public final void run() {
		try {
			if(SecureApiClient.getInstance().login()) {
				this.login.openMain();
				// The user name is stored under UserName in a private preferences file; apply
				// writes it in the background.
				final SharedPreferences.Editor editor = this.login.getSharedPreferences("JalraRiaMobileDetective", Context.MODE_PRIVATE).edit();
				editor.putString("UserName", this.login.userNameField.getText().toString());
				editor.apply();
			} else {
				// Prefers the message field of the server's last response and falls back to a
				// generic text only when no response was kept.
				final String message = SecureApiClient.getInstance().getLastResponse() != null ? SecureApiClient.getInstance().getLastResponse().getString("message") : this.login.getString(R.string.UnableToLogin1);
				this.login.showError(message);
			}
		} catch(CryptoException e) {
			this.login.showError(e.getMessage());
		} catch(Exception e) {
			this.login.showError(String.format("%s\n\n%s", this.login.getString(R.string.UnableToLogin1), e.toString()));
		} catch(CryptoSessionException e) {
			this.login.postSslError();
		} finally {
			// Runs on every path, so the progress indicator closes whether the login succeeded,
			// was refused or threw.
			this.login.dismissProgress();
		}

	}
}
