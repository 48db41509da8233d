package com.jalraria.mobiledetective.util;

import com.jalraria.mobiledetective.monitor.RootMode;
import com.jalraria.mobiledetective.monitor.Watcher;

/**
 * The app's own device check ("error code alpha"): rooted or custom-built devices are not
 * supported.
 */
public final class DeviceSupport {

    private DeviceSupport() {
    }

    public static boolean isUnsupported() {
        return Watcher.probe() != RootMode.NORMAL;
    }
}
