/*
 * Sends a device's user record and liveness pings to a backend over HTTP and turns the JSON
 * replies into response objects. installPost and updatePost build a UserObject from device data
 * (MID) and post it as underscore-named JSON. updatePost also reads and writes the "mypref"
 * preferences for the stored user id and a throttle timestamp, saves the MID, and queues failed
 * posts as UPDATE events. getUser and both alive variants issue GET requests. Every method except
 * the two alive variants calls UserContext.setUserContextVariables() first so that the static
 * UserContext.url and applicationId are filled before a URL is built.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.response.AliveResponse;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Controller responsible  to manipulate the User event
 *
 */
public class UserController {
	
	/**
	 * Lazily created by getUserController; no instance fields exist, since every other member is
	 * static.
	 */
	private static UserController instance;	
	
	// number of hours between the user have to be updated.
	public static final int NUMBER_OF_HOURS_BEFORE_NEXT_UPDATE = 3;
		
	private UserController(){}

	/**
	 * Synchronized so that two threads racing on the first call cannot create two instances.
	 */
	public static synchronized UserController getUserController() {
		if (instance == null) {
			instance= new UserController();
		}
		return instance;
	}
	
	/**
	 * Posts a full device profile to the user endpoint and returns the parsed reply, or null on
	 * any failure other than a server error. The userContext must hold a non-null MID; otherwise
	 * the resulting exception is logged and null is returned.
	 */
	public static InstallPostResponse installPost(UserContext userContext, String token, String idCampaign, String userFacebookId) 
			throws HermesServerException {

		// Must run before reading UserContext.url and applicationId below, which are static and
		// filled by this call.
		UserContext.setUserContextVariables();
		
		StringBuilder url = new StringBuilder(UserContext.url)
				.append("/1.1/user");
		
		InstallPostResponse installResponse = null;
		String json = null;
		UserObject user = new UserObject();

		try{
			
			user.setApplicationId(UserContext.applicationId);

			// Optional inputs are set only when present, so absent values keep whatever default
			// UserObject gives them.
			if(token != null)
				user.setPushToken(token);

			if(idCampaign != null)
				user.setCampaignId(idCampaign);
			
			if(userFacebookId != null){
				user.setFacebookId(userFacebookId);
			}
			user.setOpenUdid(userContext.getMid().getOpenUDID());
			user.setAppVersion(userContext.getMid().getAppVersion());
			user.setCountryId(userContext.getMid().getCountry());
			user.setImei(userContext.getMid().getIMEI());
			user.setHomolog(userContext.getMid().isHomolog());
			user.setLanguage(userContext.getMid().getLanguage());
			user.setDevice(userContext.getMid().getDevice());
			user.setSdkVersion(userContext.getMid().getSdkVersion());
			user.setSystemName(userContext.getMid().getSystemName());
			user.setSystemVersion(userContext.getMid().getSystemVersion());
			user.setTimezone(userContext.getMid().getTimezone());
			user.setManufacturer(userContext.getMid().getManufacturer());
			user.setWebViewUserAgent(userContext.getMid().getWebViewUserAgent());
			user.setUserDetails(userContext.getMid().getUserDetails());
			user.setOdin1(userContext.getMid().getOdin1());
			if(userContext.getMid().getReferrer() != null){
				user.setReferrer(userContext.getMid().getReferrer());
			}
			
			if(userContext.getMid().getEmail() != null){
				user.setEmail(userContext.getMid().getEmail());
			}
			
			if(userContext.getMid().getMsisdn() != null){
				user.setMsisdn(userContext.getMid().getMsisdn());
			}
			
			if(userContext.getMid().getCarrier() != null){
				user.setCarrier(userContext.getMid().getCarrier());
			}
			
			// The naming policy turns camelCase fields into lower_case_with_underscores keys
			// (pushToken becomes push_token), and setVersion(1.0) drops fields marked with a
			// higher @Since version.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
			json = gson.toJson(user);
			// response
			String response = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
			// interpreting response using gson
			installResponse = gson.fromJson(response, InstallPostResponse.class);
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred during install event: " + e.getMessage());
			installResponse = null;

			// Only server errors reach the caller, and they arrive as a fresh
			// HermesServerException without the original message. Every other exception is
			// swallowed and yields null.
			if (e instanceof HermesServerException) {
				throw new HermesServerException();
			}
		}
		
		Gson gson = new Gson();
		Log.d("Hermes", "Install response: " + gson.toJson(installResponse));
		
		Log.d("Hermes", "Install Post Event");
		Log.d("Hermes", "Install: " + url + " JSON = " + json);
    	if (installResponse != null) {
    		Log.d("Hermes", "User ID: " + installResponse.getUserId());
    	}
    	
		return installResponse;
	}

	
	/**
	 * Re-sends the user profile at most once per throttle window and returns null when skipped,
	 * when no user id is stored, or on any error.
	 */
	public static UpdatePostResponse updatePost(UserContext userContext, String token, MID mid, String idCampaign, String userFacebookId) {
		UpdatePostResponse update_response = null;
		
		Date date = new Date();
		long now = date.getTime();
		if (UserContext.getContext().getApplicationContext() == null) return null;
		// Mode 0 is private mode. The same "mypref" file holds "userId" and "lastUpdateDate".
		SharedPreferences pref = UserContext.getContext().getApplicationContext().getSharedPreferences("mypref", 0);
		long lastUpdateDate = pref.getLong("lastUpdateDate", 0l);
		
		// A stored time of 0 means no update has succeeded yet. Otherwise, with lastUpdateDate =
		// 1,000,000 the request is sent only when now > 11,800,000.
		if(lastUpdateDate == 0l || now > (lastUpdateDate + (NUMBER_OF_HOURS_BEFORE_NEXT_UPDATE * 60 * 60 * 1000))) {

			String response = null;
			UserContext.setUserContextVariables();

				StringBuilder url = new StringBuilder(UserContext.url)
						.append("/1.0/user/");
				String json = null;
				UserObject user = new UserObject();
				
				// A supplied MID replaces the context's MID and its cached JSON, which the first
				// alive variant later sends.
				if (mid != null) {
					userContext.setMid(mid);
					Gson gson = new Gson();
					userContext.setMidJson(gson.toJson(mid));
				}
				
				String userId = pref.getString("userId", null);
				// Without a stored user id nothing is posted. The MID change above still stays in
				// memory but is not saved.
				if(userId != null) {
					url.append(userId);
					try{
						user.setApplicationId(UserContext.applicationId);
						if (token != null) {
							user.setPushToken(token);
						}
						if (idCampaign != null) {
							user.setCampaignId(idCampaign);
						}
						if (userFacebookId != null) {
							user.setFacebookId(userFacebookId);
						}

						// When mid is null, only the application id and optional fields go out.
						// Unlike installPost, the referrer is copied here even when null.
						if (mid != null) {
							user.setOpenUdid(mid.getOpenUDID());
							user.setAppVersion(mid.getAppVersion());
							user.setCountryId(mid.getCountry());
							user.setImei(mid.getIMEI());
							user.setHomolog(mid.isHomolog());
							user.setLanguage(mid.getLanguage());
							user.setDevice(mid.getDevice());
							user.setSdkVersion(mid.getSdkVersion());
							user.setSystemName(mid.getSystemName());
							user.setSystemVersion(mid.getSystemVersion());
							user.setTimezone(mid.getTimezone());
							user.setManufacturer(mid.getManufacturer());
							user.setWebViewUserAgent(mid.getWebViewUserAgent());
							user.setReceivePush(mid.getReceive_push());
							user.setUserDetails(mid.getUserDetails());
							user.setReferrer(mid.getReferrer());
							user.setOdin1(mid.getOdin1());
							
							if(mid.getEmail() != null) {
								user.setEmail(mid.getEmail());
							}
							
							if(mid.getMsisdn() != null) {
								user.setMsisdn(mid.getMsisdn());
							}
						}

						//Create JSon
						Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
						json = gson.toJson(user);
						// response
						response = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
						// interpreting response using gson
						update_response = gson.fromJson(response, UpdatePostResponse.class);
						
						// Persists the current context MID after any parsed reply, whether or not
						// the status code shows success.
						MIDDao.saveMID(UserContext.getContext(), userContext.getMid());
						
						// Only status code 0 restarts the throttle window, so failed replies allow
						// a retry on the next call. The stored value is the time taken when the
						// method started.
						if (update_response != null && update_response.getStatusCode().intValue() == 0) {
							now = date.getTime();
							pref.edit().putLong("lastUpdateDate", now).commit();
						}

					}  catch (HermesServerException e) {
						Log.e("Hermes",
								"Exception occurred during update event: " + e.getMessage());
						
						update_response = null;
						
						// keep the failed update so it can be sent again later
						EventInformation info = new EventInformation();
						info.setEventType(EventsEnum.UPDATE);
						info.setUrl(url.toString());
						info.setJson(json);
						// Before inserting the new UPDATE event, one earlier stored UPDATE event
						// is removed via deleteFirstEvent.
						EventsDao daoEvent = EventsDao.getEventsDao(UserContext.getContext());
						daoEvent.deleteFirstEvent(EventsEnum.UPDATE);
						daoEvent.insert(info);
						
					} catch (Exception e) {
						Log.e("Hermes",
								"Exception occurred during update event: " + e.getMessage());
						update_response = null;
					}
				}
				
				// The response is non-null only when the POST returned a value, so skipped or
				// failed calls log nothing here.
				if(response != null){
					Log.d("Hermes", "Update Post Event");
					Log.d("Hermes", "Update: " + url + " JSON = " + json);
					Log.d("Hermes", "Update Response not null");
				}
		}		
		return update_response;
	}

        
	/**
	 * Fetches the stored user by id. It returns null when offline, when no user id is stored, or
	 * on any error.
	 */
	public static UserObject getUser(){
		String response = null;
		UserObject user = null;
		try {
			UserContext.setUserContextVariables();
			
			StringBuilder url = new StringBuilder(UserContext.url).append("/1.1/user/");
			
			// Offline calls skip the request, and the URL without a user id is still logged below.
			if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {	
    	    	SharedPreferences pref = UserContext.getContext().getSharedPreferences("mypref", 0);
    			String userId = pref.getString("userId", null);
    			if(userId != null){				
					url.append(userId);
					
					Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
					// response
					response = RequestURL.doHttpGet(url.toString());
					// interpreting response using gson
					user = gson.fromJson(response, UserObject.class);
    			}
			}

			Log.d("Hermes", "Get User Event");
			Log.d("Hermes", url.toString());
			
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred during Get User event: " + e.getMessage());
			user = null;
		}
			
		if(response != null){
			Log.d("Hermes", "Get user Response not null");
		}
		
		return user;
	}
	
	/**
	 * Sends an ALIVE ping using the static UserContext configuration and the context's cached MID
	 * JSON.
	 */
	public static AliveResponse alive(UserContext userContext) {
		
		UserContext.setUserContextVariables();
		
		StringBuilder url = new StringBuilder(UserContext.url)
				.append("/event?");
		
		AliveResponse aliveResponse = null;
		
		Date date = new Date();
            
		if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {

			try{
				
				// Each value is URL-encoded as UTF-8 because the MID JSON contains characters such
				// as braces and quotes that are not allowed raw in a query string.
				String mid = URLEncoder.encode(userContext.getMidJson(), "UTF-8");
				String applicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
				String eventType = URLEncoder.encode("ALIVE", "UTF-8");
				// The time parameter is the current epoch milliseconds rendered as a decimal
				// string.
				String time = URLEncoder.encode(String.valueOf(date.getTime()), "UTF-8");
				
				url.append("mid=").append(mid);
				url.append("&application_id=").append(applicationId);
				url.append("&event_type=").append(eventType);
				url.append("&time=").append(time);
				
				String response = RequestURL.doHttpGet(url.toString());
				
				Log.d("Hermes", "Alive Event");
				Gson gson = new Gson();
				aliveResponse = gson.fromJson(response, AliveResponse.class);
				
			} catch (Exception e) {
				Log.e("Hermes",
						"Exception occurred during push received event: " + e.getMessage());
				aliveResponse = null;
			}
		}
    	
		return aliveResponse;
	}
	
	/**
	 * Sends an ALIVE ping without UserContext by reading the MID JSON from MIDDao and choosing the
	 * base URL from the flag, so it can run before setUserContextVariables has been called.
	 */
	public static AliveResponse alive(Context context, String applicationId, boolean is_homolog) {
		
		AliveResponse aliveResponse = null;
            
		boolean connectionStatus = ConnectionStatus.checkConnectivity(context);

		try{
			
			if (connectionStatus) {
				
				Date date = new Date();

				String mid = URLEncoder.encode(MIDDao.getMIDJson(context), "UTF-8");
				// Reassigning the parameter means the encoded form is what goes into the URL.
				applicationId = URLEncoder.encode(applicationId, "UTF-8");
				String eventType = URLEncoder.encode("ALIVE", "UTF-8");
				String time = URLEncoder.encode(String.valueOf(date.getTime()), "UTF-8");
				StringBuilder url;
				// True selects the fixed staging base URL, and false selects the production URL
				// from Config.
				if (is_homolog == true) {
					url = new StringBuilder("http://staging.sdk-backend.example:4767/api");
				} else {
					url = new StringBuilder(Config.urlHermesProd);
				}
				url.append("/event?").append("mid=").append(mid);
				url.append("&application_id=").append(applicationId);
				url.append("&event_type=").append(eventType);
				url.append("&time=").append(time);
				
				String response = RequestURL.doHttpGet(url.toString());
				
				Log.d("Hermes", "Alive Event");
				Gson gson = new Gson();
				aliveResponse = gson.fromJson(response, AliveResponse.class);
				
			} 

			
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred during push received event: " + e.getMessage());
			aliveResponse = null;
		}
    	
		return aliveResponse;
	}
	
}
