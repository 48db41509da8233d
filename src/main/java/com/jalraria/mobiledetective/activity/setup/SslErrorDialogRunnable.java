/*
 * Shows a cancelable alert with a fixed suspicious-SSL message after a session error, stopping the
 * spinner first. It is posted to the activity's handler from the worker thread. Its OK button is
 * handled by SslErrorDismissListener, which closes the screen.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

final class SslErrorDialogRunnable implements Runnable {
    final EnrollGenerateKeys activity;
    
    SslErrorDialogRunnable(EnrollGenerateKeys parent) {
        activity = parent;
    }

    @Override
	public final void run() {
        // Skipped after destruction, because building a dialog needs a live activity window.
        if (activity.destroyed) {
            return;
        }
        activity.progressBar.setIndeterminate(false);
        new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(
                activity.getString(R.string.ErrorAlertDialogTitle))
            .setMessage(
                activity.getString(R.string.suspicious_ssl_error))
            .setCancelable(true)
            .setPositiveButton(
                activity.getString(R.string.ErrorAlertDialogOKButton),
                new SslErrorDismissListener(this)).show();
    }
}
