/*
 * Runs the startup checks for the login screen: after a half-second pause it runs the OpenSSL FIPS
 * self-test and then two device checks, and posts the success status only when all three pass.
 */
package com.jalraria.mobiledetective.activity;

import com.device.check.IntegrityCheck;
import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.util.DeviceSupport;
import com.jalraria.mobiledetective.crypto.CryptoException;
import com.jalraria.mobiledetective.crypto.OpenSSLFIPS;

final class FipsSelfTestRunnable implements Runnable {
	final Login login;

	FipsSelfTestRunnable(final Login login) {
		this.login = login;
	}

	public final void run() {
		try {
			Thread.sleep(500L);
			OpenSSLFIPS.selfTest();
			if(DeviceSupport.isUnsupported()) {
				// Each device check throws CryptoException with its own error code, so the text
				// handed to postFailure tells which check failed.
				throw new CryptoException("Your device is not supported, contact support. Error code alpha.");
			}

			if(IntegrityCheck.isDeviceUnsupported()) {
				throw new CryptoException("Your device is not supported, contact support. Error code bravo.");
			}

			this.login.postStatus(this.login.getString(R.string.FIPS140SelfTestPassed));
		} catch(CryptoException e) {
			this.login.postFailure(e.getMessage());
		} catch(InterruptedException ignored) {}
	}
}
