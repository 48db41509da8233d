package com.jalraria.mobiledetective.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Check to see if enough time has passed for forcing the user to logout.
 * 
 */

final class IdleReceiver extends BroadcastReceiver {

	final IdleActivity activity;

	IdleReceiver(IdleActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only the "IDLER" action matters. The idle decision itself is left to IdleActivity.postCheck.
	 */
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("IDLER"))
			activity.postCheck(context);
	}
}
