/*
 * Sends one query through the shared SecureApiClient and passes the reply, with the query's time,
 * to the main screen's postResponse.
 */
package com.jalraria.mobiledetective.activity;

import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.CryptoSessionException;
import com.jalraria.mobiledetective.crypto.SecureApiClient;

final class ServerResponseRunnable implements Runnable {
	final String message;

	final Long time;

	final MainActivity activity;

	ServerResponseRunnable(final MainActivity caller, final String message, final Long time) {
		this.activity = caller;
		this.message = message;
		this.time = time;
	}

	public final void run() {
		try {
			this.activity.postResponse(SecureApiClient.getInstance().sendQuery(this.message), this.time);
		} catch(CryptoException ex) {
			// As when the new login is refused: an empty answer ends the running row.
			this.activity.postResponse("", this.time);
		} catch(CryptoSessionException ex) {
			// A session failure posts no response at all, so the pending row gets nothing from
			// this run, and control passes to postSslError instead.
			this.activity.postSslError();
		}

	}
}
