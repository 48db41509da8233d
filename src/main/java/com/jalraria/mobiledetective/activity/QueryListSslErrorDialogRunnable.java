/*
 * Shows an alert about a suspicious SSL error over the query list. Pressing OK runs
 * QueryListSslErrorOkListener, which finishes the list activity.
 */
package com.jalraria.mobiledetective.activity;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

/**
 * Show a dialog that tells the user that the SSL authorization has failed.
 * 
 */
final class QueryListSslErrorDialogRunnable implements Runnable {

	/**
	 * QueryListSslErrorOkListener reads this back through the runnable to set the result and
	 * finish.
	 */
	final QueryList list;

	QueryListSslErrorDialogRunnable(QueryList querylist) {
		list = querylist;
	}

	public final void run() {
		(new AlertDialog.Builder(list))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(list.getString(R.string.ErrorAlertDialogTitle))
						.setMessage(list.getString(R.string.suspicious_ssl_error))
						.setCancelable(true)
						.setPositiveButton(list.getString(R.string.ErrorAlertDialogOKButton),
										new QueryListSslErrorOkListener(this)).show();
	}
}
