package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook SDK's app-events logger (analytics), which can't be had here: it
 * takes the events and drops them.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
	}
}
