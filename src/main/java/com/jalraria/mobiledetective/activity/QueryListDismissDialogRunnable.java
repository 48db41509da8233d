package com.jalraria.mobiledetective.activity;

/**
 * Dismiss the progress dialog of the query list.
 * 
 */
final class QueryListDismissDialogRunnable implements Runnable {

	final QueryList list;

	QueryListDismissDialogRunnable(QueryList querylist) {
		list = querylist;
	}

	/**
	 * Any exception from dismiss is ignored, so an already closed dialog does not crash.
	 */
	public final void run() {
		if (list.progressDialog != null) {
			try {
				list.progressDialog.dismiss();
			} catch (Exception exception) {
			}
		}
	}
}
