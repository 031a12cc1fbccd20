/*
 * Replays events buffered in EventsDao to the server and removes each one from storage once it has
 * been accepted. registerEvents pulls the unregistered events of a type and sends up to
 * MAX_NUMBER_OF_REQUESTS of them per call through registerEvent. registerEvent picks GET or POST
 * by event type, parses a typed response and decides success; some types also write timestamps or
 * timeouts into the "mypref" preferences. Events that fail stay stored for a later flush.
 * initSyncBuffer prunes old events, then flushes when the device is online.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierBillingResponse;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.bean.response.OpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.bean.response.TrackEventResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

public class SyncBufferController
{
	
	/**
	 * Lazily created singleton, guarded by the class lock in getSyncBufferController.
	 */
	private static SyncBufferController instance = null; 
	
	/**
	 * Context from the first caller. Contexts passed on later calls are ignored because the
	 * instance already exists.
	 */
	Context context;
	
	/**
	 * Caps attempts per registerEvents call, failed ones included. With 25 queued events, 20 are
	 * attempted and at least 5 wait for the next call.
	 */
	public final static int MAX_NUMBER_OF_REQUESTS = 20;
	
	private SyncBufferController(Context context)
	{
		this.context = context;
	}
	
	public static synchronized SyncBufferController getSyncBufferController(Context context)
	{
		if(instance == null)
		{
			instance = new SyncBufferController(context);
		}
		
		return instance;
	}
	
	/**
	 * Synchronized so two flushes on the shared instance cannot send the same stored event twice
	 * at once.
	 */
	public synchronized void registerEvents(EventsEnum eventType)
	{
		EventsDao eventsDao = EventsDao.getEventsDao(context);
		Queue<EventInformation> eventInformationQueue;
		
		int eventRequests = 0;
	
		boolean success;
		
		eventInformationQueue = eventsDao.getUnregisteredEvents(eventType);
		if(eventInformationQueue != null)
		{
			while (eventInformationQueue.size() != 0 && eventRequests < MAX_NUMBER_OF_REQUESTS)
			{
				// The event is taken off the in-memory queue whether or not sending succeeds. Only
				// the stored row decides whether it is retried.
				EventInformation eventInformation = eventInformationQueue.remove();
	
				success = registerEvent(eventInformation);
				// Remove the event once it was registered.
				if (success)
				{
					
					if (eventInformation.getEventType() == EventsEnum.INSTALL)
					{
						// Install events also have a row under "eventDetails" with the same id,
						// removed alongside the "event" row.
						eventsDao.deleteEvent("eventDetails", eventInformation.getId(), true);						
					}
					eventsDao.deleteEvent("event", eventInformation.getId(), true);
				}
				// Counted after every attempt, so repeated failures still use up the per-call
				// budget.
				eventRequests++;
	
			}
		}
	}
	@SuppressLint("SimpleDateFormat")
	public boolean registerEvent(EventInformation eventInformation)
	{
		// Stays false in any branch without a positive response, so the event remains stored.
		boolean success = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", 0);
		try
		{
			
			String response;
			switch(eventInformation.getEventType())
			{
				case INSTALL:
					// Install reads no HTTP response here. Success is judged by whether
					// installRequest left both "install" and "userId" in the preferences.
					UserContext userContext = new UserContext(context);
					String campaignId = null;
					String facebookId = null;
					InitFlowController initFlowController = new InitFlowController();
					
					// Inject eventInformation extra data into the request.
					
					if(eventInformation.getExtraParameters().get("CampaignId") != null)
					{
						campaignId = (String) eventInformation.getExtraParameters().get("CampaignId");
					}
					if(eventInformation.getExtraParameters().get("FacebookId") != null)
					{
						facebookId = (String) eventInformation.getExtraParameters().get("FacebookId");
					}
					
					initFlowController.installRequest(context, userContext, campaignId, facebookId, (ScenarioV2) eventInformation.getExtraParameters().get("FallbackScenario"), 
											(InstallEventListener) eventInformation.getExtraParameters().get("InstallEventListener"));
					if(sharedPreferences.contains("install") && sharedPreferences.contains("userId"))
					{
						Log.d("Hermes", "Sync Buffer Install Success");
						success = true;
					}
					else
					{
						Log.e("Hermes", "Sync Buffer Install Exception");
					}
					
					
				break;
			
			case OPEN:

				// Gson returns null for a null response string, so a missing reply counts as
				// failure without an exception.
				response = RequestURL.doHttpGet(eventInformation.getUrl());
				Gson gson = new Gson();
				OpenResponse openResponse = gson.fromJson(response, OpenResponse.class);
				if(openResponse != null && openResponse.isSuccess())
				{
					Log.d("Hermes", "Sync Buffer Open Success");
					success = true;
					
					Date date = new Date();
					long currentTime = date.getTime();
					// Records the epoch milliseconds of the last accepted open. commit writes
					// synchronously.
					sharedPreferences.edit().putLong("lastOpenDate", currentTime).commit();	
					
				}
				break;
				
			case PUSH_OPEN:
				response = RequestURL.doHttpGet(eventInformation.getUrl());
				gson = new Gson();
				PushReceivedResponse pushReceivedResponse = gson.fromJson(response, PushReceivedResponse.class);
				if(pushReceivedResponse != null && pushReceivedResponse.isSuccess())
				{
					Log.d("Hermes", "Sync Buffer Push Open Success");
					success = true;
				}
				break;	
			case PUSH_RECEIVED:
				response = RequestURL.doHttpGet(eventInformation.getUrl());
				gson = new Gson();
				PushOpenResponse pushOpenResponse = gson.fromJson(response, PushOpenResponse.class);
				if(pushOpenResponse != null && pushOpenResponse.isSuccess())
				{
					Log.d("Hermes", "Sync Buffer Push Received Success");
					success = true;
				}
				break;				
			case UPDATE:
				// UPDATE needs a non-null status code equal to 0; a missing status counts as
				// failure.
				response = RequestURL.doHttpPost(eventInformation.getUrl(),eventInformation.getJson(), "application/json; charset=utf-8");
				gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
				UpdatePostResponse updatePostResponse = gson.fromJson(response, UpdatePostResponse.class);
				if(updatePostResponse != null && (updatePostResponse.getStatusCode() != null) && (updatePostResponse.getStatusCode()).intValue() == 0)
				{
					Log.d("Hermes", "Sync Buffer Update Success");
					success = true;
					
					Date date = new Date();
					long currentTime = date.getTime();
					sharedPreferences.edit().putLong("lastUpdateDate", currentTime).commit();		
				}
				break;		
			case CARRIER_BILLING:
				// Posts the stored JSON body and treats status code 0 as acceptance.
				response = RequestURL.doHttpPost(eventInformation.getUrl(),eventInformation.getJson(), "application/json; charset=utf-8");
				gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
				CarrierBillingResponse carrierBillingResponse = gson.fromJson(response, CarrierBillingResponse.class);
				if(carrierBillingResponse != null && carrierBillingResponse.getStatusCode() == 0)
				{
					Log.d("Hermes", "Sync Buffer Carrier Billing Success");
					success = true;
				}	
				break;
				
			case GOOGLE_PLAY_BILLING:
				response = RequestURL.doHttpPost(eventInformation.getUrl(),eventInformation.getJson(), "application/json; charset=utf-8");
				gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
				BillingPostResponse billingPostResponse = gson.fromJson(response, BillingPostResponse.class);
				if(billingPostResponse != null && billingPostResponse.getStatusCode() == 0)
				{
					Log.d("Hermes", "Sync Buffer Google Play Billing Success");
					success = true;
                    // The quoted 'Z' is matched as a literal character, not read as an offset, so
                    // the time is interpreted in the device's default zone, at minute precision.
                    DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
                    // success is already true when parsing runs, so a ParseException is logged
                    // below, but the event still counts as sent and is deleted.
                    Date timeoutDate = DATE_FORMAT.parse(billingPostResponse.getExpirationDate());
					GooglePlaySubscriptionController.setGooglePlayBillingSubscriptionTimeoutDate(context, timeoutDate);
				}	
				break;

			case FEEDBACK:
				// Feedback is sent form-encoded, unlike the JSON posts above.
				response = RequestURL.doHttpPost(eventInformation.getUrl(),eventInformation.getJson(), "application/x-www-form-urlencoded; charset=utf-8");
		        gson = new Gson();
		        FeedbackResponse feedbackResponse = gson.fromJson(response, FeedbackResponse.class);
		        if(feedbackResponse != null && feedbackResponse.isSuccess())
		        {
		            Log.d("Hermes", "Sync Buffer Feedback Success");
		            success = true;
		        }
		        break;
		        
			case TRACK_EVENT:
				response = RequestURL.doHttpGet(eventInformation.getUrl());
				gson = new Gson();
				TrackEventResponse eventResponse = gson.fromJson(response, TrackEventResponse.class);

				if (eventResponse!=null && eventResponse.isSuccess()) { 
					Log.d("Hermes Sync Buffer", "Track Event Success");
					success = true;
				}
				break;
			}
			
		}
		catch(Exception e)
		{
			// All types except INSTALL are logged and return false, which leaves the event stored
			// for retry.
			switch(eventInformation.getEventType())
			{
			case INSTALL:
				// Install failures are not handled here; they reach the caller.
				throw (RuntimeException) e;
			case OPEN:
				Log.e("Hermes", "Sync Buffer Open Exception");
				break;
			case PUSH_OPEN:
				Log.e("Hermes", "Sync Buffer Push Open Exception");
				break;
			case PUSH_RECEIVED:
				Log.e("Hermes", "Sync Buffer Push Received Exception");
				break;
			
			case UPDATE:
				Log.e("Hermes", "Sync Buffer Update Exception");
				break;
			case CARRIER_BILLING:
                Log.e("Hermes", "Sync Buffer Carrier Billing Exception");
                break;
			case GOOGLE_PLAY_BILLING:
				Log.e("Hermes", "Sync Buffer Google Play Billing Exception");
				break;
            case FEEDBACK:
                Log.e("Hermes", "Sync Buffer Feedback Exception");
                break;
            case TRACK_EVENT:
            	Log.e("Hermes Sync Buffer", "Track Event Exception");
            	break;
			}
		}

		return success;
	}
	
	public static void initSyncBuffer(Context context)
	{
		EventsDao eventsDao = EventsDao.getEventsDao(context);

		// Pruning runs before the connectivity check, so it happens even when the device is
		// offline.
		eventsDao.deleteOldEvents(2);
		
		if(ConnectionStatus.checkConnectivity(context)){
			// A null type is passed through to getUnregisteredEvents, and the flush runs only when
			// the device is connected.
			SyncBufferController.getSyncBufferController(context).registerEvents(null);
		}
	}
	

	}
