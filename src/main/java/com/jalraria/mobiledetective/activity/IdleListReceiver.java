package com.jalraria.mobiledetective.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Check to see if enough time has passed that the user should be forced to logout.
 * 
 */
final class IdleListReceiver extends BroadcastReceiver {

	final IdleListActivity activity;

	IdleListReceiver(IdleListActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		// Only the "IDLER" action matters. The idle decision itself is left to the activity's
		// postCheck.
		if (intent.getAction().equals("IDLER"))
			activity.postCheck(context);
	}
}
