package com.jalraria.mobiledetective.activity;

import android.widget.TextView;

/**
 * This class is used to hold the information of a single row of the results display. See the
 * rowlayout view.
 * 
 */
final class ResultRowHolder {

	/**
	 * Cached on the row view's tag so getView does not repeat findViewById.
	 */
	TextView label;

	ResultRowHolder() {
	}
}
