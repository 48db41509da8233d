package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Listen for click on OK button to dismiss the dialog telling user that the SSL authorization
 * has failed.
 * 
 */
final class QueryListSslErrorOkListener implements DialogInterface.OnClickListener {

	final QueryListSslErrorDialogRunnable parent;

	QueryListSslErrorOkListener(QueryListSslErrorDialogRunnable parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// The result is set before finish so that the caller receives it. A result set after
		// finishing is not delivered.
		parent.list.setResult(Activity.RESULT_OK);
		parent.list.finish();
	}
}
