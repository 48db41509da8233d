package com.jalraria.mobiledetective.monitor;

/**
 * Holds its Watcher so run() can wake every thread waiting on that Watcher's lock.
 */
final class NotifyThread extends Thread {

    final Watcher owner;

    NotifyThread(Watcher watcher) {
        owner = watcher;
    }

    // Wakes every thread waiting on the watcher's lock.
    @Override
    public final void run() {
        // notifyAll requires holding the monitor, otherwise it throws
        // IllegalMonitorStateException.
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }
}
