/*
 * Wraps the Google Play in-app billing service binding for purchases, SKU price lookups,
 * consumption and subscription checks, and reports each purchase to the server whose base URL is
 * stored in the "mypref" preferences. The singleton instance holds the binder and its connection.
 * billingInit must run and the connection must complete before the instance methods that call
 * mService can succeed; until then they log and fall back to an empty, null or default result. A
 * purchase flows from billingPurchase, which launches the buy intent with request code 1001, to
 * billingSuccess, which records the SKU and token locally and then, on a new thread, gets the
 * price with getPriceInformation, posts it through googlePlayBilling and sends the analytics
 * reports. The static methods only use preferences and ComplexPreferences, so they work without a
 * bound service.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.BillingObject;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.GooglePlayActiveSubscriptionList;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.wp.util.Callback;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds one shared service binding; the static helpers keep their state in preferences rather than
 * in the instance fields.
 */
public class GooglePlaySubscriptionController {
	
	private static GooglePlaySubscriptionController instance;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. It is null before the first
	 * connection, and then each call through it throws and is caught by the calling method's
	 * handler.
	 */
	private IInAppBillingService mService;
	/**
	 * Non-null from the first billingInit on and never reset, so it still marks the controller as
	 * initiated after billingUnbind.
	 */
	private ServiceConnection mServiceConn;
		
	private GooglePlaySubscriptionController() {		
	}
	
	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls cannot
	 * create two instances.
	 */
	public static synchronized GooglePlaySubscriptionController getGooglePlayBillingController() {
		if (instance == null) {
			instance = new GooglePlaySubscriptionController();
		}
		return instance;
	}
	
	//Posting mapped response object as BillingPostResponse 
	public static BillingPostResponse googlePlayBilling(Context context, String sku, String token, String currency, String price) {

		// Posts one purchase to the stored base URL plus /1.0/user/<userId>/subscription/google,
		// with the base URL and userId read from "mypref". Without a stored userId nothing is sent
		// and null is returned. On success the expiration date in the reply is saved through
		// setGooglePlayBillingSubscriptionTimeoutDate.
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		StringBuilder url = new StringBuilder(pref.getString("url","")).append("/1.0/user/");
		String json = null;
		// Expiration dates from the server are read at minute precision with a literal Z, so
		// SimpleDateFormat interprets them in the device's default time zone.
		DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
		BillingPostResponse billingPostResponse = null;
		BillingObject billingObject = new BillingObject();

		String userId = pref.getString("userId", null);
		if (userId != null) {
			url.append(userId).append("/subscription/google");
			try {
				billingObject.setExternalProductId(sku);
				billingObject.setExternalTransactionId(token);
				billingObject.setCurrency(currency);
				billingObject.setPrice(price);
				// Names are mapped in lower case with underscores, so a property named
				// externalProductId would be sent as external_product_id; the same Gson instance
				// reads the response back.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
				json = gson.toJson(billingObject);
				String response = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
				// A null body is turned into a generic exception so that it lands in the catch-all
				// branch and the method returns null.
				if (response == null) {
					throw new Exception();
				}
				billingPostResponse = gson.fromJson(response, BillingPostResponse.class);
				if (billingPostResponse != null) {
					// If the date fails to parse, the generic handler below also discards the
					// response that was already parsed, so the caller gets null even though the
					// server replied.
					Date timeoutDate = DATE_FORMAT.parse(billingPostResponse.getExpirationDate());
					setGooglePlayBillingSubscriptionTimeoutDate(context, timeoutDate);
				}
			} catch (HermesServerException e) {
				// On a server error the request is recorded in EventsDao as a GOOGLE_PLAY_BILLING
				// event that holds the URL and the JSON body.
				Log.e("Hermes", "Exception occurred during google play billing event: " + e.getMessage());
				EventInformation eventInformation = new EventInformation();
				eventInformation.setEventType(EventsEnum.GOOGLE_PLAY_BILLING);
				eventInformation.setUrl(url.toString());
				eventInformation.setJson(json);
				EventsDao eventsDao = EventsDao.getEventsDao(context);
				eventsDao.insert(eventInformation);
			} catch (Exception e) {
				billingPostResponse = null;
				Log.e("Hermes", "Exception occurred during google play billing event: " + e.getMessage());
			}
		}
		Log.d("Hermes", "Billing Event");
		// A status code of 0 is only logged here; the response is returned whatever its status
		// code is.
		if (billingPostResponse != null && billingPostResponse.getStatusCode() == 0) {
			Log.d("Hermes", "BILLING POST SUCCESS");
		}
		Log.d("Hermes", url + " JSON = " + json);
		return billingPostResponse;
	}
		
	/**
	 * Creates the connection that keeps mService in step with the binding, then binds
	 * asynchronously, so mService is still null when this method returns. Each call replaces
	 * mServiceConn with a new connection object.
	 */
	public void billingInit(final Context context) {
		mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                    IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        
		context.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), 
        		mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbinds the last connection created by billingInit. Failures, such as unbinding a connection
	 * twice, are swallowed, and mService and mServiceConn are left unchanged.
	 */
	public void billingUnbind(Context context) {
		try {
			if(mServiceConn != null) {
				context.unbindService(mServiceConn);
			}
		} catch (Exception e) {
        	//No error should be displayed
		}
	}
	
	/**
	 * True from the first billingInit on, regardless of whether the service has connected or has
	 * since been unbound.
	 */
	public boolean isBillingInitiated() {
		return mServiceConn != null;
	}
	
	/**
	 * Maps each returned productId to its price string from the DETAILS_LIST JSON entries for the
	 * given purchase type ("inapp" or "subs" in this class). A nonzero RESPONSE_CODE, an unbound
	 * service or any failure yields an empty map, and a failure partway through keeps the entries
	 * already added.
	 */
	public Map<String, String> billingQueryItems(Context context, String purchaseType, ArrayList<String> skuList) {
		//If android.permission.INTERNET should be declared, please ignore lint warning
        Map<String, String> itemsMap = new HashMap<String,String>(5);
        try {
		    Bundle querySkus = new Bundle();
		    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		    // A blocking binder call. getPriceInformation reaches it from billingSuccess's worker
		    // thread and from isGooglePlaySubscriptionExpiredStore.
		    Bundle skuDetails = mService.getSkuDetails(3, context.getPackageName(), purchaseType, querySkus);
		    int response = skuDetails.getInt("RESPONSE_CODE");
		    if (response == 0) {
		        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		        if (responseList != null) {
		            for (String thisResponse : responseList) {
		                JSONObject object = new JSONObject(thisResponse);
		                // getString throws if a key is absent, which ends the loop through the
		                // outer catch.
		                String sku = object.getString("productId");
		                String price = object.getString("price");
		                itemsMap.put(sku, price);
		            }
		        }
		    }
        } catch (Exception e) {
        	Log.e("Hermes", "Exception occurred during billing query items: " + e.getMessage());
        }
	    return itemsMap;
	}
	
	/**
	 * Starts the purchase flow; the result comes back to the activity's onActivityResult with
	 * request code 1001, which billingSuccess checks. Nothing is launched unless RESPONSE_CODE is
	 * 0 and a BUY_INTENT is present, and the caller gets no signal either way.
	 */
	public void billingPurchase(Activity activity, String sku, String purchaseType, String developerPayload) {
		//If android.permission.INTERNET should be declared, please ignore lint warning
		try {
		    Bundle bundle = mService.getBuyIntent(3, activity.getPackageName(), sku, purchaseType, developerPayload);
		    PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
		    if (bundle.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
		        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
		    }
        } catch (Exception e) {
        	Log.e("Hermes", "Exception occurred during purchase: " + e.getMessage());
        }
	}
	
	//This method should assume that the product is managed. Hence successful checks return response 0;
	public int billingConsumeItem(Context context, String purchaseToken) {
		// Returned unchanged when consumePurchase throws, including when the service isn't bound;
		// otherwise the service's own response code is returned.
		int response = 6;
		try {
			//If android.permission.INTERNET should be declared, please ignore lint warning
    		response = mService.consumePurchase(3, context.getPackageName(), purchaseToken);
    	} catch (Exception e) {
        	Log.e("Hermes", "Exception occurred during consumption of a managed product: " + e.getMessage());		
    	}
    	return response;
	}
	
	/**
	 * Handles the activity result of billingPurchase. Only request code 1001 with RESULT_OK is
	 * processed, and other results are ignored without calling the callback.
	 */
	public void billingSuccess(final Context context, int requestCode, int resultCode, Intent data, final Callback<BillingPostResponse> callback) {
        if (requestCode == 1001) {           
            if (resultCode == Activity.RESULT_OK) {
            	try {
            		// A null data intent or missing purchase JSON ends in the outer catch, so the
            		// callback is never called for it.
            		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            		JSONObject jo = new JSONObject(purchaseData);
            		final String sku = jo.getString("productId");
            		final String token = jo.getString("purchaseToken");
            		
            		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            		// The latest SKU and token overwrite the previous ones; each is written
            		// through its own editor and committed.
            		pref.edit().putString("googlePlayProdExtID", sku).commit();
            		pref.edit().putString("googlePlayToken", token).commit();
		        	List<String> activeSubscriptions = getAllGooglePlayLocalActiveSubscriptions(context);
    				if(activeSubscriptions == null ) {
    					activeSubscriptions = new ArrayList<String>(2);
    				}
		        	// Appended without a duplicate check, so buying the same SKU again adds a
		        	// second entry.
		        	activeSubscriptions.add(sku);	            
		            setAllGooglePlayLocalActiveSubscriptions(context, activeSubscriptions);
            		
                    Log.d("Hermes", "SKU: " + sku);
                    Log.d("Hermes", "token received");

		            // Runs on a separate thread because getPriceInformation and googlePlayBilling
		            // make binder and HTTP calls. The callback is therefore invoked on that
		            // thread, not on the UI thread.
		            Runnable runnable = new Runnable() {    		
		            	private Throwable e;
		            	private BillingPostResponse callbackResult;

		            	@Override
		            	public void run() {
		            		//If android.permission.INTERNET should be declared, please ignore lint warning
		            		try {              		
				            	Map<String, String> priceInformation = getPriceInformation(context, sku);
				            	String price = priceInformation.get("Price");
				            	String currency = priceInformation.get("Currency");
		            			// Without price information nothing is posted or reported, and the
		            			// callback receives a null result and no error.
		            			if (priceInformation.size() != 0) {
					            	callbackResult = googlePlayBilling(context, sku, token, currency, price);

					            	// getIdentifier returns 0 when the app has no FACEBOOK_APP_ID
					            	// string, and getString then throws. That exception reaches
					            	// the outer catch, so the callback gets it together with the
					            	// result already posted, and the conversion reports are
					            	// skipped.
					            	int identifier = context.getResources().getIdentifier("FACEBOOK_APP_ID",
											"string", context.getPackageName());
					            	String facebookAppId = context.getResources().getString(identifier);
					            	if(facebookAppId != null && facebookAppId.trim().length() > 0) {
										AppEventsLogger logger = AppEventsLogger.newLogger(context, facebookAppId);
										// price comes from getPriceInformation with commas turned
										// into dots, so "9,99" becomes "9.99" and parses to 9.99;
										// Double.parseDouble ignores leading whitespace left in
										// the string. currency is one of BRL, EUR or USD.
										logger.logPurchase(BigDecimal.valueOf(Double.parseDouble(price)), Currency.getInstance(currency));
					            	}

									// Missing conversion resources throw inside this inner try, so
									// they are only logged and do not reach the callback.
									try {
										int id = context.getResources().getIdentifier("GOOGLE_CONVERSION_ID",
												"string", context.getPackageName());
										String googleConversionId = context.getResources().getString(id);

										id = context.getResources().getIdentifier("GOOGLE_CONVERSION_LABEL",
												"string", context.getPackageName());
										String googleConversionLabel = context.getResources().getString(id);

										id = context.getResources().getIdentifier("HASOFFER_CONVERSION_ID",
												"string", context.getPackageName());
										String hasofferConversionId = context.getResources().getString(id);

										id = context.getResources().getIdentifier("HASOFFER_CONVERSION_LABEL",
												"string", context.getPackageName());
										String hasofferConversionLabel = context.getResources().getString(id);

										id = context.getResources().getIdentifier("HASOFFER_SCREEN_NAME",
												"string", context.getPackageName());
										String hasOfferScreenName = context.getResources().getString(id);

										// Each report is sent only when all of its strings are
										// non-blank.
										if(googleConversionId != null && googleConversionId.trim().length() > 0
												&& googleConversionLabel != null && googleConversionLabel.trim().length() > 0) {
											AdWordsConversionReporter.reportWithConversionId(context,
													googleConversionId, googleConversionLabel, price.toString(), true);
											Log.e("Hermes", "AdWordsConversionReporter.reportWithConversionId (Google Play)");
										}

										if(hasofferConversionId != null && hasofferConversionId.trim().length() > 0
												&& hasofferConversionLabel != null && hasofferConversionLabel.trim().length() > 0
												&& hasOfferScreenName != null && hasOfferScreenName.trim().length() > 0) {
											GoogleConversionPing.recordRemarketingPing(context,
													hasofferConversionId, hasofferConversionLabel,
													hasOfferScreenName, null);	// null for custom param map
											Log.e("Hermes", "GoogleConversionPing.recordRemarketingPing (Google Play)");
										}
									} catch(Exception conversionError) {
										Log.e("Hermes", "Error on Google Conversion");
									}
		            			}
			            	} catch (Exception e) {
			            		// Kept in the runnable's field so that it can be passed to the
			            		// callback after the try.
			            		this.e = e;
			            		Log.e("Hermes", "Exception occurred while registering a purchase: " + e.getMessage());
			            	}
		            		if (callback != null) {
		            			callback.callback(callbackResult, e);
		            		}
		            	}
		            };
		    
		            Thread thread = new Thread(runnable);
		            thread.start();
            	} catch (Exception e) {
            		Log.e("Hermes", "Exception occurred while retrieving the purchase data: " + e.getMessage());
            	}
            }
        }
	}
	
	/**
	 * Re-posts every subscription the store reports to the server through googlePlayBilling,
	 * overwriting the saved SKU and token with each in turn, and returns false when at least one
	 * SKU is owned. A nonzero RESPONSE_CODE, an unbound service or any parse failure is rethrown
	 * as GooglePlayException.
	 */
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException {
		//If android.permission.INTERNET should be declared, please ignore lint warning
		try {
    		Bundle activeSubs = mService.getPurchases(3, context.getPackageName(), "subs", null);
    		int response = activeSubs.getInt("RESPONSE_CODE");
    		if (response == 0) {
    			boolean expired = true;
                ArrayList<String> ownedSkus = activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = activeSubs.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

    			if (ownedSkus != null && ownedSkus.size() > 0 && purchaseDataList != null) {
    				// The two lists are read in parallel by index; if ownedSkus has fewer entries
    				// than purchaseDataList, get(i) throws and the whole check ends as
    				// GooglePlayException.
    				for (int i = 0; i < purchaseDataList.size(); ++i) {
                    	String purchaseData = purchaseDataList.get(i);
                    	String sku = ownedSkus.get(i);
    	        		JSONObject jo = new JSONObject(purchaseData);
    	        		String token = jo.getString("purchaseToken");
    					Map<String, String> priceInformation = getPriceInformation(context, sku);
    	            	String price = priceInformation.get("Price");
    	            	String currency = priceInformation.get("Currency");
                		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                		pref.edit().putString("googlePlayProdExtID", sku).commit();
                		pref.edit().putString("googlePlayToken", token).commit();            
                		googlePlayBilling(context, sku, token, currency, price); 
    	        	}
    				// Reached only after every item has been posted; when no SKUs are owned,
    				// expired stays true.
    				expired = false;
    			}
    			
    			return expired;
    		} else {
    			throw new Exception();
    		}
    	} catch (Exception e) {
    		Log.e("Hermes", "Exception occurred while checking active subscriptions: " + e.getMessage());
    		throw new GooglePlayException();
    	}
	}
	
	/**
	 * Looks up the SKU's formatted price both as an in-app product and as a subscription,
	 * preferring the in-app result when that map is non-empty, and splits it into "Price" and
	 * "Currency" entries. The map is empty when neither query found the SKU.
	 */
	private Map <String, String> getPriceInformation(Context context, String sku) {
		Map <String, String> priceInformation = new HashMap<String, String> (1);
		String formattedPriceFromGetPrice = null;
		
		// Matches digits, dots, commas, colons and whitespace; removing them leaves only the
		// currency symbol.
		final Pattern PRICE_REGEX_COMPILE = Pattern.compile("[0-9.,:\\s]");
	
		ArrayList<String> skuList = new ArrayList<String>(1);
		skuList.add(sku);
		
		//Get price information from INAPP Products
		Map<String, String> mapInApp = billingQueryItems(context, "inapp", skuList);
		
		//Get price information from SUBS Products
		Map<String, String> mapSubs = billingQueryItems(context, "subs", skuList);
				
		//Attempt to get price information from the existing information		
		if(mapInApp == null || mapInApp.size() == 0) {
			if(mapSubs != null && mapSubs.size() != 0) {
				formattedPriceFromGetPrice = mapSubs.get(sku);
			}
		} else {
			formattedPriceFromGetPrice = mapInApp.get(sku);
		}
	
		if(formattedPriceFromGetPrice != null) {
			// For "R$ 9,99" this leaves "R$"; the next line then yields " 9.99", and the currency
			// becomes BRL.
			String currency = PRICE_REGEX_COMPILE.matcher(formattedPriceFromGetPrice).replaceAll("");
			// Removes the symbol, turns decimal commas into dots and drops any remaining euro
			// sign, so "€1,50" gives "1.50".
			String price = formattedPriceFromGetPrice.replace(currency, "").replace(",", ".").replace("\u20ac", "");
			
			// Only R$ and € are recognised; any other remainder, such as "$", is reported as USD.
			if(currency != null) {
				if(currency.equals("R$")) {
					currency = "BRL";
				} else if(currency.equals("\u20ac")) {
					currency = "EUR";
				} else {
					currency = "USD";
				}
			}
	
			Log.d("Hermes", formattedPriceFromGetPrice);
			Log.d("Hermes", "Currency: " + currency);
			Log.d("Hermes", "Price: " + price);
			
			priceInformation.put("Price", price);
			priceInformation.put("Currency", currency);
		}
		
		return priceInformation;
	}
	
	/**
	 * Reads googlePlayBillingExpDate from "mypref" at millisecond precision. It reports expired
	 * when the value is missing, blank, unparsable or earlier than the current time.
	 */
	public static boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
    	boolean expired = true;
		DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    	SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
    	String dateStr = prefs.getString("googlePlayBillingExpDate", null);

    	if (dateStr != null && dateStr.trim().length() != 0) {
			try {
				Date date = DATE_FORMAT.parse(dateStr);
				expired = date.before(new Date());
			} catch (ParseException e) {
				Log.e("Hermes", "Exception occurred while parsing date: " + e.getMessage());
			}
    	}
    	return expired;
	}
	
	/**
	 * Writes the expiration date to the default shared preferences under googlePlayBillingExpDate,
	 * at millisecond precision with a literal Z in the device's time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
		DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("googlePlayBillingExpDate", DATE_FORMAT.format(timeoutDate));
		editor.commit();
	}
	
	//Attempt to receive all active subscriptions from Google Play Store, Hermes Server, and local storage successively
	public List<String> getAllGooglePlayActiveSubscriptions(Context context) {
		// Tries the Play Store first, then SubscriptionController, then the local copy, and moves
		// on only when a source returns null, so an empty list is returned as it is. The store
		// path also refreshes the local copy.
		List<String> activeSubscriptions = null;
		try {
			//Attempt to receive information from Google Play Store
			activeSubscriptions = getAllGooglePlayStoreActiveSubscriptions(context);
			if(activeSubscriptions == null) {
				//Attempt to receive information from Hermes Server
				activeSubscriptions = SubscriptionController.getAllActiveSubscriptions(context);
			}
			if(activeSubscriptions == null) {
				//Receive information from local storage
				activeSubscriptions = getAllGooglePlayLocalActiveSubscriptions(context);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting all Google Play active subscriptions: " + e.getMessage());			
		}
		return activeSubscriptions;
	}
	
	//Returns the active subscription SKUs reported by the Google Play Store and stores them locally
	public List<String> getAllGooglePlayStoreActiveSubscriptions(Context context) {
		List<String> skuList = null;
		//If android.permission.INTERNET should be declared, please ignore lint warning
		try {
    		// Returns null when the service is unbound or RESPONSE_CODE is nonzero, which lets
    		// getAllGooglePlayActiveSubscriptions fall through to the next source.
    		Bundle activeSubs = mService.getPurchases(3, context.getPackageName(), "subs", null);
    		int response = activeSubs.getInt("RESPONSE_CODE");
    		if (response == 0) {
    			skuList = activeSubs.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    			// The local list is replaced by exactly what the store reports, so SKUs that
    			// billingSuccess added locally but the store doesn't report are dropped.
    			setAllGooglePlayLocalActiveSubscriptions(context, skuList);
    			Log.d("Hermes", "Subscription exists in Google Play Store");
    		} 
    	} catch (Exception e) {
    		Log.d("Hermes", "Exception occurred while checking all active Google Play Store subscriptions: " + e.getMessage());
    	}
		
		return skuList;
	}

    //Returns the locally stored active subscription SKUs
	public static List<String> getAllGooglePlayLocalActiveSubscriptions(Context context) {
		GooglePlayActiveSubscriptionList activeSubscriptions = null;
		try {			
			// The result is null when reading throws or when the stored object is null;
			// billingSuccess then starts a new list.
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", context.MODE_PRIVATE);
			activeSubscriptions = (GooglePlayActiveSubscriptionList) complexPreferences.getObject("googlePlayActiveSubscriptions", GooglePlayActiveSubscriptionList.class);
		} catch (Exception e) {
			Log.d("Hermes", "Exception occurred while checking all active Google Play local subscriptions: " + e.getMessage());
		}
		if(activeSubscriptions != null && activeSubscriptions.getGooglePlayActiveSubscriptions() != null) {
			Log.d("Hermes", "Current number of active local Google Play subscriptions: " + activeSubscriptions.getGooglePlayActiveSubscriptions().size());
		}
		return activeSubscriptions == null ? null : activeSubscriptions.getGooglePlayActiveSubscriptions();
	}
	
	//Updates the local active subscriptions list 
	public static void setAllGooglePlayLocalActiveSubscriptions(Context context, List<String> activeSubscriptions) {
		// Wraps the list in a GooglePlayActiveSubscriptionList and stores it through
		// ComplexPreferences in "mypref". A null list is passed on unchanged, and failures are
		// only logged.
		try {
			//Serialize all active subscriptions list
			GooglePlayActiveSubscriptionList activeSubscriptionsList = new GooglePlayActiveSubscriptionList();			
			activeSubscriptionsList.setGooglePlayActiveSubscriptions(activeSubscriptions);
			
			//Store the serialized result to shared preferences
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", context.MODE_PRIVATE); 
			complexPreferences.putObject("googlePlayActiveSubscriptions", activeSubscriptionsList);
			complexPreferences.commit();
		} catch (Exception e) {
			Log.d("Hermes", "Exception occurred while updating active Google Play local subscriptions: " + e.getMessage());
		}
		if(activeSubscriptions != null)	{
			Log.d("Hermes", "Updated active local Google Play subscriptions. Current number of subscriptions: " + activeSubscriptions.size());
		}
	}

}
