/*
 * Resource-driven LocatorConfig for background lookups. How old a fix may be depends on whether it
 * reports a speed and how fast it moves. Two accuracy resources separate good-enough from great
 * fixes. GPS stays off unless itCanUseGps is called. The timeout comes from a resource unless
 * setTimeoutInMillis replaces it, and both setters return this for chaining.
 */
package com.drabeza.wp.bo.locator;

import android.content.Context;
import android.location.Location;

import com.drabeza.wp.R;

public class DefaultBackgroundConfig implements LocatorConfig {
	/**
	 * Divisor applied to the max moving speed before comparing it with the location speed
	 */
	public static final float KMH_TO_MPS = 1.6F;

	private final Context context;
	private int timeoutInMillis;
	private boolean canUseGps;

	public DefaultBackgroundConfig(Context context) {
		this.context = context;
		this.timeoutInMillis = context.getResources().getInteger(
				R.integer.locator_retrieve_location_timeout_in_background);
		this.canUseGps = false;
	}

	@Override
	public boolean isGoodEnough(Location location) {
		if (location == null) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			long delta = now - location.getTime();
			int goodAccurAccepted = context.getResources().getInteger(R.integer.locator_good_accur_accepted);
			int speedMaxMovingKmh = context.getResources().getInteger(R.integer.locator_speed_max_moving_kmh);

			long maxDeltaAccepted;
			// Picks the age limit. With no speed there is a dedicated limit. Otherwise the km/h
			// resource divided by 1.6 is compared with getSpeed(): for a resource of 10 the
			// threshold is 6.25, so speed 5 takes the slow limit and 7 the fast one.
			if (!location.hasSpeed()) {
				maxDeltaAccepted = context.getResources().getInteger(R.integer.locator_max_delta_no_speed_ms);
			} else if (location.getSpeed() < speedMaxMovingKmh / KMH_TO_MPS) {
				maxDeltaAccepted = context.getResources().getInteger(R.integer.locator_max_delta_slow_ms);
			} else {
				maxDeltaAccepted = context.getResources().getInteger(R.integer.locator_max_delta_fast_ms);
			}

			// All three must hold: the fix is younger than the chosen limit, accuracy is reported,
			// and the accuracy radius is within the good-accuracy resource.
			return ((delta < maxDeltaAccepted) && (location.hasAccuracy()) && ((location.getAccuracy() <= goodAccurAccepted)));
		}
	}

	@Override
	public boolean isGreat(Location location) {
		// A null location fails isGoodEnough first, so getAccuracy is never called on it.
		return isGoodEnough(location)
				&& location.getAccuracy() <= context.getResources().getInteger(R.integer.locator_great_accur_accepted);
	}

	@Override
	public int getMinIntervalToBeNewerMs() {
		return context.getResources().getInteger(R.integer.locator_min_interval_to_be_newer_ms);
	}

	@Override
	public int getMinMetersToBeMoreAccurate() {
		return context.getResources().getInteger(R.integer.locator_min_meters_to_be_more_accurate);
	}

	@Override
	public boolean canUseGps() {
		return canUseGps;
	}

	@Override
	public boolean stopOnGreatLocation() {
		return true;
	}

	@Override
	public int getTimeoutInMillis() {
		return timeoutInMillis;
	}

	public DefaultBackgroundConfig setTimeoutInMillis(int newTimeout) {
		this.timeoutInMillis = newTimeout;
		return this;
	}

	/**
	 * There is no matching method to switch GPS back off.
	 */
	public DefaultBackgroundConfig itCanUseGps() {
		this.canUseGps = true;
		return this;
	}
}
