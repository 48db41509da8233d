package com.jalraria.mobiledetective.activity;

import android.content.Intent;

/**
 * Launch the XMLQueryActivity with the cached query list and the ID of the chosen query.
 * 
 */
final class StartXmlQueryRunnable implements Runnable {

	final QueryList list;
	final String listId;

	StartXmlQueryRunnable(QueryList list, String listId) {
		this.list = list;
		this.listId = listId;
	}

	public final void run() {
		Intent intent = new Intent(list, XMLQueryActivity.class);
		// The lock keeps RefreshQueryListRunnable from replacing queryListXml during this read.
		synchronized (list.lock) {
			intent.putExtra("xmlQueryList", list.queryListXml);
		}
		intent.putExtra("xmlQueryListID", listId);
		// The result comes back to QueryList's onActivityResult with this request code.
		list.startActivityForResult(intent, 1236);
	}
}
