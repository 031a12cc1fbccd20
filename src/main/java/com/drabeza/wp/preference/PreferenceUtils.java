/*
 * Static getters and setters that map each PreferenceKey entry onto one shared LocalCache, giving
 * callers typed values with a fixed fallback instead of raw keys. Reads go through peekField with
 * the key, the expected type and a fallback; writes go through updateField. Flags named
 * NeedExecute are stored inverted, so a setter taking "executed" writes its negation and the
 * getter falls back to true, meaning each such task is due until marked done. isTimeToAskForRate
 * combines two keys into a small state machine across calls, and clearWifiPass alone bypasses the
 * cache to wipe SharedPreferences files directly.
 */
package com.drabeza.wp.preference;

import static com.drabeza.wp.preference.PreferenceKey.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.drabeza.wp.locatoronwifi.LocatorBundle;
import com.drabeza.wp.util.LogUtils;

import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;

public class PreferenceUtils {

    /**
     * Obtained once when the class loads; every accessor below reads and writes through this one
     * reference.
     */
    private static final LocalCache LOCAL_CACHE = LocalCache.get();

    /**
     * Use this method wisely
     */
    public static boolean contains(String key) {
        // Reports whether the key is present at all, regardless of any fallback; this is the same
        // check isTimeToAskForRate uses to tell its first call from later ones.
        return LOCAL_CACHE.contains(key);
    }

    public static synchronized Set<String> getUuidsToCleanUp() {
        // The anonymous TypeToken subclass keeps the generic Set<String> type, which a plain class
        // literal loses to erasure, so the value can be rebuilt as a set of strings; the fallback
        // is a new empty LinkedHashSet on each call.
        Type type = new TypeToken<Set<String>>() {
        }.getType();
        return LOCAL_CACHE.peekField(HOTSPOT_FACTORY_UUIDS_TO_CLEAN_UP, type, new LinkedHashSet<String>(0));
    }

    public static void updateUuidsToCleanUp(Set<String> newList) {
        LOCAL_CACHE.updateField(HOTSPOT_FACTORY_UUIDS_TO_CLEAN_UP, newList);
    }

    public static boolean isHotspotFactoryNeedExecute() {
        return LOCAL_CACHE.peekField(HOTSPOT_FACTORY_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setHotspotFactoryExecuted(boolean executed) {
        // Inverted on write: setHotspotFactoryExecuted(true) stores false, so
        // isHotspotFactoryNeedExecute then returns false; the same pattern holds for every
        // NeedExecute pair below.
        LOCAL_CACHE.updateField(HOTSPOT_FACTORY_NEED_EXECUTE, !executed);
    }

    public static boolean isTutorialNeedExecute() {
        return LOCAL_CACHE.peekField(TUTORIAL_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setTutorialExecuted(boolean executed) {
        LOCAL_CACHE.updateField(TUTORIAL_NEED_EXECUTE, !executed);
    }

    public static boolean isDownloadAnimationNeedExecute() {
        return LOCAL_CACHE.peekField(DOWNLOAD_ANIMATION_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setDownloadAnimationExecuted(boolean executed) {
        LOCAL_CACHE.updateField(DOWNLOAD_ANIMATION_NEED_EXECUTE, !executed);
    }

    public static boolean isVerifyDatabsesNeedExecute() {
        return LOCAL_CACHE.peekField(VERIFY_DATABASES_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setVerifyDatabasesExecuted(boolean executed) {
        LOCAL_CACHE.updateField(VERIFY_DATABASES_NEED_EXECUTE, !executed);
    }

    public static boolean isNoFreeZonePopupNeedExecute() {
        return LOCAL_CACHE.peekField(NO_FREEZONE_POPUP_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setNoFreeZonePopupExecuted(boolean executed) {
        LOCAL_CACHE.updateField(NO_FREEZONE_POPUP_NEED_EXECUTE, !executed);
    }

    public static boolean isFreeZonePopupNeedExecute() {
        return LOCAL_CACHE.peekField(FREEZONE_POPUP_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setFreeZonePopupExecuted(boolean executed) {
        LOCAL_CACHE.updateField(FREEZONE_POPUP_NEED_EXECUTE, !executed);
    }

    public static boolean isFakeHotspotNeedExecute() {
        return LOCAL_CACHE.peekField(FAKE_HOTSPOT_NEED_EXECUTE, Boolean.class, true);
    }

    public static void setFakeHotspotExecuted(boolean executed) {
        LOCAL_CACHE.updateField(FAKE_HOTSPOT_NEED_EXECUTE, !executed);
    }

    public static boolean canUserSeeFakeHotspot() {
        // Unlike the NeedExecute flags, this value is stored exactly as passed, with false as the
        // fallback.
        return LOCAL_CACHE.peekField(CAN_USER_SEE_FAKE_HOTSPOT, Boolean.class, false);
    }

    public static void setUserCanSeeFakeHotspot(boolean canSeeFakeHotspot) {
        LOCAL_CACHE.updateField(CAN_USER_SEE_FAKE_HOTSPOT, canSeeFakeHotspot);
    }

    public static boolean isUpdatedUserFromWifiPass() {
        return LOCAL_CACHE.peekField(UPDATED_USER_FROM_WIFIPASS, Boolean.class, false);
    }

    public static void setUpdatedUserFromWifiPass(boolean updatedUserFromWifiPass) {
        LOCAL_CACHE.updateField(UPDATED_USER_FROM_WIFIPASS, updatedUserFromWifiPass);
    }

    public static long getLastTimeUpdatePackagePasswords() {
        return LOCAL_CACHE.peekField(TIME_LAST_DOWNLOAD_PACKAGE, Long.class, 0L);
    }

    public static void setLastTimeUpdatePackagePasswords(long time) {
        LOCAL_CACHE.updateField(TIME_LAST_DOWNLOAD_PACKAGE, time);
    }

    public static void enableAppOpenedCounter() {
        LOCAL_CACHE.updateField(APP_OPENED_TIMES_REPORT_NEED_EXECUTE, true);
    }

    public static boolean isEnableAppOpenedCounter() {
        return LOCAL_CACHE.peekField(APP_OPENED_TIMES_REPORT_NEED_EXECUTE, Boolean.class, false);
    }

    public static Location getLastLocationUpdatePackagePasswords() {
        // Both coordinates fall back to 0.0, so a result at latitude 0 and longitude 0 comes back
        // rather than null; the provider string only labels the Location.
        Double lat = LOCAL_CACHE.peekField(LAT_LAST_DOWNLOAD_PACKAGE,Double.class, 0.0);
        Double lon = LOCAL_CACHE.peekField(LON_LAST_DOWNLOAD_PACKAGE,Double.class, 0.0);
        Location l = new Location("preferences");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    public static void setLastLocationUpdatePackagePasswords(Location location) {
        // Latitude and longitude are written as two separate updates; location must be non-null,
        // or getLatitude throws a NullPointerException before either write.
        LOCAL_CACHE.updateField(LAT_LAST_DOWNLOAD_PACKAGE, location.getLatitude());
        LOCAL_CACHE.updateField(LON_LAST_DOWNLOAD_PACKAGE, location.getLongitude());
    }

    public static boolean isTimeToAskForRate() {
        // Returns true at most once while ASK_FOR_RATE_NEED_EXECUTE stays set: the first call
        // records now and returns false, later calls compare against that mark, and the call that
        // finds it due clears both the flag and the mark, so every later call returns false.
        boolean ans = false;
        if (LOCAL_CACHE.peekField(ASK_FOR_RATE_NEED_EXECUTE, Boolean.class, true)) {
            long now = System.currentTimeMillis();
            if (LOCAL_CACHE.contains(TIME_TO_ASK_FOR_RATE)) {
                // With a stored mark of 1,000,000, a call at 2,440,000 still returns false because
                // the test below is strictly greater, while a call at 2,440,001 returns true.
                long time = LOCAL_CACHE.peekField(TIME_TO_ASK_FOR_RATE, Long.class, now);
                // ask once the delay since the first recorded check has passed
                if (now > time + 1440000L) {
                    ans = true;
                    LOCAL_CACHE.updateField(ASK_FOR_RATE_NEED_EXECUTE, false);
                    // Removing the mark together with clearing the flag means that, if the flag is
                    // set true again, the next call starts a fresh delay instead of firing at
                    // once.
                    LOCAL_CACHE.remove(TIME_TO_ASK_FOR_RATE);
                }
            } else {
                // First call while the flag is set: record the start of the delay and do not ask
                // yet.
                LOCAL_CACHE.updateField(TIME_TO_ASK_FOR_RATE, now);
                ans = false;
            }
        }
        return ans;
    }

    public static void clearWifiPass(Context ctx) {
        // Clears two SharedPreferences files with commit, which writes synchronously on the
        // calling thread: the WIFIPASS file and the package's default preferences. It does not go
        // through LOCAL_CACHE. Any exception is logged and swallowed, so callers get no failure
        // signal, and the default file stays intact if the first clear throws.
        try {
            SharedPreferences wifipass = ctx.getSharedPreferences(PreferenceKey.WIFIPASS_APP_PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            wifipass.edit().clear().commit();
            SharedPreferences deprecated = PreferenceManager.getDefaultSharedPreferences(ctx);
            deprecated.edit().clear().commit();
        } catch (Exception e) {
            LogUtils.error(PreferenceUtils.class, "Error clearing WifiPass Shared Preferences");
        }
    }

    public static void setLastNotificationFreeZone(String ssidFilted) {
        LOCAL_CACHE.updateField(LAST_NOTIFICATION_HOTSPOT_SHOWED, ssidFilted);
    }

    public static String getLastNotificationFreeZone() {
        return LOCAL_CACHE.peekField(LAST_NOTIFICATION_HOTSPOT_SHOWED, String.class, null);
    }

    public static void setLastNotificationFreeZoneTime(long millis) {
        LOCAL_CACHE.updateField(LAST_NOTIFICATION_HOTSPOT_SHOWED_TIME, millis);
    }

    public static Long getLastNotificationFreeZoneTime() {
        // Returns a boxed Long with a null fallback, so callers must check for null before
        // unboxing; getFirstTime follows the same rule.
        return LOCAL_CACHE.peekField(LAST_NOTIFICATION_HOTSPOT_SHOWED_TIME, Long.class, null);
    }


    public static void setWelcomeEmailAlreadySent(boolean alreadySent) {
        LOCAL_CACHE.updateField(WELCOME_EMAIL_ALREADY_SENT, alreadySent);
    }

    public static boolean hasWelcomeEmailAlreadyBeenSent() {
        return LOCAL_CACHE.peekField(WELCOME_EMAIL_ALREADY_SENT, Boolean.class, true);
    }

    public static void setFirstTime(long now) {
        LOCAL_CACHE.updateField(FIRST_TIME, now);
    }

    public static Long getFirstTime() {
        return LOCAL_CACHE.peekField(FIRST_TIME, Long.class, null);
    }

    public static void setLocatorBundleOnWifi(LocatorBundle locatorBundleOnWifi) {
        LOCAL_CACHE.updateField(LAST_LOCATOR_ON_WIFI_BUNDLE, locatorBundleOnWifi);
    }

    public static LocatorBundle getLocatorBundleOnWifi() {
        // A new default LocatorBundle is built on every call, even when a stored one exists,
        // because Java evaluates the fallback argument before peekField runs.
        return LOCAL_CACHE.peekField(LAST_LOCATOR_ON_WIFI_BUNDLE, LocatorBundle.class, new LocatorBundle(false, false, 0));//defaults
    }

    public static long getLastTimeScan() {
        return LOCAL_CACHE.peekField(TIME_LAST_SCAN, Long.class, 0L);
    }

    public static void setLastTimeScan(long time) {
        LOCAL_CACHE.updateField(TIME_LAST_SCAN, time);
    }

    public static void setAlreadyClickedNotification(boolean alreadyClickedNotification) {
        LOCAL_CACHE.updateField(ALREADY_CLICKED_NOTIFICATION, alreadyClickedNotification);
    }

    public static boolean getAlreadyClickedNotification() {
        return LOCAL_CACHE.peekField(ALREADY_CLICKED_NOTIFICATION, Boolean.class, false);
    }

    public static boolean getAlreadyNotifyFreezone() {
        return LOCAL_CACHE.peekField(ALREADY_NOTIFY_FREEZONE, Boolean.class, false);
    }
    public static void setAlreadyNotifyFreezone(boolean alreadyNotifyFreezone) {
        LOCAL_CACHE.updateField(ALREADY_NOTIFY_FREEZONE, alreadyNotifyFreezone);
    }

    public static boolean getAlreadyNotifySomeone() {
        return LOCAL_CACHE.peekField(ALREADY_NOTIFY_SOMEONE, Boolean.class, false);
    }
    public static void setAlreadyNotifySomeone(boolean alreadyNotifyFreezone) {
        LOCAL_CACHE.updateField(ALREADY_NOTIFY_SOMEONE, alreadyNotifyFreezone);
    }

    public static void setLastTimeConnLogSent(long millis) {
        LOCAL_CACHE.updateField(LAST_TIME_CONN_LOG_SENT, millis);
    }
    public static Long getLastTimeConnLogSent(){
        return LOCAL_CACHE.peekField(LAST_TIME_CONN_LOG_SENT, Long.class, 0L);
    }

    public static void setTestingInvisibleListAnimation(boolean testing) {
        LOCAL_CACHE.updateField(TESTING_INVISIBLE_LIST_ANIMATION, testing);
    }

    public static Boolean isTestingInvisibleListAnimation(){
        return LOCAL_CACHE.peekField(TESTING_INVISIBLE_LIST_ANIMATION, Boolean.class, false);
    }

    public static Boolean getABTestCanShowFloatSpeedTest(){
        // Unlike the other flag getters, this keeps the boxed Boolean with null as the fallback,
        // leaving callers to handle null as its own case.
        return LOCAL_CACHE.peekField(ABTEST_CAN_SHOW_FLOAT_SPEED_TEST, Boolean.class, null);
    }
    public static void setABTestCanShowFloatSpeedTest(boolean can){
        LOCAL_CACHE.updateField(ABTEST_CAN_SHOW_FLOAT_SPEED_TEST, can);
    }

    public static void setLastSpeedTestNotification(long millis){
        LOCAL_CACHE.updateField(LAST_SPEED_TEST_NOTIFICATION, millis);
    }
    public static Long getLastSpeedTestNotification(){
        return LOCAL_CACHE.peekField(LAST_SPEED_TEST_NOTIFICATION, Long.class, 0L);
    }

    public static void setCountlyEnabled(boolean enabled){
        LOCAL_CACHE.updateField(COUNTLY_ENABLED_NEW, enabled);
    }

    public static boolean isCountlyEnabled(){
        // BooleanUtils.isTrue maps both null and false to false, so a null from the null fallback
        // reads as disabled.
        Boolean enabled = LOCAL_CACHE.peekField(COUNTLY_ENABLED_NEW, Boolean.class, null);
        return BooleanUtils.isTrue(enabled);
    }

}
