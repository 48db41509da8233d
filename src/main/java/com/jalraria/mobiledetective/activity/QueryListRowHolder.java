package com.jalraria.mobiledetective.activity;

import android.widget.TextView;

/**
 * This class is used to hold the information of a single row of a submenu. See the querylist_row
 * view.
 * 
 */
final class QueryListRowHolder {

	/**
	 * Cached on the row view's tag so getView does not repeat findViewById.
	 */
	TextView label;

	QueryListRowHolder() {
	}
}
