package com.jalraria.mobiledetective.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.jalraria.mobiledetective.crypto.KeyStoreHelper;
import com.jalraria.mobiledetective.crypto.OpenSSLFIPS;

/**
 * App-wide state between the screens and SecureApiClient: the server, the stored keys and the
 * login's request key.
 */
public final class AppUtils {

    /**
     * Host (and port) of the query server, as typed by the user.
     */
    public static String serverHost;

    private static SharedPreferences config;

    private static byte[] cipherKey;

    private static String appVersion;

    private AppUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("JalraRiaMobileDetective", Context.MODE_PRIVATE);
    }

    public static void setServerName(String serverName) {
        serverHost = serverName;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the basics were entered but enrolment stopped before the device key was made.
     */
    public static boolean needsSetup(Context context) {
        return preferences(context).getBoolean("Configured", false) && !KeyStoreHelper.isEnrolled(context);
    }

    /**
     * Records that the basics are entered and makes the saved server name the one to register with.
     */
    public static void markConfigured(Context context) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putBoolean("Configured", true).apply();
        setServerName(preferences.getString("ServerName", null));
    }

    public static boolean isLoggedIn(Context context) {
        return !Session.isExpired();
    }

    public static String getLoginInfo(Context context) {
        return "Version " + getVersionName(context) + ", device " + preferences(context).getString("NickName", "");
    }

    /**
     * Drops the current login and makes a new request key for the next one.
     */
    public static void resetSession(Context context) {
        Session.onLoginFailed();
        cipherKey = OpenSSLFIPS.getInstance().randomBytes(32);
    }

    public static void initStorage(Context context) {
        config = preferences(context);
        appVersion = getVersionName(context);
    }

    public static void completeLogin(Activity activity) {
        DeviceNavigation.navigate(activity);
    }

    public static void logout() {
        Session.clear();
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static SharedPreferences getCipherConfig() {
        return config;
    }

    public static byte[] getCipherKey() {
        return cipherKey;
    }
}
