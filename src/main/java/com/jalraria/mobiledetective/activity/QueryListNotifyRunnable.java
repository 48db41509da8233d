package com.jalraria.mobiledetective.activity;

/**
 * Notify the adapter that the set of query names to choose from has updated.
 * 
 */
final class QueryListNotifyRunnable implements Runnable {

	final QueryList list;

	QueryListNotifyRunnable(QueryList querylist) {
		list = querylist;
	}

	/**
	 * Must run on the UI thread, because it refreshes the adapter's views.
	 */
	public final void run() {
		list.adapter.notifyDataSetChanged();
	}
}
