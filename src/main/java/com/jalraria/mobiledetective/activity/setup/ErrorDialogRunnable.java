/*
 * Shows a cancelable error alert with a given message on the enrollment screen, and stops the
 * progress spinner first. The worker thread posts it, so the dialog is built on the handler's
 * thread. Pressing OK closes the screen through ErrorDismissListener.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.app.AlertDialog;

import com.jalraria.mobiledetective.R;

final class ErrorDialogRunnable implements Runnable {
    final EnrollGenerateKeys activity;
    final String message;

    ErrorDialogRunnable(EnrollGenerateKeys parent, String errorMessage) {
        activity = parent;
        message = errorMessage;
    }

    @Override
	public final void run() {
        // Showing a dialog on a destroyed activity fails, so the post is dropped instead.
        if (activity.destroyed) {
            return;
        }
        // Stops the indeterminate animation so the bar no longer suggests that work is in
        // progress.
        activity.progressBar.setIndeterminate(false);
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(activity.getString(R.string.ErrorAlertDialogTitle))
                .setMessage(message).setCancelable(true)
                .setPositiveButton(
                    activity.getString(R.string.ErrorAlertDialogOKButton),
                    new ErrorDismissListener(this)).show();
    }
}
