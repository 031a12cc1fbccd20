/*
 * Talks to the Hermes server over HTTP about carrier-billed subscriptions: billing, creating,
 * syncing and cancelling them, reading external server details, and keeping a local expiry date.
 * Every method is static; each request method builds a URL from a base address and the user id,
 * posts a JSON or empty body through RequestURL, and maps the reply into a response bean, catching
 * and logging exceptions raised while requesting and parsing. State comes from the "mypref"
 * preferences (url, userId, SBSApplicationId), from UserContext.url once
 * UserContext.setUserContextVariables has run, and from the default preferences key
 * "carrierBillingExpDate". carrierSyncSubscription and the cancel check both reuse the
 * billing-create call, which stores server-side failures through EventsDao.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.CarrierBillingObject;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.factories.GenericResponseFactory;
import com.drabeza.hermes.sdk.bean.request.CarrierCancelRequest;
import com.drabeza.hermes.sdk.bean.request.CarrierSyncSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierBillingResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Controls the interation with the Hermes server relative to Carrier Subscriptions.
 */
public class CarrierSubscriptionController {
	
	@Deprecated
	public static CarrierBillingResponse carrierBilling(Context context, String carrier, String currency, String externalSubscriptionId, String phone, String price) {

		// The base URL and user id come from "mypref"; with no userId the request is skipped, the
		// method returns null and the log line still prints the partial URL.
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		StringBuilder url = new StringBuilder(pref.getString("url", "")).append("/1.0/user/");	
		String json = null;
		CarrierBillingResponse carrierBillingResponse = null;
		CarrierBillingObject carrierBillingObject = new CarrierBillingObject();
		String userId = pref.getString("userId", null);
		if(userId != null){
			url.append(userId).append("/subscription/carrier");
			try {
				
				carrierBillingObject.setCarrierId(carrier);
				carrierBillingObject.setCurrency(currency);
				carrierBillingObject.setExternalSubscriptionId(externalSubscriptionId);
				carrierBillingObject.setPhone(phone);
				carrierBillingObject.setPrice(price);
				
				// Field names become lower_case_with_underscores keys, e.g. externalSubscriptionId
				// is sent as external_subscription_id; the same Gson instance parses the reply.
				Gson gson = new GsonBuilder()
				  .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				  .setVersion(1.0).create();
				json = gson.toJson(carrierBillingObject);
				
				String response = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
				if(response != null){
					carrierBillingResponse = gson.fromJson(response, CarrierBillingResponse.class);
				}
				else{
					// A null reply is turned into an exception so that it, like any network or
					// parse failure, ends with a null result.
					throw new Exception();
				}
			} catch (Exception e) {
				carrierBillingResponse = null;
				Log.e("Hermes","Exception occurred during carrier billing event", e);
			}
		}
		Log.d("Hermes","Carrier Billing Event");
		if(carrierBillingResponse != null){
			Log.d("Hermes","CARRIER BILLING SUCCESS=" + ((CarrierBillingResponse) carrierBillingResponse).getStatusCode());
		}
		Log.d("Hermes", url + " JSON = " + json );


		return carrierBillingResponse;
	}
	
	@Deprecated
	public static CreateSubscriptionResponse createANewCarrierSubscription(Context context, CreateSubscriptionRequest createSubscriptionRequest) {
		Log.d("Hermes","createSubscriptionRequest=" + createSubscriptionRequest.toString());

		// Refreshes UserContext.url before it is read just below.
		UserContext.setUserContextVariables();
	
				
		CreateSubscriptionResponse createSubscriptionResponse = new CreateSubscriptionResponse();
		// The user id is spliced in with String.replace, which throws NullPointerException for a
		// null id outside the try, so the request must carry a user id.
		StringBuilder url = new StringBuilder(UserContext.url)
			.append("/1.0/user/{userId}/subscription/carrier/create".replace("{userId}", createSubscriptionRequest.getUserId()));
		
		// Without connectivity nothing is sent and the caller gets the fresh response object with
		// its default fields rather than null.
		if(ConnectionStatus.checkConnectivity(context)){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("carrier_id", createSubscriptionRequest.getCarrierId());
				jsonObject.put("phone", createSubscriptionRequest.getPhone());
				// Currency falls back to USD when the request has none.
				jsonObject.put("currency", createSubscriptionRequest.getCurrency()!=null ? createSubscriptionRequest.getCurrency().toString() : CurrencyEnum.USD.toString());
				jsonObject.put("price", createSubscriptionRequest.getPrice());
				
				String jsonBody = jsonObject.toString();
				Log.d("Hermes Create Carrier Subscription","URL=" + url + "; JSON=" + jsonBody);
				String response = RequestURL.doHttpPost(url.toString(), jsonBody, "application/json; charset=utf-8");
				JSONObject responseObject = new JSONObject(response);
				// getInt throws when status_code is absent, and the JSONObject constructor throws
				// on a reply that is not a JSON object; both land in the catch with the response
				// left at its defaults.
				createSubscriptionResponse.setStatusCode(responseObject.getInt("status_code"));
				createSubscriptionResponse.setMessage(responseObject.optString("status_message"));
				// optString gives an empty string for a missing key, which the trim check treats
				// as no expiry.
				String strExpirationDate = responseObject.optString("expiration_date"); 
				if(strExpirationDate!=null && strExpirationDate.trim().length() > 0){
					// Minute-precision pattern with a literal Z; the same instance is handed on,
					// so the stored expiry is written in this pattern and
					// isCarrierBillingSubscriptionExpiredLocal reads it back only with
					// useNewDateFormat true.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
					createSubscriptionResponse.setExpirationDate(dateFormat.parse(strExpirationDate));
					setCarrierBillingSubscriptionTimeoutDate(context, dateFormat.parse(strExpirationDate), dateFormat);
				}
				// Success means status code 0; any other code keeps the server message for the
				// caller.
				createSubscriptionResponse.setSuccess(createSubscriptionResponse.getStatusCode()==0);
			} catch (Exception e) {
				Log.e("Hermes","Exception occurred during carrier billing event",e);
			}
		}

		Log.d("Hermes","createSubscriptionResponse=" + createSubscriptionResponse);
		return createSubscriptionResponse;
	}

	public static CarrierSubscriptionInformation carrierSyncSubscription(Context context, CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest) {

		Log.d("Hermes Sync Carrier Subscription", "carrierSyncSubscriptionRequest=" + carrierSyncSubscriptionRequest);
		
		// Needs a stored userId; without it or without connectivity the method returns null
		// without a request.
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = pref.getString("userId", null);		
		CarrierSubscriptionInformation carrierSubscriptionInformation = null;

		if(ConnectionStatus.checkConnectivity(context) && userId != null){
			try {
				CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
				createCarrierSubscriptionRequest.setCarrierId(carrierSyncSubscriptionRequest.getCarrierId());
				createCarrierSubscriptionRequest.setPhone(carrierSyncSubscriptionRequest.getPhone());
				createCarrierSubscriptionRequest.setSku(carrierSyncSubscriptionRequest.getSku());
				createCarrierSubscriptionRequest.setUserId(userId);
				// No pin code and restore false; promotion days 0 is non-null, so the billing call
				// sends promotion_days 0.
				createCarrierSubscriptionRequest.setPinCode(null);
				createCarrierSubscriptionRequest.setPromotionDays(0);
				createCarrierSubscriptionRequest.setRestore(false);
				
				// Goes through the billing endpoint; a null reply from that call, as on a server
				// exception, throws on the next line and is caught, giving null.
				CreateCarrierSubscriptionResponse  carrierSubscriptionResponse = CarrierSubscriptionController.createANewCarrierSubscription(context, createCarrierSubscriptionRequest);
				// The result is also null when the server answers but carries no subscription
				// information.
				carrierSubscriptionInformation = carrierSubscriptionResponse.getCarrierSubscriptionInformation();
			} catch (Exception e) {
				Log.e("Hermes","Exception occurred during cancel event", e);
			}
		}

		return carrierSubscriptionInformation;
	}

	public static GenericResponse syncSubscription(Context context, CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest) {

		Log.d("Hermes","syncSubscription - carrierSyncSubscriptionRequest=" + carrierSyncSubscriptionRequest);
		
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = pref.getString("userId", null);		
		GenericResponse genericResponse = null;

		if(ConnectionStatus.checkConnectivity(context) && userId != null){
			try {
				StringBuilder url = new StringBuilder(UserContext.url);
				// Phone number, carrier id and SKU are appended to the query string exactly as
				// given, and the body sent is empty text.
				url.append("/1.0/user/{userId}/subscription/carrier/sync".replace("{userId}", userId));
				url.append("?msisdn=").append(carrierSyncSubscriptionRequest.getPhone());
				url.append("&carrierId=").append(carrierSyncSubscriptionRequest.getCarrierId());
				url.append("&sku=").append(carrierSyncSubscriptionRequest.getSku());								
				
				String response = RequestURL.doHttpPost(url.toString(), "", "text/plain; charset=UTF-8");
				// GenericResponseFactory turns the raw reply into the result; null is returned
				// when there is no user, no connectivity or any exception.
				genericResponse = GenericResponseFactory.fromServerResponse(response);
			} catch (Exception e) {
				Log.e("Hermes","Exception occurred during sync subscription", e);
			}
		}

		return genericResponse;
	}
	
	/**
	 * Cancel a carrier billing subscription
	 * 
	 * @param context Application Context
	 * @param carrierCancelRequest Cancel Subscription request  
	 * @return The cancel subscription server response
	 */
	public static CarrierCancelResponse cancelCarrierSubscription(Context context, CarrierCancelRequest carrierCancelRequest) {
		Log.d("Hermes","cancelCarrierRequest=" + carrierCancelRequest.toString());

		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Read before the URL is built; String.valueOf turns a null id into "null" in the path,
		// but the request is only sent when the id is non-null.
		String userId = pref.getString("userId", null);		
		
		UserContext.setUserContextVariables();
	
				
		CarrierCancelResponse carrierCancelResponse = new CarrierCancelResponse();
		StringBuilder url = new StringBuilder(UserContext.url)
			.append("/1.1/user/{userId}/subscription/carrier/cancel".replace("{userId}", String.valueOf(userId)));
				
		// When skipped, the returned response keeps its default fields rather than being null.
		if(ConnectionStatus.checkConnectivity(context) && userId != null){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("carrier_id", carrierCancelRequest.getCarrierId());
				jsonObject.put("msisdn", carrierCancelRequest.getPhone());
				jsonObject.put("sku", carrierCancelRequest.getSku());
				
				String jsonBody = jsonObject.toString();
				Log.d("Hermes","URL=" + url + "; JSON=" + jsonBody);
				String response = RequestURL.doHttpPost(url.toString(), jsonBody, "application/json; charset=utf-8");
				Log.w("Hermes", "Server respose " + response);
				JSONObject responseObject = new JSONObject(response);
				carrierCancelResponse.setStatusCode(responseObject.getInt("status_code"));
				carrierCancelResponse.setStatusMessage(responseObject.optString("status_message"));
				carrierCancelResponse.setSuccess(carrierCancelResponse.getStatusCode() == 0);
				
				// A success code from the cancel endpoint is not taken at once: Thread.sleep
				// blocks the calling thread for 15 seconds, then the billing endpoint is queried
				// with the same carrier, phone and SKU.
				if(carrierCancelResponse.getSuccess()) {
					//Waits before checking whether the subscription still exists.
					Thread.sleep(15 * 1000);
					
					CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
					createCarrierSubscriptionRequest.setCarrierId(carrierCancelRequest.getCarrierId());
					createCarrierSubscriptionRequest.setPhone(carrierCancelRequest.getPhone());
					createCarrierSubscriptionRequest.setSku(carrierCancelRequest.getSku());
					createCarrierSubscriptionRequest.setUserId(userId);
					createCarrierSubscriptionRequest.setPinCode(null);
					createCarrierSubscriptionRequest.setPromotionDays(0);
					createCarrierSubscriptionRequest.setRestore(false);
					CreateCarrierSubscriptionResponse  carrierSubscriptionResponse = createANewCarrierSubscription(context, createCarrierSubscriptionRequest);
					
					// If subscription information still comes back, the cancel is reported as
					// failed with code -1; if the check returns null or the sleep is interrupted,
					// the exception is caught and the earlier success stands.
					if(carrierSubscriptionResponse.getCarrierSubscriptionInformation() != null){
						carrierCancelResponse.setSuccess(false);
						carrierCancelResponse.setStatusMessage("Subscription already exists");
						carrierCancelResponse.setStatusCode(-1);
					}
				}
				
			} catch (Exception e) {
				Log.e("Hermes","Exception occurred during cancel event", e);
			}
		}

		Log.d("Hermes","carrierCancelResponse=" + carrierCancelResponse);

		return carrierCancelResponse;
	}
	
	/**
	 * Create a carrier billing subscription
	 * 
	 * @param context Application Context
	 * @param createCarrierSubscriptionRequest Carrier subscription request
	 * @return The server carrier subscription response
	 */
	public static CreateCarrierSubscriptionResponse createANewCarrierSubscription(Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {
		Log.d("Hermes","createSubscriptionRequest=" + createCarrierSubscriptionRequest.toString());

		// Refreshes UserContext.url; unlike the deprecated overload, no connectivity check is made
		// before posting.
		UserContext.setUserContextVariables();			
				
		CreateCarrierSubscriptionResponse createSubscriptionResponse = new CreateCarrierSubscriptionResponse();
		StringBuilder url = new StringBuilder(UserContext.url)
			.append("/1.1/user/{userId}/subscription/carrier/billing".replace("{userId}", createCarrierSubscriptionRequest.getUserId()));
			
		// Declared outside the try so the catch can store the body that was being sent.
		String jsonBody = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("carrier_id", createCarrierSubscriptionRequest.getCarrierId());
			jsonObject.put("msisdn", createCarrierSubscriptionRequest.getPhone());
			jsonObject.put("sku", createCarrierSubscriptionRequest.getSku());			
			// restore is always sent, while pincode and promotion_days are left out when null.
			jsonObject.put("restore", createCarrierSubscriptionRequest.getRestore());
			if(createCarrierSubscriptionRequest.getPinCode() != null){
				jsonObject.put("pincode", createCarrierSubscriptionRequest.getPinCode());
			}
			if(createCarrierSubscriptionRequest.getPromotionDays() != null){
				jsonObject.put("promotion_days", createCarrierSubscriptionRequest.getPromotionDays());
			}
	
			jsonBody = jsonObject.toString();
			Log.d("Hermes","URL=" + url + "; JSON=" + jsonBody);
			String response = RequestURL.doHttpPost(url.toString(), jsonBody, "application/json; charset=utf-8");
			Gson gson = new GsonBuilder()
			  .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			  .setVersion(1.0).create();
			// Gson maps lower_case_with_underscores keys onto the response fields; the parsed
			// object replaces the empty one created above.
			createSubscriptionResponse = gson.fromJson(response, CreateCarrierSubscriptionResponse.class);

			// Gson yields null for a null or empty reply, so success is only set when a body was
			// parsed.
			if(createSubscriptionResponse!=null){
				createSubscriptionResponse.setSuccess(createSubscriptionResponse.getStatusCode() == 0);
			}
		}catch(HermesServerException e){
			createSubscriptionResponse = null;
			Log.e("Hermes","Exception occurred during carrier billing event", e);	
			
			EventInformation eventInformation = new EventInformation();					
			eventInformation.setEventType(EventsEnum.CARRIER_BILLING);
			eventInformation.setUrl(url.toString());
			eventInformation.setJson(jsonBody);		
			EventsDao eventsDao = EventsDao.getEventsDao(context);
			eventsDao.insert(eventInformation);
		
		}
		catch (Exception e) {
			// Any other failure returns whatever object was last assigned, usually the empty
			// default, so the caller gets a non-null response with default fields.
			Log.e("Hermes","Exception occurred during carrier billing event", e);
		}		

		Log.d("Hermes","createSubscriptionResponse=" + createSubscriptionResponse);

		return createSubscriptionResponse;
	}
	
	/**
	 * Create a carrier billing subscription
	 * 
	 * @param context Application Context
	 * @param createCarrierSubscriptionRequest Carrier subscription request
	 * @return The server carrier subscription response
	 */
	public static CreateCarrierSubscriptionResponse createANewCarrierSubscriptionByMOFlow(Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {
		Log.d("Hermes","createSubscriptionRequest=" + createCarrierSubscriptionRequest.toString());

		UserContext.setUserContextVariables();			
				
		CreateCarrierSubscriptionResponse createSubscriptionResponse = new CreateCarrierSubscriptionResponse();
		// Mobile-originated flow: the user id travels as a query parameter and the path has no
		// user segment.
		StringBuilder url = new StringBuilder(UserContext.url)
			.append("/1.1/user/mo/subscription/carrier/billing")
			.append("?userId=").append(createCarrierSubscriptionRequest.getUserId());
		
		String jsonBody = null;
		try {
			// Only sku, restore and the optional pincode and promotion_days are sent; carrier and
			// phone are not part of this body.
			JSONObject jsonObject = new JSONObject();			
			jsonObject.put("sku", createCarrierSubscriptionRequest.getSku());			
			jsonObject.put("restore", createCarrierSubscriptionRequest.getRestore());
			if(createCarrierSubscriptionRequest.getPinCode() != null){
				jsonObject.put("pincode", createCarrierSubscriptionRequest.getPinCode());
			}
			if(createCarrierSubscriptionRequest.getPromotionDays() != null){
				jsonObject.put("promotion_days", createCarrierSubscriptionRequest.getPromotionDays());
			}
	
			jsonBody = jsonObject.toString();
			Log.d("Hermes","URL=" + url + "; JSON=" + jsonBody);
			String response = RequestURL.doHttpPost(url.toString(), jsonBody, "application/json; charset=utf-8");
			Gson gson = new GsonBuilder()
			  .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			  .setVersion(1.0).create();
			createSubscriptionResponse = gson.fromJson(response, CreateCarrierSubscriptionResponse.class);

			if(createSubscriptionResponse!=null){
				createSubscriptionResponse.setSuccess(createSubscriptionResponse.getStatusCode() == 0);
			}
		}catch(HermesServerException e){
			// Same failure handling as createANewCarrierSubscription: a server exception gives
			// null and is recorded as a CARRIER_BILLING event, other exceptions return the default
			// response.
			createSubscriptionResponse = null;
			Log.e("Hermes","Exception occurred during carrier billing event", e);		
			
			EventInformation eventInformation = new EventInformation();					
			eventInformation.setEventType(EventsEnum.CARRIER_BILLING);
			eventInformation.setUrl(url.toString());
			eventInformation.setJson(jsonBody);		
			EventsDao eventsDao = EventsDao.getEventsDao(context);
			eventsDao.insert(eventInformation);	
		
		}
		catch (Exception e) {
			Log.e("Hermes","Exception occurred during carrier billing event", e);
		}		

		Log.d("Hermes","createSubscriptionResponse=" + createSubscriptionResponse);

		return createSubscriptionResponse;
	}
	
	@Deprecated
	public static Map<String, String> getUpdatedExternalServerInfo() {
		// Returned empty, not null, when the user id is blank, the product id is missing, there is
		// no connectivity or the reply fails to parse.
		Map<String, String> mapResponse= new  HashMap<String, String>(1);
		// Takes its context from UserContext rather than from a parameter.
		SharedPreferences preferences = UserContext.getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = preferences.getString("userId", null);
		String externalProductId = preferences.getString("SBSApplicationId", null);
		if(userId != null && userId.trim().length() > 0 && externalProductId != null){			
			StringBuilder url = new StringBuilder(UserContext.url)
				.append("/1.0/user/{userId}/subscription/{externalProductId}".replace("{userId}", userId).replace("{externalProductId}", externalProductId))
				.append("?refresh_server_response=true");
			
			String response = null;
			
			if(ConnectionStatus.checkConnectivity(UserContext.getContext())){
				try {
					Log.d("Hermes","URL=" + url);
					response = RequestURL.doHttpGet(url.toString());
					Log.d("Hermes","Response=" + response);
					
					JSONObject jsonObject = new JSONObject(response);
					// The reply nests JSON inside strings twice: extra_info holds a JSON string
					// whose external_server_response is itself a JSON string. Example: extra_info
					// of {"external_server_response":"{\"plan\":\"gold\"}"} yields a map with
					// plan=gold.
					String externalServerResponse = jsonObject.getString("extra_info");
					jsonObject = new JSONObject(externalServerResponse);
					JSONObject jsonExternalServerResponse = new JSONObject(jsonObject.getString("external_server_response"));
					
					// Each key of the inner object is copied with a string value; if a later
					// getString fails, the keys copied so far stay in the map.
					for (Iterator<?> iterator = jsonExternalServerResponse.keys();
							iterator.hasNext();) {
						String key = (String) iterator.next();
						mapResponse.put(key, String.valueOf(jsonExternalServerResponse.getString(key)));
					}
					
				} catch (Exception e) {
					Log.e("Hermes","Exception occurred during carrier billing event", e);
				}	
			}	
			Log.d("Hermes","RESPONSE=" + mapResponse);
		}
	
		return mapResponse;
	}
	
	@Deprecated	
	public static void setCarrierBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
		// Passes a null format, so the date is written with seconds and milliseconds, the pattern
		// isCarrierBillingSubscriptionExpiredLocal reads when useNewDateFormat is false.
		setCarrierBillingSubscriptionTimeoutDate(context, timeoutDate, null);
	}
	
	public static void setCarrierBillingSubscriptionTimeoutDate(Context context, Date timeoutDate, SimpleDateFormat dateFormat) {
		// 'Z' is a quoted literal in both patterns, so no zone offset is written; the time is
		// formatted in the format's own time zone, which for the default pattern is the device's.
		final DateFormat DATE_FORMAT = dateFormat != null ? dateFormat : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		
		// Stored in the default shared preferences, not in "mypref".
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("carrierBillingExpDate", DATE_FORMAT.format(timeoutDate));
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	@Deprecated
	@SuppressLint("SimpleDateFormat")
	public static boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean useNewDateFormat){
		// Starts as expired, so a missing, blank or unparseable date counts as expired.
		boolean expired = true;
		
		final DateFormat DATE_FORMAT;
		
		// The flag must match the pattern that wrote the value: true for minute precision from the
		// create flow, false for the millisecond default; a value in the other pattern fails to
		// parse and counts as expired.
		if(useNewDateFormat) {
			DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
		}
		else {
			DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		}
		
		String dateStr = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("carrierBillingExpDate", null);

		if (dateStr != null && dateStr.trim().length() != 0) {
			try {
				Date date = DATE_FORMAT.parse(dateStr);
				// Expired only when the stored instant is strictly before the current time.
				expired = date.before(new Date());
			} 
			catch (ParseException e) {
				Log.e("Hermes", "Exception occurred while parsing date: " + e.getMessage());
			}
		}
		
		return expired;
	}

}
