package com.jalraria.mobiledetective.util;

import android.app.Activity;
import android.content.Intent;

import com.jalraria.mobiledetective.activity.MainActivity;
import com.jalraria.mobiledetective.activity.setup.EnrollGenerateKeys;

public final class DeviceNavigation {

    private DeviceNavigation() {
    }

    /**
     * Goes on to the main screen in place of the calling one.
     */
    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /**
     * Resumes enrolment at key generation, with the server name already saved.
     */
    public static void redirect(Activity activity) {
        AppUtils.markConfigured(activity);
        activity.startActivity(new Intent(activity, EnrollGenerateKeys.class));
        activity.finish();
    }
}
