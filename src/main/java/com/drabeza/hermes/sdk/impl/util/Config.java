/*
 * Holds the SDK's shared constants: server base addresses, REST path templates with {userId} and
 * {messageId} placeholders, shared-preferences keys, resource names and time units. It also holds
 * two mutable statics that init sets at start-up. init switches the production base to its https
 * form when asked, reads the notification icon from the given Properties, and copies two optional
 * string resources of the host app into the "mypref" preferences file under the keys declared
 * here. Until init runs, urlHermesProd and notificationIcon keep their defaults, so code reading
 * them must run after it.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

/**
 * Hermes configuration class
 */
public class Config {

    // SDK version
    public static final String VERSION = "2.10.5";

    /**
     * Drawable resource id used for notifications. It stays 0 until init is called with non-null
     * properties; after that it holds either the parsed NOTIFICATION_ICON value or the platform
     * alert icon.
     */
    public static int notificationIcon = 0;

    // IP of Hermes server
    public static final String HERMES_URL = "203.0.113.10:4767";

    /**
     * Not final because init replaces it with the https address when useHTTPSProtocol is true. A
     * later init call with false does not switch it back to http.
     */
    public static String urlHermesProd = "http://api.adserver.example/api";

    // Log ID
    public static final String HERMES_TAG = "Hermes";

    public static final String SDK_TAG = "test-app-adsdk";

    public static final String URL_HERMES_HOMOLOG = "http://homolog.adserver.example:4767/api";

    public static final String URL_HERMES_API = "/1.0/user/";

    // Methods constants

    public static final String URL_HERMES_API_V2 = "/1.1/user/";

    public static final String URL_HERMES_INSTALL = "/1.0/user";

    public static final String URL_HERMES_INSTALL_V2 = "/1.1/user";

    public static final String URL_HERMES_EVENT = "/event?";

    public static final String URL_HERMES_OPEN = "/open?";

    public static final String URL_HERMES_CLICK = "/api/click";

    public static final String URL_HERMES_PUSH_OPEN = "/push/open?";

    public static final String URL_HERMES_GET_ALL_SUBSCRIPTIONS = "/subscriptions";

    public static final String URL_HERMES_GET_SUBSCRIPTION = "/subscription/";

    public static final String URL_HERMES_BILLING_OLD = "/billing?";

    public static final String URL_HERMES_GOOGLE_PLAY = "/subscription/google";

    public static final String URL_HERMES_FEEDBACK = "/feedback";

    public static final String URL_HERMES_BANNER = "/banner?";

    public static final String URL_HERMES_CARRIER_BILLING = "/subscription/carrier";

    /**
     * Built by concatenation, so the value is "/1.1/user/{userId}/messages"; the {userId} token is
     * still literal text and is meant to be replaced with USER_ID_PLACEHOLDER-style substitution
     * before use.
     */
    public static final String URL_HERMES_LIST_INBOX = URL_HERMES_API_V2
            + "{userId}/messages";

    public static final String URL_HERMES_GET_INBOX_MESSAGE = URL_HERMES_API_V2
            + "{userId}/messages/{messageId}";

    /**
     * Same as the list path, but with a trailing slash after messages.
     */
    public static final String URL_HERMES_SYNCHRONIZE_INBOX = URL_HERMES_API_V2
            + "{userId}/messages/";

    public static final String RESOURCES_STRING_TYPE = "string";

    public static final String LANDING_PAGE_URL = "http://lp.adserver.example/";

    // Shared Pref

    public static final String SHARED_PREFERENCES_AD_DRABEZA = "mypref";

    public static final String COMPLEX_PREFERENCES_MID = "mid";

    public static final String SHARED_PREFERENCES_GOOGLE_PLAY_TOKEN = "googlePlayToken";

    public static final String SHARED_PREFERENCES_GOOGLE_PLAY_ID = "googlePlayProdExtID";

    public static final String SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE = "googlePlayBillingExpDate";

    public static final String COMPLEX_PREFERENCES_SCENARIO = "scenario";

    public static final String COMPLEX_PREFERENCES_SCENARIO_V2 = "scenarioV2";

    public static final String SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE = "carrierBillingPinCode";

    public static final String SHARED_PREFERENCES_CARRIER_BILLING_EXPIRATION_DATE = "carrierBillingExpDate";

    /**
     * In date-format pattern syntax the quoted 'T' and 'Z' are literal characters, so this pattern
     * matches a fixed trailing Z rather than parsing a zone offset.
     */
    public static final String GOOGLE_BILLING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";

    public static final String SHARED_PREFERENCES_USER_ID = "userId";

    public static final String SHARED_PREFERENCES_SENDER_ID = "senderId";

    public static final String SHARED_PREFERENCES_APPLICATION_ID = "applicationId";

    public static final String SHARED_PREFERENCES_FACEBOOK_APP_ID = "facebookAppId";

    public static final String SHARED_PREFERENCES_SBS_APPLICATION_ID = "SBSApplicationId";

    public static final String SHARED_PREFERENCES_APPLICATION_VERSION_CODE = "appVersionCode";

    public static final String SHARED_PREFERENCES_LAST_OPEN_TIME = "lastOpenDate";

    public static final String SHARED_PREFERENCES_LAST_UPDATE_TIME = "lastUpdateDate";

    public static final String SHARED_PREFERENCES_INSTALL = "install";

    public static final String SHARED_PREFERENCES_REFERRER = "referrer";

    public static final String SHARED_PREFERENCES_UTM_CAMPAIGN = "utm_campaign";

    public static final String SHARED_PREFERENCES_URL = "url";

    public static final String SHARED_PREFERENCES_BACKUP_AGENT_KEY = "backupAgentKey";

    public static final String COMPLEX_PREFERENCES_GOOGLE_PLAY_ACTIVE_SUBSCRIPTIONS = "googlePlayActiveSubscriptions";

    /**
     * The _OLD carrier paths use the 1.0 prefix; their counterparts below use 1.1.
     */
    public static final String PATH_CARRIER_SEND_PINCODE_OLD = "/1.0/user/{userId}/subscription/carrier/sendPincode";

    public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_OLD = "/1.0/user/{userId}/subscription/carrier/create";

    public static final String PATH_CARRIER_SEND_PINCODE = "/1.1/user/{userId}/subscription/carrier/sendPincode";

    /**
     * Unlike the other carrier paths, this one has no {userId} segment to substitute.
     */
    public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_MO_FLOW = "/1.1/user/mo/subscription/carrier/billing";

    public static final String PATH_CREATE_CARRIER_SUBSCRIPTION = "/1.1/user/{userId}/subscription/carrier/billing";

    public static final String PATH_CANCEL_CARRIER_SUBSCRIPTION = "/1.1/user/{userId}/subscription/carrier/cancel";

    public static final String PATH_CARRIER_VERIFY_PINCODE = "/1.0/user/{userId}/subscription/carrier/verifyPincode";

    public static final String PATH_FIND_CARRIER_SERVICE = "/1.0/services/findCarrier";

    public static final String PATH_GEOLOCATION_SERVICE = "/1.0/services/geolocationByIP";

    public static final String PATH_VALIDATE_KEY = "/1.1/services/subscription/validateKey";

    public static final String PATH_GET_SUBSCRIPTION_BY_EXTERNAL_PRODUCT_ID = "/1.0/user/{userId}/subscription/{externalProductId}";

    public static final String PATH_CARRIER_SYNC = "/1.0/user/{userId}/subscription/carrier/sync";

    public static final String PATH_VALIDATE_PROMOCODE = "/1.1/user/{userId}/promocode/validate/{promocode}";

    /**
     * These are resource names, not values; init looks FACEBOOK_APP_ID and SBS_APPLICATION_ID up
     * as string resources of the host package.
     */
    public static final String GOOGLE_CONVERSION_ID = "GOOGLE_CONVERSION_ID";

    public static final String GOOGLE_CONVERSION_LABEL = "GOOGLE_CONVERSION_LABEL";

    public static final String HASOFFER_CONVERSION_ID = "HASOFFER_CONVERSION_ID";

    public static final String HASOFFER_CONVERSION_LABEL = "HASOFFER_CONVERSION_LABEL";

    public static final String HASOFFER_SCREEN_NAME = "HASOFFER_SCREEN_NAME";

    public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

    public static final String SBS_APPLICATION_ID = "SBS_APPLICATION_ID";


    /**
     * Literal token that appears in the path templates above and is the text to replace with a
     * real user id.
     */
    public static final String USER_ID_PLACEHOLDER = "{userId}";

    //Time
    public static final long  MILLISECONDS_IN_A_MINUTE = 60 * 1000l;
    /**
     * The 1000l literal makes the arithmetic long: a minute is 60,000 ms and an hour is 60 *
     * 60,000 = 3,600,000 ms.
     */
    public static final long  MILLISECONDS_IN_AN_HOUR = 60 * MILLISECONDS_IN_A_MINUTE;
    /**
     * 24 * 3,600,000 = 86,400,000 ms.
     */
    public static final long  MILLISECONDS_IN_A_DAY = 24 * MILLISECONDS_IN_AN_HOUR;


    public static final String SHARED_PREFERENCES_GCM_REGISTRATION_ID = "gcmRegistrationId";

    public static final String SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME = "latestInboxInsertTime";

    public static void init(Context context, Properties properties, boolean useHTTPSProtocol) {

        // This flag can only switch to https; false leaves whatever value urlHermesProd already
        // holds.
        if (useHTTPSProtocol) {
            urlHermesProd = "https://api.adserver.example/api";
        }

        // With null properties notificationIcon is left unchanged, so it stays 0 on a first call.
        if (properties != null) {

            // A missing key falls back to android.R.drawable.ic_dialog_alert. A present value must
            // be a decimal integer, or Integer.parseInt throws NumberFormatException out of init
            // before the resource lookups below run.
            notificationIcon = properties.getProperty("NOTIFICATION_ICON") == null ? android.R.drawable.ic_dialog_alert
                    :  Integer.parseInt(properties.getProperty("NOTIFICATION_ICON"));
        }

        // We're going to find from R.java
        int id = context.getResources().getIdentifier(FACEBOOK_APP_ID,
                RESOURCES_STRING_TYPE, context.getPackageName());

        // getIdentifier returns 0 when the host app declares no string resource with that name,
        // and then nothing is stored.
        if (id != 0) {

            String facebookAppId = context.getResources().getString(id);

            // Blank or whitespace-only values are not written, so any value stored earlier stays.
            // A value that is written is stored untrimmed.
            if (facebookAppId != null && facebookAppId.trim().length() > 0) {

                // Mode 0 is private mode. commit() writes synchronously and blocks the calling
                // thread until the file is saved.
                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_AD_DRABEZA, 0);

                // We have a facebook app id. Let's save it!
                sharedPreferences.edit().putString(SHARED_PREFERENCES_FACEBOOK_APP_ID, facebookAppId).commit();
            }
        }

        // Same lookup-and-store steps as above, reusing id, this time for SBS_APPLICATION_ID under
        // SHARED_PREFERENCES_SBS_APPLICATION_ID.
        id = context.getResources().getIdentifier(SBS_APPLICATION_ID,
                RESOURCES_STRING_TYPE, context.getPackageName());

        if (id != 0) {

            String SBSApplicationId = context.getResources().getString(id);

            if (SBSApplicationId != null && SBSApplicationId.trim().length() > 0) {

                SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_AD_DRABEZA, 0);

                // We have an SBS application id. Let's save it!
                sharedPreferences.edit().putString(SHARED_PREFERENCES_SBS_APPLICATION_ID, SBSApplicationId).commit();
            }
        }
    }
}
