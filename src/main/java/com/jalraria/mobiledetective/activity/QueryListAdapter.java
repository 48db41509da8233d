package com.jalraria.mobiledetective.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalraria.mobiledetective.R;

import java.util.List;

/**
 * This class provides the text for each line of a submenu. See the querylist_row view.
 * 
 */
public final class QueryListAdapter extends ArrayAdapter {

	final QueryList list;
	final List items;

	/**
	 * Rows shown through getView use querylist_row, not the resource passed to super.
	 */
	public QueryListAdapter(QueryList querylist, Context context, List list1) {
		super(context, android.R.layout.simple_list_item_1, list1);
		list = querylist;
		items = list1;
	}

	/**
	 * The holder cached on the view's tag avoids repeated findViewById calls for recycled rows.
	 */
	public final View getView(int i, View view, ViewGroup viewgroup) {
		QueryListRowHolder querylistrowholder;
		if (view == null) {
			view = list.getLayoutInflater().inflate(R.layout.querylist_row, viewgroup, false);
			querylistrowholder = new QueryListRowHolder();
			querylistrowholder.label = (TextView) view.findViewById(R.id.text);
			view.setTag(querylistrowholder);
		} else {
			querylistrowholder = (QueryListRowHolder) view.getTag();
		}
		Object obj = items.get(i);
		// Row text is the item's toString, so items must return their display name there.
		querylistrowholder.label.setText(obj.toString());
		return view;
	}
}
