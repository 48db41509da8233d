package com.jalraria.mobiledetective.crypto;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device key: 32 random bytes in the app's private storage. It seals the stored key pair.
 */
public final class KeyStoreHelper {

    private static final String KEY_FILE = "device.key";

    private KeyStoreHelper() {
    }

    /**
     * Returns the device key, creating it when create is set; null when it is missing or
     * unreadable.
     */
    public static byte[] loadOrCreateKey(Context context, boolean create) {
        File file = new File(context.getFilesDir(), KEY_FILE);
        try {
            if (!file.exists()) {
                if (!create)
                    return null;
                FileOutputStream out = context.openFileOutput(KEY_FILE, Context.MODE_PRIVATE);
                out.write(OpenSSLFIPS.getInstance().randomBytes(32));
                out.close();
            }
            byte[] key = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int read = in.read(key);
            in.close();
            return read == 32 ? key : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isEnrolled(Context context) {
        return new File(context.getFilesDir(), KEY_FILE).exists();
    }

    /**
     * Deletes the device key and the key pair and remote key that enrolment stored, so the next
     * start enrols again.
     */
    public static void wipe(Context context) {
        context.deleteFile(KEY_FILE);
        context.getSharedPreferences("JalraRiaMobileDetective", Context.MODE_PRIVATE).edit()
                .remove("LocalKeyPair").remove("RemotePublicKey").apply();
    }

    /**
     * The password that opens the stored key pair is the device key itself.
     */
    public static byte[] buildPassword(Context context, boolean create) {
        return loadOrCreateKey(context, create);
    }
}
