/*
 * String constants that name the entries PreferenceUtils reads and writes, pulled in there by a
 * static import, plus two SharedPreferences file names. Each key's value is identical to its
 * constant name, so changing a value, not only the identifier, makes PreferenceUtils look up a
 * different entry than the one written before. Keys ending in NEED_EXECUTE hold inverted flags:
 * PreferenceUtils stores the negation of "executed" and reads them with true as the fallback.
 */
package com.drabeza.wp.preference;

public class PreferenceKey {

    /**
     * File name that PreferenceUtils.clearWifiPass passes to getSharedPreferences in private mode
     * before clearing every entry in it.
     */
    public static final String WIFIPASS_APP_PREFERENCE_NAME = "WIFIPASS";
    public static final String APP_PREFERENCE_NAME = "FREEZONE";
    /**
     * Control of Animation
     */
    public static final String DOWNLOAD_ANIMATION_NEED_EXECUTE = "DOWNLOAD_ANIMATION_NEED_EXECUTE";

    /**
     * Control of Verify Databases
     */
    public static final String VERIFY_DATABASES_NEED_EXECUTE = "VERIFY_DATABASES_NEED_EXECUTE";
    /**
     * Control of Tutorial
     */
    public static final String TUTORIAL_NEED_EXECUTE = "TUTORIAL_NEED_EXECUTE";
    /**
     * Control of No Free Zone Popup
     */
    public static final String NO_FREEZONE_POPUP_NEED_EXECUTE = "NO_FREEZONE_POPUP_NEED_EXECUTE";
    /**
     * Control of Free Zone Popup
     */
    public static final String FREEZONE_POPUP_NEED_EXECUTE = "FREEZONE_POPUP_NEED_EXECUTE";
    /**
     * Control of Fake Hotspot
     */
    public static final String FAKE_HOTSPOT_NEED_EXECUTE = "FAKE_HOTSPOT_NEED_EXECUTE";

    /**
     * Stored as given rather than inverted, and read with false as the fallback.
     */
    public static final String CAN_USER_SEE_FAKE_HOTSPOT = "CAN_USER_SEE_FAKE_HOTSPOT";

    /**
     * Control Update Tables WifiPass-Big
     */
    public static final String UPDATED_USER_FROM_WIFIPASS = "UPDATED_USER_FROM_WIFIPASS";

    /**
     * Control Hotspot Factory
     */
    public static final String HOTSPOT_FACTORY_FIRST_TIME = "HOTSPOT_FACTORY_FIRST_TIME";
    public static final String HOTSPOT_FACTORY_LAST_UPDATE = "HOTSPOT_FACTORY_LAST_UPDATE";
    /**
     * Read with true as the fallback; setHotspotFactoryExecuted(true) stores false here.
     */
    public static final String HOTSPOT_FACTORY_NEED_EXECUTE = "HOTSPOT_FACTORY_NEED_EXECUTE";
    /**
     * Holds a Set of UUID strings, read back through a Gson TypeToken with an empty LinkedHashSet
     * as the fallback.
     */
    public static final String HOTSPOT_FACTORY_UUIDS_TO_CLEAN_UP = "HOTSPOT_FACTORY_UUIDS_TO_CLEAN_UP";

    /**
     * Last time in millis of last download package passwords
     */
    public static final String TIME_LAST_DOWNLOAD_PACKAGE = "TIME_LAST_DOWNLOAD_PACKAGE";
    /**
     * Last location of last download package passwords
     */
    public static final String LAT_LAST_DOWNLOAD_PACKAGE = "LAT_LAST_DOWNLOAD_PACKAGE";
    /**
     * Paired with LAT_LAST_DOWNLOAD_PACKAGE; the two are stored as separate doubles and joined
     * into one Location when read.
     */
    public static final String LON_LAST_DOWNLOAD_PACKAGE = "LON_LAST_DOWNLOAD_PACKAGE";
    public static final String ASK_FOR_RATE_NEED_EXECUTE = "ASK_FOR_RATE_NEED_EXECUTE";
    /**
     * Holds the millis of the first rate check; it is removed again once the prompt becomes due.
     */
    public static final String TIME_TO_ASK_FOR_RATE = "TIME_TO_ASK_FOR_RATE";
    public static final String LAST_NOTIFICATION_HOTSPOT_SHOWED = "LAST_NOTIFICATION_HOTSPOT_SHOWED";

    public static final String LAST_NOTIFICATION_HOTSPOT_SHOWED_TIME = "LAST_NOTIFICATION_HOTSPOT_SHOWED_TIME";
    public static final String WELCOME_EMAIL_ALREADY_SENT = "WELCOME_EMAIL_ALREADY_SENT";
    public static final String FIRST_TIME = "FIRST_TIME";
    public static final String LAST_LOCATOR_ON_WIFI_BUNDLE = "LAST_LOCATOR_ON_WIFI_BUNDLE";
    public static final String TIME_LAST_SCAN = "TIME_LAST_SCAN";
    public static final String ALREADY_CLICKED_NOTIFICATION ="ALREADY_CLICKED_NOTIFICATION";
    public static final String ALREADY_NOTIFY_FREEZONE ="ALREADY_NOTIFY_FREEZONE";
    public static final String ALREADY_NOTIFY_OTHERS ="ALREADY_NOTIFY_OTHERS";
    public static final String ALREADY_NOTIFY_SOMEONE ="ALREADY_NOTIFY_SOMEONE";

    /**
     * Within PreferenceUtils this is only ever written as true, by enableAppOpenedCounter.
     */
    public static final String APP_OPENED_TIMES_REPORT_NEED_EXECUTE = "APP_OPENED_TIMES_REPORT_NEED_EXECUTE";

    public static final String LAST_TIME_CONN_LOG_SENT = "LAST_TIME_CONN_LOG_SENT";

    public  static final String TESTING_INVISIBLE_LIST_ANIMATION = "TESTING_INVISIBLE_LIST_ANIMATION";

    public static final String ABTEST_CAN_SHOW_FLOAT_SPEED_TEST = "ABTEST_CAN_SHOW_FLOAT_SPEED_TEST";

    public static final String LAST_SPEED_TEST_NOTIFICATION = "LAST_SPEED_TEST_NOTIFICATION";

    /**
     * Read with a null fallback, and a null result is turned into false by BooleanUtils.isTrue.
     */
    public static final String COUNTLY_ENABLED_NEW = "COUNTLY_ENABLED_NEW";

}
