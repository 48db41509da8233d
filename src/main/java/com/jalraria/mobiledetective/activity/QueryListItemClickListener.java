/*
 * Opens the query at the tapped position by passing that entry's value from list.queries to
 * QueryList.openQuery; the position must index that list.
 */
package com.jalraria.mobiledetective.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listen for clicks on query name list.
 * 
 */
final class QueryListItemClickListener implements AdapterView.OnItemClickListener {

	final QueryList list;

	QueryListItemClickListener(QueryList querylist) {
		list = querylist;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QueryList.openQuery(list, list.queries.get(position).getValue());
	}
}
