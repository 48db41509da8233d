/*
 * Marks enrollment as finished on screen, unless the activity is already destroyed. It reveals the
 * next button and turns the spinner into a full bar.
 */
package com.jalraria.mobiledetective.activity.setup;

import android.view.View;

final class ShowCompleteRunnable implements Runnable {
    final EnrollGenerateKeys activity;
    
    ShowCompleteRunnable(EnrollGenerateKeys parent) {
        activity = parent;
    }

    @Override
	public final void run() {
        if (activity.destroyed) {
            return;
        }
        activity.nextButton.setVisibility(View.VISIBLE);
        activity.progressBar.setIndeterminate(false);
        // A maximum of 100 with progress at 100 fills the now-determinate bar completely.
        activity.progressBar.setMax(100);
        activity.progressBar.setProgress(100);
    }
}
