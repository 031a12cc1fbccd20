package com.drabeza.wp.util;

import com.drabeza.wp.LogWifiPass;

import java.util.Arrays;

/**
 * Util class for checked interruption exception that can be thrown by {@link
 * Thread#sleep(long)}.
 * 
 */
public final class Sleeper {

    private Sleeper() {
    }

    /**
     * Suspends the execution of the current thread and handles the interruption exception.
     * 
     * @param millis
     *            Time to wait in milliseconds
     * @return <code>true</code> if the thread sleeps without interruptions, <code>false</code> otherwise.
     */
    public static boolean sleep(long millis) {

        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        try {
            long beforeTimestamp = System.currentTimeMillis();
            LogWifiPass.trace(Sleeper.class, "[SLEEP] Sleeping for " + millis + " ms - Stack: " + Arrays.toString(stackTraceElements));
            Thread.sleep(millis);
            long afterTimestamp = System.currentTimeMillis();
            long elapsed = afterTimestamp - beforeTimestamp;

            LogWifiPass.trace(Sleeper.class, "[SLEEP] Elapsed "+elapsed+"");
            return true;
        }
        catch (InterruptedException e) {
            LogWifiPass.debug(Sleeper.class, "[SLEEP] Interrupted " + e + " when sleeping for " + millis + " ms - Stack: " + Arrays.toString(stackTraceElements));
            return false;
        }
    }
}
