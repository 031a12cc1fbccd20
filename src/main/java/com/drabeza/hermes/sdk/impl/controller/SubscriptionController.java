/*
 * Fetches the stored user's subscriptions from the server with HTTP GET and parses the JSON
 * replies with Gson. Each request URL is built from the "url" and "userId" entries in the "mypref"
 * shared preferences. getAllActiveSubscriptions builds on getAllSubscriptions: it keeps only the
 * external product ids of active entries and passes that list to GooglePlaySubscriptionController
 * for local storage. getSubscription can also update the carrier billing timeout as a side effect.
 * The fetch methods return null when the device is offline, no user id is stored, no response
 * arrives or an exception occurs.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionController {
    public static SubscriptionResponse getSubscription(Context context, String sku) {
        SharedPreferences pref = context.getSharedPreferences("mypref", 0);
        // With base "B" and user "U" the final URL is "B/1.0/user/U/subscription/S" for sku "S". A
        // missing "url" entry leaves a path that starts at "/1.0/user/".
        StringBuilder url = new StringBuilder(pref.getString("url", "")).append("/1.0/user/");
        SubscriptionResponse subscriptionResponse = null;
        String userId = pref.getString("userId", null);
        // Both conditions must hold; otherwise no request is made and null is returned.
        if (ConnectionStatus.checkConnectivity(context) && userId != null) {
            try {
                url.append(userId).append("/subscription/").append(sku);
                String response = RequestURL.doHttpGet(url.toString());
                if (response != null) {
                    // Underscore naming maps JSON keys such as expiration_date onto camel-case
                    // fields. setVersion(1.0) skips fields whose @Since version is above 1.0.
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
                    subscriptionResponse = gson.fromJson(response, SubscriptionResponse.class);
                    if (subscriptionResponse != null) {
                        try {
                            // Only the sku matching the stored SBSApplicationId updates the
                            // carrier timeout. The inner catch keeps a failure here from
                            // discarding the response already parsed.
                            if(sku.equals(pref.getString("SBSApplicationId", null))) {
                                CarrierSubscriptionController.setCarrierBillingSubscriptionTimeoutDate(context, subscriptionResponse.getExpirationDate());
                            }
                        } catch (Exception e) {
                            Log.e("Hermes", "Exception occurred while parsing date: " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // Any network or parse failure is reported as "not found". The method then returns
                // whatever was assigned before the throw, which is null if Gson failed.
                Log.i("Hermes", "Subscription for sku " + sku + " not found.");
            }
        }
        return subscriptionResponse;
    }

    public static List<SubscriptionResponse> getAllSubscriptions(Context context) {
        SharedPreferences pref = context.getSharedPreferences("mypref", 0);
        StringBuilder url = new StringBuilder(pref.getString("url", "")).append("/1.0/user/");
        List<SubscriptionResponse> allSubscriptionsResponse = null;
        String userId = pref.getString("userId", null);
        if (ConnectionStatus.checkConnectivity(context) && userId != null) {
            try {
                url.append(userId).append("/subscriptions");
                String response = RequestURL.doHttpGet(url.toString());
                if (response != null) {
                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.
                            LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds SubscriptionResponse objects instead of raw maps.
                    Type type = new TypeToken<List<SubscriptionResponse>>(){}.getType();
                    allSubscriptionsResponse = gson.fromJson(response, type);
                }
            } catch (Exception e) {
                Log.i("Hermes", "Subscriptions not found.");
            }
        }
        return allSubscriptionsResponse;
    }

    public static List<String> getAllActiveSubscriptions(Context context) {
        List<String> activeSubscriptions = null;
        try {
            // The list is created before the fetch, so a failed or null fetch returns an empty
            // non-null list rather than null.
            activeSubscriptions = new ArrayList<String>(2);
            List<SubscriptionResponse> allSubscriptionsResponse = getAllSubscriptions(context);
            if (allSubscriptionsResponse != null) {
                if (allSubscriptionsResponse.size() > 0) {
                    for (SubscriptionResponse subscriptionResponse : allSubscriptionsResponse) {
                        if (subscriptionResponse.isActive()) {
                            activeSubscriptions.add(subscriptionResponse.getExternalProductId());
                        }
                    }
                }
                // This runs even for an empty server list, which overwrites the local store with
                // an empty list. It is skipped when the fetch returned null, so the earlier local
                // state is kept.
                GooglePlaySubscriptionController.setAllGooglePlayLocalActiveSubscriptions(context, activeSubscriptions);
            }
        } catch (Exception e) {
            Log.e("Hermes", "Exception occurred while getting all active subscriptions: " + e.getMessage());
        }
        return activeSubscriptions;
    }

}
