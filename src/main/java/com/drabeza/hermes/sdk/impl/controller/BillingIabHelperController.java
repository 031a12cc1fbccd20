/*
 * Wraps one IabHelper for subscription billing and adds purchase reporting. startSetup must come
 * first because it creates the helper that every other method delegates to.
 * launchSubscriptionPurchaseFlow swaps in its own listener: on success it queries the SKU details
 * again, derives a currency code and a numeric price from the localized price string, and reports
 * to MobileAppTracker on the callback thread. A background thread then reports to
 * GooglePlaySubscriptionController, Facebook and the Google conversion APIs. The caller's listener
 * is called last, whatever the result.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabException;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.billing.IabResult;
import com.drabeza.hermes.billing.Inventory;
import com.drabeza.hermes.billing.Purchase;
import com.drabeza.hermes.billing.SkuDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton wrapper around IabHelper that also reports successful subscription purchases
 * to the configured tracking services.
 */
public class BillingIabHelperController {

    /**
     * Null until startSetup runs; replaced by a fresh helper on each startSetup call.
     */
    private IabHelper mHelper;

    public static final int RC_GOOGLE_PLAY_REQUEST = 1001;

    private static BillingIabHelperController instance;

    /**
     * Matches digits, dots, commas, colons and whitespace. Removing every match from a price
     * leaves only its currency symbol.
     */
    private final static String PRICE_REGEX = "[0-9.,:\\s]";

    private static final Pattern PRICE_REGEX_COMPILE = Pattern.compile(PRICE_REGEX);

    private BillingIabHelperController() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still get one shared instance.
     */
    public static synchronized BillingIabHelperController getBillingController() {
        if (instance == null) {
            instance = new BillingIabHelperController();
        }
        return instance;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mHelper.enableDebugLogging(enable, tag);
    }

    /**
     * Any previous helper is discarded without being disposed, and the listener learns when setup
     * has finished.
     */
    public void startSetup(final Context context, final String playLicenseKey, final IabHelper.OnIabSetupFinishedListener listener) {
        mHelper = new IabHelper(context, playLicenseKey);
        mHelper.startSetup(listener);
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        mHelper.queryInventoryAsync(listener);
    }

    public boolean handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The result is inverted: true means IabHelper did not handle this result and the caller
        // should process it itself.
        return !mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isSubscriptionsSupported() {
        return mHelper.subscriptionsSupported();
    }

    public void launchSubscriptionPurchaseFlow(final Activity context, final String sku, int requestCode,
                                               final IabHelper.OnIabPurchaseFinishedListener listener, String payload, final MobileAppTracker mobileAppTracker) {

        // This listener wraps the caller's, so reporting happens before the caller sees the
        // result.
        IabHelper.OnIabPurchaseFinishedListener thisListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {

                // The Facebook app id is looked up by resource name in the host app's strings, and
                // this happens on every callback, before the result is checked.
                int facebookAppIdId = context.getResources().getIdentifier("FACEBOOK_APP_ID", "string", context.getPackageName());
                final String facebookAppId = context.getResources().getString(facebookAppIdId);

                if (result.isSuccess()) {

                    List<String> mSkus = new ArrayList<String>(1);
                    mSkus.add(sku);

                    Inventory inventory = null;
                    try {
                        // A synchronous query with details for just the purchased SKU, run inside
                        // the purchase callback. An IabException skips all reporting but still
                        // reaches the caller's listener.
                        inventory = mHelper.queryInventory(true, mSkus);
                        final SkuDetails skuDetails = inventory.getSkuDetails(sku);
                        if (skuDetails != null) {
                            String price = skuDetails.getPrice();
                            final Matcher matcher = PRICE_REGEX_COMPILE.matcher(price);
                            // Example: the price "R$ 9,99" loses digits, the comma and the space,
                            // leaving the symbol "R$".
                            final String symbol = matcher.replaceAll("");

                            // With "R$" this gives "BRL".
                            final String currency = getCurrencyBySymbol(symbol);

                            // Continuing the example, "R$ 9,99" becomes " 9,99" and then " 9.99";
                            // Float.parseFloat and Double.parseDouble ignore the leading space and
                            // give 9.99.
                            final String newPrice = price.replace(symbol, "").replace(",", ".");

                            if (mobileAppTracker != null) {
                                // The tracker is optional and is called on the callback thread,
                                // before the background reporting starts.
                                mobileAppTracker.trackAction("purchase", Float.parseFloat(newPrice), currency, purchase.getOriginalJson(), purchase.getSignature());
                            }

                            // Server and network reporting runs on its own thread so the purchase
                            // callback is not held up.
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    GooglePlaySubscriptionController.googlePlayBilling(context, sku, purchase.getToken(), currency, newPrice);

                                    // Facebook purchase logging happens only when the resource
                                    // holds a non-blank app id.
                                    if (facebookAppId != null && facebookAppId.trim().length() > 0) {
                                        AppEventsLogger logger = AppEventsLogger.newLogger(context, facebookAppId);
                                        logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(newPrice)), Currency.getInstance(currency));
                                    }

                                    // All five resource lookups share one try, so if any of them
                                    // fails, both the AdWords report and the remarketing ping are
                                    // skipped and only a generic error is logged.
                                    try {
                                        int googleConversionIdId = context.getResources().getIdentifier("GOOGLE_CONVERSION_ID", "string", context.getPackageName());
                                        String googleConversionId = context.getResources().getString(googleConversionIdId);

                                        int googleConversionLabelId = context.getResources().getIdentifier("GOOGLE_CONVERSION_LABEL", "string", context.getPackageName());
                                        String googleConversionLabel = context.getResources().getString(googleConversionLabelId);

                                        int hasofferConversionIdId = context.getResources().getIdentifier("HASOFFER_CONVERSION_ID", "string", context.getPackageName());
                                        String hasofferConversionId = context.getResources().getString(hasofferConversionIdId);

                                        int hasofferConversionLabelId = context.getResources().getIdentifier("HASOFFER_CONVERSION_LABEL", "string", context.getPackageName());
                                        String hasofferConversionLabel = context.getResources().getString(hasofferConversionLabelId);

                                        int hasofferScreenNameId = context.getResources().getIdentifier("HASOFFER_SCREEN_NAME", "string", context.getPackageName());
                                        String hasOfferScreenName = context.getResources().getString(hasofferScreenNameId);

                                        // The AdWords conversion is reported only when both the id
                                        // and the label are non-blank; the price is sent as the
                                        // normalized string.
                                        if (googleConversionId != null && googleConversionId.trim().length() > 0 &&
                                                googleConversionLabel != null && googleConversionLabel.trim().length() > 0) {
                                            AdWordsConversionReporter.reportWithConversionId(context, googleConversionId, googleConversionLabel, newPrice.toString(), true);
                                            Log.e("Hermes", "AdWordsConversionReporter.reportWithConversionId (Google Play)");
                                        }

                                        // The remarketing ping needs all three values to be
                                        // non-blank.
                                        if (hasofferConversionId != null && hasofferConversionId.trim().length() > 0 &&
                                                hasofferConversionLabel != null && hasofferConversionLabel.trim().length() > 0 &&
                                                hasOfferScreenName != null && hasOfferScreenName.trim().length() > 0) {

                                            GoogleConversionPing.recordRemarketingPing(context,
                                                    hasofferConversionId,
                                                    hasofferConversionLabel,
                                                    hasOfferScreenName, null);

                                            Log.e("Hermes", "GoogleConversionPing.recordRemarketingPing (Google Play)");
                                        }
                                    } catch (Exception ex) {
                                        Log.e("Hermes", "Error on Google Conversion");
                                    }
                                }
                            };

                            new Thread(runnable).start();
                        }
                    } catch (IabException e) {
                        Log.e("Hermes",
                                "Exception occurred during billing event: " + e.getMessage(), e);
                    }
                }
                // Called on every path, success or failure, possibly while the background
                // reporting thread is still running.
                listener.onIabPurchaseFinished(result, purchase);
            }
        };
        // The wrapping listener is registered in place of the caller's, which it forwards to.
        mHelper.launchSubscriptionPurchaseFlow(context, sku, requestCode, thisListener, payload);
    }

    /**
     * Exact-match mapping of the stripped symbol; any other symbol, including an empty one, maps
     * to "USD".
     */
    private static String getCurrencyBySymbol(String symbol) {
        if (symbol.equals("R$")) {
            return "BRL";
        } else if (symbol.equals("€")) {
            return "EUR";
        } else {
            return "USD";
        }
    }

}
