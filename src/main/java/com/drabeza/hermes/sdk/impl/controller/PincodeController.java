/*
 * Wraps the carrier pin-code subscription calls to the server at UserContext.url. sendPincode and
 * sendNewPincode POST a JSON body with the phone and carrier id to the 1.0 or 1.1 sendPincode
 * endpoint; the newer one also sends sku and restore. verifyPincode sends the pin as a GET query
 * parameter. All three turn the raw reply into a GenericResponse through GenericResponseFactory.
 * The two subscribe methods copy their request into a CreateCarrierSubscriptionRequest, delegate
 * to CarrierSubscriptionController, and map the reply onto a
 * CarrierSubscriptionCompleteFlowResponse marked SUCCESS or FAILURE. Every method is static and
 * keeps no state between calls.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.factories.GenericResponseFactory;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import org.json.JSONObject;

/**
 * The Class PincodeController.
 */
public class PincodeController {
	
	/** The Constant MSISDN_PARAMETER. */
	private static final String MSISDN_PARAMETER = "msisdn";
	
	/** The Constant CARRIER_ID_PARAMETER. */
	private static final String CARRIER_ID_PARAMETER = "carrier_id";
	
	/** The Constant PIN_PARAMETER. */
	private static final String PIN_PARAMETER = "pin";
	
	/** The Constant SKU_PARAMETER. */
	private static final String SKU_PARAMETER = "sku";
	
	/** The Constant RESTORE. */
	private static final String RESTORE = "restore";

	/**
	 * Send pincode.
	 *
	 * @param sendPincode the send pincode
	 * @return the generic response
	 */
	@Deprecated
	public static GenericResponse sendPincode(SendPincodeRequest sendPincode) {
		Log.d("Hermes", "Send Pin Code Request");
		
		GenericResponse genericResponse = null;
		
		StringBuilder url = new StringBuilder(UserContext.url);
		// The user id replaces the {userId} placeholder. String.replace throws
		// NullPointerException on a null id, and because this line sits outside the try, that
		// exception reaches the caller.
		url.append("/1.0/user/{userId}/subscription/carrier/sendPincode".replace("{userId}", sendPincode.getUserId()));
		
		String sendPinCodeRequestUrl = null;
		
		try {
			
			JSONObject postData = new JSONObject();
			// JSONObject.put with a null value removes the key, so a missing phone or carrier id
			// is simply left out of the body.
			postData.put(MSISDN_PARAMETER, sendPincode.getPhone());
			postData.put(CARRIER_ID_PARAMETER, sendPincode.getCarrierId());

			// Holds the response body. It stays null when the POST throws, and that failure is
			// only logged.
			sendPinCodeRequestUrl = RequestURL.doHttpPost(url.toString(), postData.toString(), "application/json; charset=utf-8");
		
		} catch(Exception e) {
			Log.e("Hermes", "Exception in sendpin " + e.getMessage());
		}
		// Called even after a failed request, so in that case the factory receives null and its
		// result decides what the caller gets.
		genericResponse = GenericResponseFactory.fromServerResponse(sendPinCodeRequestUrl);
		
		Log.d("Hermes", "Returning response " + genericResponse);
		
		return genericResponse;
	}
	
	/**
	 * Send new pincode.
	 *
	 * @param sendNewPincode the send new pincode
	 * @return the generic response
	 */
	public static GenericResponse sendNewPincode(SendNewPincodeRequest sendNewPincode) {
		Log.d("Hermes", "Send Pin Code Request");
		
		GenericResponse genericResponse = null;
		
		String sendPinCodeRequestUrl = null;
		try {
			
			// Unlike sendPincode, the URL is built inside the try. A null user id is therefore
			// caught and logged, and the method still returns whatever the factory makes of a null
			// body.
			StringBuilder url = new StringBuilder(UserContext.url);
			
			// Version 1.1 of the endpoint, whose body also carries sku and restore.
			url.append("/1.1/user/{userId}/subscription/carrier/sendPincode".replace("{userId}", sendNewPincode.getUserId()));
			
			JSONObject postData = new JSONObject();
			postData.put(MSISDN_PARAMETER, sendNewPincode.getPhone());
			postData.put(CARRIER_ID_PARAMETER, sendNewPincode.getCarrierId());
			postData.put(SKU_PARAMETER, sendNewPincode.getSku());
			postData.put(RESTORE, sendNewPincode.getRestore());
			sendPinCodeRequestUrl = RequestURL.doHttpPost(url.toString(), postData.toString(), "application/json; charset=utf-8");
		
		} catch(Exception e) {
			Log.e("Hermes", "Exception in sendpin " + e.getMessage());
		}
		
		genericResponse = GenericResponseFactory.fromServerResponse(sendPinCodeRequestUrl);
		// Both checks guard the unboxing of the Integer status code. A status of 0 is only logged
		// as success; the response is returned unchanged in every case.
		if(genericResponse != null && genericResponse.getStatusCode() != null) {
			
			if(genericResponse.getStatusCode() == 0) {
				Log.d("Hermes", "Send pin code success");
			} 
		}
		
		Log.d("Hermes", "Returning response " + genericResponse);
		
		return genericResponse;
	}

	/**
	 * Verify pincode.
	 *
	 * @param verifyPincode the verify pincode
	 * @return the generic response
	 */
	public static GenericResponse verifyPincode(VerifyPincodeRequest verifyPincode) {
		Log.d("Hermes", "Verify Pin Code Request");
		
		GenericResponse genericResponse = null;
		String verifyPinCodeRequestUrl;
		try {
		
			StringBuilder url = new StringBuilder(UserContext.url);
			
			//Append the end point Url
			url.append("/1.0/user/{userId}/subscription/carrier/verifyPincode".replace("{userId}", verifyPincode.getUserId()));
			
			//Build request parameters
			url.append('?').append(PIN_PARAMETER).append('=').append(verifyPincode.getPincode());
			
			// The pin is always the first query parameter, and sku is added only when present,
			// neither URL-encoded. For example, pin 1234 and sku gold give ?pin=1234&sku=gold.
			if(verifyPincode.getSku() != null) {
				url.append('&').append(SKU_PARAMETER).append('=').append(verifyPincode.getSku());
			}
			
			// The reply is parsed inside the same try, so a failure in the request or in parsing
			// leaves genericResponse null, and null is returned.
			verifyPinCodeRequestUrl = RequestURL.doHttpGet(url.toString());
			
			genericResponse = GenericResponseFactory.fromServerResponse(verifyPinCodeRequestUrl);
			
		} catch(Exception e) {
			Log.e("Hermes", "Exception in verifypin " + e.getMessage());
		}
		Log.d("Hermes", "Returning response " + genericResponse);
		
		return genericResponse;
	}
	
	/**
	 * Subscribe by pincode.
	 *
	 * @param context the context
	 * @param subscribeByPincode the subscribe by pincode
	 * @return the carrier subscription complete flow response
	 */
	public static CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest subscribeByPincode) {
		
		// A fresh response object is always returned, never null; callers read its result to tell
		// success from failure.
		CarrierSubscriptionCompleteFlowResponse completeFlowResponse = new CarrierSubscriptionCompleteFlowResponse();
		
		// Copies every field of the pin-code request, pin included, so
		// CarrierSubscriptionController receives the pin together with the rest of the
		// subscription data.
		CreateCarrierSubscriptionRequest createCarrierSubscription = new CreateCarrierSubscriptionRequest();
		createCarrierSubscription.setPhone(subscribeByPincode.getPhone());
		createCarrierSubscription.setCarrierId(subscribeByPincode.getCarrierId());
		createCarrierSubscription.setSku(subscribeByPincode.getSku());
		createCarrierSubscription.setPinCode(subscribeByPincode.getPincode());
		createCarrierSubscription.setPromotionDays(subscribeByPincode.getPromotionDays());
		createCarrierSubscription.setRestore(subscribeByPincode.getRestore());
		createCarrierSubscription.setUserId(subscribeByPincode.getUserId());
		
		CreateCarrierSubscriptionResponse carrierSubscriptionResponse = CarrierSubscriptionController.createANewCarrierSubscription(context, createCarrierSubscription);
		// A null response or null status code means the request did not complete. That case gets
		// FAILURE and the fixed message REQUEST_EXCEPTION, with no status code or reason set.
		if(carrierSubscriptionResponse != null && carrierSubscriptionResponse.getStatusCode() != null) {
			completeFlowResponse.setReason(carrierSubscriptionResponse.getReason());
			completeFlowResponse.setStatusCode(carrierSubscriptionResponse.getStatusCode());
			completeFlowResponse.setStatusMessage(carrierSubscriptionResponse.getMessage());
			completeFlowResponse.setSubscription(carrierSubscriptionResponse.getCarrierSubscriptionInformation());
			
			// Status code 0 is the only success. Any other code is passed through with its reason
			// and message but marked FAILURE.
			if(carrierSubscriptionResponse.getStatusCode() == 0) {
				Log.d("Hermes", "Subscribe by pin code success");
				completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.SUCCESS);
			} else {
				completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			}
		} else {
			completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			completeFlowResponse.setStatusMessage("REQUEST_EXCEPTION");
		}
		
		return completeFlowResponse;
	}
	
	/**
	 * Subscribe by pincode by mo flow.
	 *
	 * @param context the context
	 * @param subscribeByPincode the subscribe by pincode
	 * @return the carrier subscription complete flow response
	 */
	public static CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, SubscribeByPincodeRequest subscribeByPincode) {
	
		CarrierSubscriptionCompleteFlowResponse completeFlowResponse = new CarrierSubscriptionCompleteFlowResponse();
		
		// Same mapping as subscribeByPincode, except that phone and carrier id are not copied and
		// the MO-flow variant of the subscription call is used.
		CreateCarrierSubscriptionRequest createCarrierSubscription = new CreateCarrierSubscriptionRequest();
		createCarrierSubscription.setSku(subscribeByPincode.getSku());
		createCarrierSubscription.setPinCode(subscribeByPincode.getPincode());
		createCarrierSubscription.setPromotionDays(subscribeByPincode.getPromotionDays());
		createCarrierSubscription.setRestore(subscribeByPincode.getRestore());
		createCarrierSubscription.setUserId(subscribeByPincode.getUserId());
		
		CreateCarrierSubscriptionResponse carrierSubscriptionResponse = CarrierSubscriptionController.createANewCarrierSubscriptionByMOFlow(context, createCarrierSubscription);
		// Same rule as the direct flow: a missing response or status code yields FAILURE with
		// REQUEST_EXCEPTION, and only status 0 yields SUCCESS.
		if(carrierSubscriptionResponse != null && carrierSubscriptionResponse.getStatusCode() != null) {
			completeFlowResponse.setReason(carrierSubscriptionResponse.getReason());
			completeFlowResponse.setStatusCode(carrierSubscriptionResponse.getStatusCode());
			completeFlowResponse.setStatusMessage(carrierSubscriptionResponse.getMessage());
			completeFlowResponse.setSubscription(carrierSubscriptionResponse.getCarrierSubscriptionInformation());
			
			if(carrierSubscriptionResponse.getStatusCode() == 0) {
				Log.d("Hermes", "Subscribe by pin code success");
				completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.SUCCESS);
			} else {
				completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			}
		} else {
			completeFlowResponse.setResult(CarrierBillingCompleteFlowResultEnum.FAILURE);
			completeFlowResponse.setStatusMessage("REQUEST_EXCEPTION");
		}
		
		return completeFlowResponse;
	}
}
