/*
 * Holds the SDK's shared settings (application id, API base URL and Android context, all in static
 * fields) plus a per-instance MID object and its JSON form loaded through MIDDao. The
 * four-argument constructor writes applicationId, senderId and the chosen base URL into the
 * "mypref" shared preferences. setUserContextVariables later reloads the static URL and
 * application id from those preferences when they are null, for example in a new process where
 * that constructor has not run.
 */
package com.drabeza.hermes.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.Config;

public class UserContext {

    public static String applicationId = null;

    /**
     * One context is shared by all instances; each constructor and setContext overwrites it, and
     * setUserContextVariables reads preferences through it.
     */
    private static Context context;

    public static String url;

    private MID mid;
    private String midJson;

    public UserContext(Context context) {
        UserContext.context = context;
        this.mid = MIDDao.getMID(context, false);
        this.midJson = MIDDao.getMIDJson(context);
    }
    public UserContext(Context context, String applicationId
            , String senderId, boolean sandbox) {
        UserContext.context = context;
        UserContext.applicationId = applicationId;
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(context, "mypref", Context.MODE_PRIVATE);

        // Because && binds before ||, the MID is loaded whenever the field is still null, which it
        // is on every new instance.
        if (preferences != null && preferences.getObject("mid", MID.class) == null || mid == null) {
            this.mid = MIDDao.getMID(context, false);
        }

        if (midJson == null) {
            this.midJson = MIDDao.getMIDJson(context);
        }

        SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // Each value gets its own synchronous commit, so the preferences are on disk before the
        // constructor returns.
        prefs.edit().putString("applicationId", applicationId).commit();
        prefs.edit().putString("senderId", senderId).commit();

        // The chosen URL is both stored and set in memory so that setUserContextVariables can
        // restore the same environment later.
        if (sandbox) {
            prefs.edit().putString("url", "http://homolog.hermes.example:4767/api").commit();
            url = "http://homolog.hermes.example:4767/api";
        } else {
            prefs.edit().putString("url", Config.urlHermesProd).commit();
            url = Config.urlHermesProd;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        UserContext.context = context;
    }

    public MID getMid() {
        return mid;
    }

    public void setMid(MID mid) {
        this.mid = mid;
    }

    public String getMidJson() {
        return midJson;
    }

    public void setMidJson(String midJson) {
        this.midJson = midJson;
    }

    /**
     * Needs the static context to be set first. A missing stored url falls back to the production
     * URL, while a missing applicationId stays null.
     */
    public static void setUserContextVariables() {

        if (url == null || applicationId == null) {
            SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

            if (url == null) {
                url = prefs.getString("url", Config.urlHermesProd);
            }

            if(applicationId == null) {
                applicationId = prefs.getString("applicationId", null);
            }

        }

    }

}
