package com.android.foundation.ui.helper;

import android.os.SystemClock;

/**
 * Keeps the server's clock: startClock takes the server time once, and serverTimeMillis() runs
 * on from it with the device's monotonic clock, so changes to the device time do not move it.
 */
public final class FNClockTask {

    private static final FNClockTask INSTANCE = new FNClockTask();

    private boolean running;
    private long serverTimeAtStart;
    private long elapsedAtStart;

    private FNClockTask() {
    }

    public static FNClockTask getInstance() {
        return INSTANCE;
    }

    public synchronized void startClock(long serverTimeMillis) {
        serverTimeAtStart = serverTimeMillis;
        elapsedAtStart = SystemClock.elapsedRealtime();
        running = true;
    }

    public synchronized void stopClock() {
        running = false;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * The server's current time; the device time while the clock is stopped.
     */
    public synchronized long serverTimeMillis() {
        if (!running) {
            return System.currentTimeMillis();
        }
        return serverTimeAtStart + (SystemClock.elapsedRealtime() - elapsedAtStart);
    }
}
