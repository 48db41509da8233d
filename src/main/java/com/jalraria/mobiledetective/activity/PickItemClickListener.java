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
	final CharSequence as[];

	PickItemClickListener(MainActivity activity1, CharSequence acharsequence[]) {
		this.activity = activity1;
		this.as = acharsequence;
	}

	/**
	 * Index i comes from the dialog and must fall within the array given to the constructor. The
	 * choice goes back under the extra "PICK".
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		Toast.makeText(activity.getApplicationContext(), as[i], Toast.LENGTH_SHORT).show();
		activity.onActivityResult(1235, Activity.RESULT_OK, (new Intent()).putExtra("PICK", as[i]));
	}
}
