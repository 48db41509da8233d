package com.jalraria.mobiledetective.monitor;

import android.os.Build;

import java.io.File;

/**
 * Looks for signs of a rooted or custom-built device. The look runs on its own thread, since file
 * checks can block; the caller waits on lock until a NotifyThread wakes it.
 */
public final class Watcher implements Runnable {

    private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk" };

    final Object lock = new Object();

    private RootMode mode;

    /**
     * Returns the device's mode; null if the caller is interrupted before the look ends.
     */
    public static RootMode probe() {
        Watcher watcher = new Watcher();
        synchronized (watcher.lock) {
            new Thread(watcher).start();
            try {
                while (watcher.mode == null)
                    watcher.lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return watcher.mode;
        }
    }

    @Override
    public void run() {
        RootMode found = RootMode.NORMAL;
        for (String path : SU_PATHS)
            if (new File(path).exists())
                found = RootMode.ROOT;
        if (found == RootMode.NORMAL && Build.TAGS != null && Build.TAGS.contains("test-keys"))
            found = RootMode.CUSTOM;
        synchronized (lock) {
            mode = found;
        }
        new NotifyThread(this).start();
    }
}
