/*
 * Holds the login in static fields that the whole process shares: the credentials typed on the
 * login screen, and an elapsedRealtime stamp that onLoginSucceeded sets and onLoginFailed or clear
 * drop. isExpired compares the stamp's age with the 30-minute limit.
 */
package com.jalraria.mobiledetective.util;

import android.os.SystemClock;

/**
 * The officer's login: the credentials typed on the login screen and when the server last
 * accepted them.
 */
public final class Session {

    /**
     * Matches the idle alarm: a login older than this has expired.
     */
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000L;

    public static String userName;

    public static String password;

    private static Long loginTime;

    private Session() {
    }

    public static synchronized void onLoginSucceeded() {
        loginTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void onLoginFailed() {
        loginTime = null;
    }

    /**
     * Time since the last accepted login; without one, more than any limit.
     */
    public static synchronized long getElapsedMillis() {
        // With no stamp, Long.MAX_VALUE always counts as expired; a login 31 minutes ago gives
        // 1,860,000 ms, which is past the 1,800,000 limit.
        return loginTime == null ? Long.MAX_VALUE : SystemClock.elapsedRealtime() - loginTime;
    }

    public static boolean isExpired() {
        return getElapsedMillis() >= EXPIRY_MILLIS;
    }

    public static synchronized void clear() {
        userName = null;
        password = null;
        loginTime = null;
    }
}
