/*
 * Reverse-geocodes a coordinate. retrievePlace sends one GET with the point and fixed query flags,
 * parses the JSON reply with Gson into a CallResult, and returns the first entry of
 * ResultSet.Results. The URL, timeouts and attempt count come from app resources through the given
 * Context. Every failure ends in the same empty Result.
 */
package com.drabeza.wp.io.yahoo;

import android.content.Context;

import com.google.gson.Gson;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.yahoo.CallResult;
import com.drabeza.wp.data.bean.yahoo.Result;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.io.http.HttpMethod;
import com.drabeza.wp.io.http.PairParam;

/**
 * HTTP calls to retrieve the place at a latitude and longitude.
 */
public class YahooAPI {
    
    /**
     * One shared instance is returned for every miss, so callers get the same object each time and
     * should not modify it.
     */
    private static final Result EMPTY_RESULT = new Result();
    
    private final Context context;
    
    public YahooAPI(Context context) {
        super();
        this.context = context;
    }

    /**
     * Looks up the place at the given coordinate.
     * 
     * @param latitude
     * @param longitude
     * @return the first place found, or an empty result when none is found or the call fails
     */
    public Result retrievePlace(double latitude, double longitude) {
    	Result result = EMPTY_RESULT;
    	// Example: latitude 40.4 and longitude -3.7 give "40.4,-3.7", which is sent as the q
    	// parameter.
    	final String coordinate = String.format("%s,%s", latitude, longitude);
    	try {
    		final String jsonResult = HttpHelper.makeAnHttpCallToString(context.getString(R.string.yahoo_url), 
                    HttpMethod.GET, 
                    context.getResources().getInteger(R.integer.yahoo_conn_timeout),
                    context.getResources().getInteger(R.integer.yahoo_socket_timeout),
                    context.getResources().getInteger(R.integer.yahoo_max_attempts),
                    new PairParam("q", coordinate),
                    new PairParam("flags", "J"),
                    new PairParam("gflags", "R"));
    		
    		final Gson gson = new Gson();
    		final CallResult callResult = gson.fromJson(jsonResult, CallResult.class);
    		
    		// If any level of the parsed reply is missing or the list is empty, the empty result
    		// stays in place.
    		if (callResult != null &&
    				callResult.ResultSet != null &&
    				callResult.ResultSet.Results != null &&
    				callResult.ResultSet.Results != null && 
                    callResult.ResultSet.Results.size() > 0) {
    			result = callResult.ResultSet.Results.get(0);
    		}
    	} catch (ConnectionException e) {
		    // A ConnectionException only logs a warning, and any other error is logged as an
		    // error; both fall through to return the empty result.
		    LogWifiPass.warn(this, "Yahoo is not reachable.");
		} catch (Exception e) {
			LogWifiPass.error(this, e);
		}
        return result;
    }
    
}
