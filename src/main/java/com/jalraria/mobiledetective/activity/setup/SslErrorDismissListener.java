/*
 * Closes the key-generation screen with RESULT_OK when the OK button of the SSL error alert is
 * pressed, reaching the activity through the runnable that built the dialog.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;

final class SslErrorDismissListener implements DialogInterface.OnClickListener {
    final SslErrorDialogRunnable sslDialog;

    SslErrorDismissListener(SslErrorDialogRunnable parent) {
        sslDialog = parent;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        // Uses the same result-then-finish order as the generic error dialog's listener, so
        // callers see the same outcome for both error kinds.
        sslDialog.activity.setResult(Activity.RESULT_OK);
        sslDialog.activity.finish();
    }
}
