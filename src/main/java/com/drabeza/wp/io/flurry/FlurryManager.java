/*
 * Static wrapper around the Flurry analytics agent that starts and ends sessions, sets the user id
 * and logs events. Every method does its work only when ACTIVATED is true. Events are named by
 * Event constants, and an optional Action and value string travel with them as parameters.
 */
package com.drabeza.wp.io.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.User;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {
    /**
     * Each constant's name, produced by toString, is the event name sent to Flurry, so renaming a
     * constant changes what is reported. Deprecated constants are still valid values.
     */
    public static enum Event {

        // Analytics
        FIRST_APP_LAUNCH,

        // Notifications
        NOTIFICATION_RECEIVED,
        NOTIFICATION_OPENED,

        // Menu
        PASSBOOK_PAGE_VIEW,
        WIFISCAN_PAGE_VIEW,

        // Pop-up Save Pass
        OPEN_SAVE_PASS_POPUP,
        SAVE_PASS_POPUP_CLICK_SAVE,
        SAVE_PASS_POPUP_CLICK_CANCEL,
        SAVE_PASS_POPUP_CONNECTED,
        SAVE_PASS_POPUP_CONNECTION_CANCELED_MSG,
        SAVE_PASS_POPUP_WRONG_PASSWORD_MSG,
        SAVE_PASS_POPUP_BAD_INTERNET,

        TRY_TO_SAVE_PASS_ON_CREATE,
        SAVE_PASS_ON_CREATE,

        NON_FREE_ZONE_PASSES,

        // Pass Connect
        FRIENDS_PAGE_VIEW,
        INVITE_BUTTON_CLICK,
        INVITE_POPUP_CANCEL,
        INVITE_POPUP_FB_EXCEPTION,
        INVITE_POPUP_FRIENDS_INVITED,
        FIND_PEOPLE_AROUND_BUTTON_CLICK,
        FRIEND_PAGE_VIEW,
        FACEBOOK_LOGIN_PAGE_VIEW,
        FB_LOGIN_BUTTON,
        FB_LOGOUT_BUTTON,
        FB_SKIP_BUTTON,
        @Deprecated
        FB_NO_ACTION_EXECUTED,
        FB_LOGIN_SUCCESS,
        FB_LOGIN_FAILED,
        FB_LOGOUT_SUCCESS,
        FB_SESSION_CLOSED,
        FB_SESSION_OPENED,
        @Deprecated
        FB_SESSION_NOT_CHECKED,
        PASS_DETAILED_PAGE_VIEW,
        NUMBER_OF_FRIENDS,
        NUMBER_OF_FRIENDS_WITH_PASSES_TO_COLLECT,
        WELCOME_CONTINUE_BUTTON,
        WELCOME_GET_FRIENDS_CANCELLED,
        NOTIFICATION_PASSES_AROUND_INSIDE_SETTINGS,
        NOTIFICATION_PASS_CREATED_INSIDE_SETTINGS,
        USE_SERVICE_INSIDE_SETTINGS,
        UPDATE_INTERVAL_INSIDE_SETTINGS,

        ACCESS_SETTINGS,

        TRY_TO_CONNECT_USING_PASS,
        TRY_TO_CONNECT_USING_PASS_DETAILED,
        CONNECTION_SUCCESS,
        CONNECTION_NOT_RANGE_OR_WRONG_PASSWORD,
        CONNECTION_NOT_EXECUTED,
        CONNECTION_SUCCESS_BY_CREATED_PASS,
        CONNECTION_SUCCESS_BY_COLLECTED_PASS,

        TRY_TO_COLLECT_USING_PASS,
        TRY_TO_COLLECT_USING_PASS_DETAILED,
        TRY_TO_COLLECT_ALL,
        COLLECT_ALL_NOT_EXECUTED,
        COLLECT_EXECUTED,

        @Deprecated TRY_TO_CREATE_CONNECT_USING_PASS_DETAILED,
        @Deprecated CREATE_CONNECT_SUCCESS,
        @Deprecated CREATE_CONNECT_NOT_RANGE_OR_WRONG_PASSWORD,
        @Deprecated CREATE_CONNECT_NOT_EXECUTED,

        ACCESS_EDIT_PASS,

        TRY_TO_SAVE_PASS_CHANGES,
        SAVE_PASS_CHANGES_NOT_EXECUTED,
        SAVE_PASS_CHANGES_SUCCESS,
        SAVE_PASS_CHANGES_FAILED,
        SAVE_PASS_CHANGES_NOT_RANGE_OR_WRONG_PASSWORD,

        UPDATE_PASS_BEGINS,
        UPDATE_PASS_ENDS,
        UPDATE_PASS_FAILED_ALL,
        UPDATE_PASS_SUCCESS_ALL,
        UPDATE_PASS_SUCCESS_PARTIAL,

        FROM_EXTERNAL,

        ASK_PASSWORD_UPDATE,
        DISMISS_UPDATE_PASSWORD,
        WRONG_UPDATED_PASSWORD,
        CORRECT_UPDATED_PASSWORD,

        PASS_PRIVACY_SET_AS_PUBLIC,
        PASS_PRIVACY_SET_AS_PRIVATE,

        FACEBOOK_SHARE_DIALOG_SHOW,
        FACEBOOK_SHARE_DIALOG_ACCEPT,
        FACEBOOK_SHARE_DIALOG_DISMISS,
        PASS_PRIVACY_SET_AS_PUBLIC_AFTER_SHARE,
        FACEBOOK_SHARE_FAIL,
        FACEBOOK_SHARE_SUCCESS,

        OWN_PASS_CHOSEN,

        PASS_AVAILABLE_POPUP_SHOW,
        PASS_AVAILABLE_POPUP_CONNECT,
        PASS_AVAILABLE_POPUP_DISMISS,
        PASS_AVAILABLE_POPUP_EXPIRED
    }

    /**
     * Sent under the Action key by the three-argument logEvent.
     */
    public static enum Action {
        @Deprecated CREATE,
        COLLECT,
        COLLECT_ALL,
        EDIT_ADDRESS
    }

    /**
     * Compile-time switch: when it is false, every method in this class does nothing.
     */
    private static final boolean ACTIVATED = true;

    /**
     * The class has only static members and is never instantiated.
     */
    private FlurryManager() {
    }

    /**
     * Chooses the debug or the release key from the app's debug mode, then records one page view
     * for the new session.
     */
    public static void onStartSession(Context context) {
        if (ACTIVATED) {
            if (WifiPass.getInstance().isDebugMode()) {
                FlurryAgent.onStartSession(context, "FLURRY_DEBUG_API_KEY");
            } else {
                FlurryAgent.onStartSession(context, "FLURRY_RELEASE_API_KEY");
            }
            FlurryAgent.onPageView();
        }
    }

    public static void onEndSession(Context context) {
        if (ACTIVATED) {
            FlurryAgent.onEndSession(context);
        }
    }

    public static void setUserId(String userId) {
        if (ACTIVATED) {
            FlurryAgent.setUserId(userId);
        }
    }

    /**
     * Takes the first non-null id among the Facebook id, the Android id and the internal user id,
     * in that order, from the logged-in user.
     */
    @SuppressWarnings("unused")
    public static void extractAndSetUserId() {
        if (ACTIVATED) {
            User user = WifiPass.getInstance().getUserController().getLoggedUser();

            String userId;

            if (user.getFacebookId() != null) {
                userId = user.getFacebookId();
            } else if (user.getAndroidId() != null) {
                userId = user.getAndroidId();
            } else {
                userId = user.getId();
            }

            setUserId(userId);
        }
    }

    public static void logEvent(Event event) {
        if (ACTIVATED) {
            FlurryAgent.logEvent(event.toString());
        }
    }

    /**
     * Builds a new map on each call that holds valueSet under the ValueSet key.
     */
    public static void logEvent(Event event, String valueSet) {
        if (ACTIVATED) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("ValueSet", valueSet);
            FlurryAgent.logEvent(event.toString(), eventParams);
        }
    }

    /**
     * Works like the two-argument form and also adds the action's name under the Action key.
     */
    public static void logEvent(Event event, Action action, String valueSet) {
        if (ACTIVATED) {
            Map<String, String> eventParams = new HashMap<String, String>();
            eventParams.put("Action", action.toString());
            eventParams.put("ValueSet", valueSet);
            FlurryAgent.logEvent(event.toString(), eventParams);
        }
    }
}
