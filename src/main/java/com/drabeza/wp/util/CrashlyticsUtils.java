package com.drabeza.wp.util;

import com.crashlytics.android.Crashlytics;
import com.drabeza.wp.FreeZone;

/**
 * Utility to send exceptions to Crashlytics
 */
public class CrashlyticsUtils {

    private static final boolean ENABLED = FreeZone.getInstance().isDebugMode();

    /**
     * Send exception to Crashlytics
     * @param throwable
     */
    public static void logException(final Throwable throwable) {
        if(ENABLED) {
            Crashlytics.logException(throwable);
        }
    }
}
