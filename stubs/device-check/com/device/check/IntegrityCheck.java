package com.device.check;

/**
 * Stand-in for the outside device-integrity library ("error code bravo"), which cannot be had
 * here. It finds every device supported.
 */
public final class IntegrityCheck {

    private IntegrityCheck() {
    }

    public static boolean isDeviceUnsupported() {
        return false;
    }
}
