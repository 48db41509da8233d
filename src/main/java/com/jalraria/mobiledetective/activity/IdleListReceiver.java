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

	IdleListReceiver(IdleListActivity idlelistactivity) {
		activity = idlelistactivity;
	}

	public final void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		// Only the "IDLER" action matters. The idle decision itself is left to the activity's
		// postCheck.
		if (s.equals("IDLER"))
			activity.postCheck(context);
	}
}
