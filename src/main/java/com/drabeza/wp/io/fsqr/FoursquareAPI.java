/*
 * Queries the Foursquare URL configured in resources for places around a coordinate and turns the
 * JSON reply into Venue objects. retrievePlaces builds the query parameters, calls HttpHelper with
 * timeouts and attempt counts from resources, and parses the body with Gson. Failures are logged
 * rather than thrown.
 */
package com.drabeza.wp.io.fsqr;

import android.content.Context;

import com.google.gson.Gson;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.fsqr.CallResult;
import com.drabeza.wp.data.bean.fsqr.Venue;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.io.http.HttpMethod;
import com.drabeza.wp.io.http.PairParam;

import java.util.Locale;

public class FoursquareAPI {
	private final Context context;

	public FoursquareAPI(final Context context) {
		this.context = context;
	}

	/**
	 * Shared zero-length result returned whenever no venues come back, so callers never get null.
	 */
	private static final Venue EMPTY_VENUE[] = new Venue[0];

	public Venue[] retrievePlaces(final double latitude, final double longitude) {
		Venue[] result = EMPTY_VENUE;
		// %s renders each double with Double.toString, so 40.4 and -3.7 give "40.4,-3.7" whatever
		// the default locale's decimal separator.
		final String pos = String.format("%s,%s", latitude, longitude);
		final String language = Locale.getDefault().getLanguage();
		try {
			final String jsonResult = HttpHelper.makeAnHttpCallToString(
					context.getString(R.string.foursquare_url), HttpMethod.GET,
					context.getResources()
							.getInteger(R.integer.foursquare_conn_timeout),
					context.getResources().getInteger(
							R.integer.foursquare_socket_timeout), context
							.getResources().getInteger(
									R.integer.foursquare_max_attempts),
					new PairParam("ll", pos), new PairParam("oauth_token",
							context.getString(R.string.foursquare_token)),
					new PairParam("v", context
							.getString(R.string.foursquare_api_v)),
					new PairParam("locale", language));
			final CallResult callResult = new Gson().fromJson(jsonResult,
					CallResult.class);
			// A null at any level (empty body, missing response or venues) leaves the empty array
			// in place.
			if (callResult != null) {
				if (callResult.response != null) {
					if (callResult.response.venues != null) {
						result = callResult.response.venues;
					}
				}
			}
		} catch (final ConnectionException e) {
			LogWifiPass.warn(this, "Foursquare is not reachable.");
		} catch (final Exception e) {
			LogWifiPass.error(this, e);
		}
		return result;
	}
}
