/*
 * Fills each row of the query list with an item's toString. It inflates querylist_row once for
 * each new row and keeps the row's text view in a QueryListRowHolder tag for reuse.
 */
package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalraria.mobiledetective.R;

import java.util.List;

/**
 * This class provides the text for each line of a submenu. See the querylist_row view.
 * 
 */
public final class QueryListAdapter extends ArrayAdapter {

	final QueryList list;
	final List items;

	public QueryListAdapter(QueryList list, Context context, List items) {
		super(context, android.R.layout.simple_list_item_1, items);
		this.list = list;
		this.items = items;
	}

	/**
	 * A recycled view must have been made here, since its tag is cast to QueryListRowHolder.
	 */
	public final View getView(int position, View view, ViewGroup parent) {
		QueryListRowHolder holder;
		if (view == null) {
			view = list.getLayoutInflater().inflate(R.layout.querylist_row, parent, false);
			holder = new QueryListRowHolder();
			holder.label = view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			holder = (QueryListRowHolder) view.getTag();
		}
		holder.label.setText(items.get(position).toString());
		return view;
	}
}
