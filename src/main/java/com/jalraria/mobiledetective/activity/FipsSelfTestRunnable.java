package com.jalraria.mobiledetective.activity;

import com.devicecheck.detection.DeviceCheck;
import com.jalraria.mobiledetective.R;
import com.jalraria.mobiledetective.core.DeviceSupport;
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
				throw new CryptoException("Your device is not supported, contact support. Error code alpha.");
			}

			if(DeviceCheck.isUnsupported()) {
				throw new CryptoException("Your device is not supported, contact support. Error code bravo.");
			}

			Login.access$300(this.login, this.login.getString(R.string.FIPS140SelfTestPassed));
		} catch(CryptoException e) {
			Login.access$100(this.login, e.getMessage());
		} catch(InterruptedException ignored) {}
	}
}
