/*
 * Captures the Google Play install referrer and keeps its campaign parameters in the "mypref"
 * shared preferences. onReceive first hands the broadcast to Tracker, then URL-decodes the
 * "referrer" extra and splits it into key/value pairs. storeReferralParams saves the whole map as
 * JSON under "referrer" and each of the five utm keys it finds under its own key.
 * retrieveReferralParams reads back only those five keys, so it depends on an earlier store in the
 * same preferences file.
 */
package com.drabeza.hermes.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.mobileapptracker.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stored referrer parameters:
 * 
 * Source(utm_source)
 * Medium(utm_medium)
 * Campaign(utm_campaign)
 * Term(utm_term)
 * Content(utm_content)
 *
 */
public class GooglePlayReceiver extends BroadcastReceiver {
	private static final String GOOGLE_ANALYTICS_UTM_CAMPAIGN = "utm_campaign";
	private static final String GOOGLE_ANALYTICS_UTM_CONTENT = "utm_content";
	private static final String GOOGLE_ANALYTICS_UTM_MEDIUM = "utm_medium";
	private static final String GOOGLE_ANALYTICS_UTM_SOURCE = "utm_source";
	private static final String GOOGLE_ANALYTICS_UTM_TERM = "utm_term";
	
    /**
     * Precompiled splitters: "&" separates parameters and "=" separates a key from its value.
     */
    private static final Pattern PATTERN_REFERRER = Pattern.compile("&");
    private static final Pattern PATTERN_PAIR_PARAM = Pattern.compile("=");
    private static Gson gson = new Gson();
    
    /**
     * The keys copied out individually by storeReferralParams and read back by
     * retrieveReferralParams; any other referrer key survives only inside the JSON copy.
     */
    public static final String[] EXPECTED_PARAMETERS = new String[] {
        GOOGLE_ANALYTICS_UTM_SOURCE,
        GOOGLE_ANALYTICS_UTM_MEDIUM,
        GOOGLE_ANALYTICS_UTM_TERM,
        GOOGLE_ANALYTICS_UTM_CONTENT,
        GOOGLE_ANALYTICS_UTM_CAMPAIGN
    };  

	@Override
	public void onReceive(Context context, Intent intent) {
		// Tracker receives the intent before any check below, so it sees the broadcast even when
		// this receiver later returns early.
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
		
		try {
			// Touch the extras so a malformed bundle fails here
			Bundle extras = intent.getExtras();
			if (extras != null) {
				extras.containsKey(null);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred on Google Play Receiver: " + e.getMessage());
			return;
		}
		
		// Make sure referrer matches Google Play
		if (intent.getAction() == null || intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			// The broadcast is processed for the install-referrer action and also when the intent
			// has no action; a null or empty referrer stores nothing.
			String referrer = intent.getStringExtra("referrer");
			if (referrer != null && referrer.length() != 0) {
				try {
					// The whole string is decoded before splitting, e.g.
					// "utm_source%3Dgoogle%26utm_medium%3Dcpc" becomes
					// "utm_source=google&utm_medium=cpc".
					referrer = URLDecoder.decode(referrer, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e("Hermes", "Exception occurred on Google Play Receiver (Unsupported Encoding): " + e.getMessage());
					return;
				}
                
                // Logic to decode referrer
				Map<String, String> referralParams = new HashMap<String, String>(8);
                String[] rawParams = PATTERN_REFERRER.split(referrer);
                
                for(String param : rawParams) {
                	String[] pair = PATTERN_PAIR_PARAM.split(param);
                	// A pair needs a non-empty value: "utm_term=" splits to one element and is
                	// dropped. With "a=b=c" only "b" is kept, and a repeated key keeps its last
                	// value.
                	if(pair.length > 1) {
                		referralParams.put(pair[0], pair[1]);
                	}
    			}
                
                storeReferralParams(context, referralParams);
			}
		}
	}
	
	/**
	 * A null map writes nothing and does not commit. Any failure, including a null context, is
	 * logged and swallowed.
	 */
	public static void storeReferralParams(Context context, Map<String, String> referralParams) {
		try {
			SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
			SharedPreferences.Editor editor = prefs.edit();
			
			if (referralParams != null) {
				// For the example above this stores {"utm_source":"google","utm_medium":"cpc"}
				// under "referrer", in HashMap order.
				String referrerJson = gson.toJson(referralParams);
				if (referrerJson != null && referrerJson.length() != 0) {
					editor.putString("referrer", referrerJson);
				}
				for(String expectedParameter : EXPECTED_PARAMETERS) {
					String value = referralParams.get(expectedParameter);
					if(value != null) {
						editor.putString(expectedParameter, value);
						Log.d("Hermes", "Key = " + expectedParameter + " Value = " + value);
					}
				}
				
				// commit writes synchronously, so a retrieveReferralParams call after this returns
				// sees the new values.
				editor.commit();
			}
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred while storing referrer: " + e.getMessage());
		}
	}
	
	/**
	 * Returns a new map holding only the utm keys that were stored. Absent keys are left out, so
	 * the result is empty if nothing was ever saved.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		Map<String, String> referralParams = new HashMap<String, String>(8);
		
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
        
        for(String expectedParameter : EXPECTED_PARAMETERS) {
        	String value = prefs.getString(expectedParameter, null);
        	
        	if(value != null) {
        		referralParams.put(expectedParameter, value);
        	}
        }
        
        return referralParams;
	}	
}
