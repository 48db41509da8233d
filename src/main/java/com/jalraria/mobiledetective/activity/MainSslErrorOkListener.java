package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listen for click on OK button to dismiss the dialog telling user that the SSL authorization
 * has failed.
 * 
 */
final class MainSslErrorOkListener implements DialogInterface.OnClickListener {

	final MainSslErrorDialogRunnable parent;

	MainSslErrorOkListener(MainSslErrorDialogRunnable parent) {
		this.parent = parent;
	}

	/**
	 * The result is set before finish so that the caller receives it. A result set after finishing
	 * is not delivered.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		parent.activity.setResult(Activity.RESULT_OK);
		parent.activity.finish();
	}
}
