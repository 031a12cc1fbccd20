/*
 * Starts an SDK session off the main thread. It sends an "open" request at most once per
 * five-minute window, tracked by a "lastOpenDate" timestamp in shared preferences, then refreshes
 * and broadcasts the local scenario through ScenarioController. open builds a GET URL from the
 * UserContext MID JSON, the application id, the SDK version, an extra tag and the current time,
 * and parses the reply into an OpenResponse with Gson. On a HermesServerException it stores the
 * request URL as an OPEN event through EventsDao so it can be sent later.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.OpenResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

public class ActivityController {

    /**
     * Length of the window, in minutes, during which a repeat session start sends no new open
     * request.
     */
    public static final int NUMBER_OF_MINUTES = 5;

    /**
     * Method responsible for send open requests and synchronize local scenario.
     */
    public static void startSession(final Activity activity) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {

                    // Constructing UserContext sets its static context and loads the MID that open
                    // reads from this instance.
                    UserContext context = new UserContext(activity);

                    SharedPreferences prefs = null;
                    if (activity.getApplicationContext() != null) {
                        prefs = activity.getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
                    }

                    Date now = new Date();
                    long lastTimeOpen = 0;

                    long dateInMillis = now.getTime();

                    if (prefs != null) {
                        lastTimeOpen = prefs.getLong("lastOpenDate", 0);
                    }
                    // 60 * 1000 * 5 = 300000 ms.
                    long maxTimeMillis = 60 * 1000 * NUMBER_OF_MINUTES;

                    // Zero means no successful open was ever stored. Example: last open at 1000000
                    // ms and now 1250000 gives 1250000 > 1300000, which is false, so nothing is
                    // sent; at 1300001 the request goes out.
                    if (lastTimeOpen == 0 || dateInMillis > (lastTimeOpen + maxTimeMillis)) {

                        if (prefs != null) {
                            // The open is only attempted when preferences exist, since otherwise
                            // its timestamp could not be saved.
                            OpenResponse response = open(context, "initialize");

                            if (response != null && response.isSuccess()) {
                                // The time is saved only on success, so a failed open is retried
                                // on the next startSession regardless of the window.
                                prefs.edit().putLong("lastOpenDate", dateInMillis).commit();
                            }
                        }
                    }

                    // The scenario update runs whether or not an open was sent in this call.
                    ScenarioController.updateLocalScenario(activity);
                    ScenarioController.sendSynchronizedScenarioBroadcast(activity);

                } catch (Exception ex) {
                    // Every failure is logged and swallowed, which ends the background thread
                    // quietly.
                    Log.e("Hermes", "Exception occurred in start session flow: " + ex.getMessage());
                }
            }

        };

        // Each call starts a separate thread, so overlapping calls can each send an open before
        // either saves the timestamp.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Internal method to perform the open request.
     *
     * @return the parsed open response, or null if the request failed
     */
    public static OpenResponse open(UserContext context, String extra) {

        OpenResponse openResponse = null;

        // Restores url and applicationId from preferences if no four-argument UserContext
        // constructor has run in this process.
        UserContext.setUserContextVariables();

        StringBuilder builder = new StringBuilder(UserContext.url).append("/open?");

        Date date = new Date();

        try {
            String mid = URLEncoder.encode(context.getMidJson(), "UTF-8");
            String applicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
            String version = URLEncoder.encode(String.valueOf(context.getMid().getSdkVersion()), "UTF-8");
            String extraParam = URLEncoder.encode(extra, "UTF-8");
            String time = URLEncoder.encode(String.valueOf(date.getTime()), "UTF-8");

            builder.append("mid=").append(mid)
                    .append("&application_id=").append(applicationId)
                    .append("&v=").append(version).append("&extra=")
                    .append(extraParam)
                    .append("&time=").append(time);

            String response = RequestURL.doHttpGet(builder.toString());

            // A null body is turned into a plain Exception so it reaches the general catch and is
            // not queued for resending.
            if (response == null) {
                throw new Exception();
            }

            Gson gson = new Gson();
            openResponse = gson.fromJson(response, OpenResponse.class);
        } catch (HermesServerException ex) {
            Log.e("Hermes", "Exception occurred during open event: " + ex.getMessage());

            // If has a problem with Hermes Server, save on database to send later

            EventInformation information = new EventInformation();
            information.setEventType(EventsEnum.OPEN);
            // Once the query has been built, the stored URL carries the original time parameter,
            // so a later resend repeats that value.
            information.setUrl(builder.toString());

            // Uses the static context last set on UserContext rather than the context parameter.
            EventsDao dao = EventsDao.getEventsDao(UserContext.getContext());
            dao.insert(information);


        } catch (Exception ex) {
            Log.e("Hermes", "Exception occurred during open event: " + ex.getMessage());

        }
        // Logged on every call, whether the open succeeded or not.
        Log.d("Hermes", "Open Event");

        // Null whenever the request, the empty-response check or the parsing failed.
        return openResponse;

    }

}
