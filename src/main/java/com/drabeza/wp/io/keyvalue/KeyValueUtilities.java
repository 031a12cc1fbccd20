/*
 * Builds day keys of the form year.dayOfYear from the current date in the default time zone,
 * counting a given number of days back.
 */
package com.drabeza.wp.io.keyvalue;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class KeyValueUtilities {

    private KeyValueUtilities() {
    }

    public static String getTodayKey() {
        return getXDaysBeforeToday(0);
    }

    public static String getYesterdayKey() {
        return getXDaysBeforeToday(1);
    }

    public static String getXDaysBeforeToday(int days) {
        Calendar c = new GregorianCalendar();
        // Subtracting days lets the calendar roll over year boundaries, so one day back from day 1
        // gives the previous year's last day.
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c.get(Calendar.YEAR) + "." + c.get(Calendar.DAY_OF_YEAR);
    }
}
