/*
 * Ends the key-generation screen with RESULT_OK when the error dialog's OK button is pressed,
 * reaching the activity through the runnable that built the dialog.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable errorDialog;
    
    ErrorDismissListener(ErrorDialogRunnable parent) {
        errorDialog = parent;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        // The result is set before finish, so a caller waiting on it receives RESULT_OK even after
        // a failure.
        errorDialog.activity.setResult(Activity.RESULT_OK);
        errorDialog.activity.finish();
    }
}
