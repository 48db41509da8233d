package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.content.Intent;

import com.jalraria.mobiledetective.util.Session;

/**
 * The IdleReceiver or IdleListReceiver has determined from the broadcasts that the user
 * has been idle for too long. The user is forced to give up all access to the application
 * and is sent to the login screen, as if this were a newly started application.
 * 
 */

final class IdleListLogoutRunnable implements Runnable {
	final IdleListActivity activity;
	final Context context;

	IdleListLogoutRunnable(IdleListActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * The session is cleared before Login starts, so nothing from it remains. Finishing removes
	 * this list activity from the back stack.
	 */
	public final void run() {
		Session.clear();
		Intent intent = new Intent(context, Login.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
