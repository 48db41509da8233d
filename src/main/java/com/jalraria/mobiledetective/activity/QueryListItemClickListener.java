package com.jalraria.mobiledetective.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listen for clicks on query name list.
 * 
 */
final class QueryListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final QueryList list;

	QueryListItemClickListener(QueryList querylist) {
		list = querylist;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		String s = ((com.jalraria.mobiledetective.model.QueryOption) list.queries.get(i)).getValue();
		QueryList.openQuery(list, s);
	}
}
