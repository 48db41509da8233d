/*
 * Sets the enrollment screen's status text from a string resource on the handler's thread, and
 * skips the change once the activity is destroyed.
 */
package com.jalraria.mobiledetective.activity.setup;

final class SetStatusRunnable implements Runnable {
    final EnrollGenerateKeys activity;
    final int messageResId;

    SetStatusRunnable(EnrollGenerateKeys parent, int statusResId) {
        activity = parent;
        messageResId = statusResId;
    }

    @Override
	public final void run() {
        if (activity.destroyed) {
            return;
        }
        activity.messageView.setText(activity.getString(messageResId));
    }
}
