package com.jalraria.mobiledetective.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

/**
 * Listen for clicks on a pick list and pass the chosen item back to the activity.
 * 
 */
final class PickItemClickListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final CharSequence[] items;

	PickItemClickListener(MainActivity activity, CharSequence[] items) {
		this.activity = activity;
		this.items = items;
	}

	/**
	 * The index {@code which} comes from the dialog and must fall within the array given to the
	 * constructor. The choice goes back under the extra "PICK".
	 */
	public final void onClick(DialogInterface dialog, int which) {
		Toast.makeText(activity.getApplicationContext(), items[which], Toast.LENGTH_SHORT).show();
		activity.onActivityResult(1235, Activity.RESULT_OK, (new Intent()).putExtra("PICK", items[which]));
	}
}
