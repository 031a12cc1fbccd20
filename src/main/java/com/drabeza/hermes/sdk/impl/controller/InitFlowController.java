/*
 * Runs the SDK start-up sequence: init saves a device MID on first run and then hands the rest of
 * the work to a new background thread, so the caller is not blocked. On that thread, initFlow
 * fetches the push token and sends an update when an earlier install is recorded. It sends an
 * install request when the "install" or "userId" preference is missing, optionally waiting ten
 * seconds first for a Google Play campaign value. Both requests share the "mypref" preferences and
 * the userContext field set by init, so init must run before initFlow or updateRequest. A failed
 * install is passed with a numeric code to ListenerControl.handleTry.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.ErrorEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.exceptions.InstallException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.drabeza.hermes.sdk.listener.ListenerControl;

import java.io.IOException;

/**
 * The Class InitFlowController.
 */
public class InitFlowController {
	
	/** The user context. */
	private UserContext userContext;
	
	/** The push controller. */
	PushController pushController = new PushController();
	
	/**
	 * Inits the flow controller.
	 *
	 * @param initObject the init object
	 * @param userContext the user context
	 */
	public void init(final InitObject initObject, UserContext userContext) {
		
		// Kept in a field because initFlow and updateRequest read it later, on the background
		// thread.
		this.userContext = userContext;

		// The MID is created once per install: this branch runs only when the preferences open and
		// hold no "mid" object, so later calls reuse the saved MID.
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(initObject.getContext(), "mypref", 0);
		if(complexPreferences != null && complexPreferences.getObject("mid", MID.class) == null) {
			DeviceInformation device = new DeviceInformation();
			// Builds a new MID from device data plus the sandbox flag and user details taken from
			// the init object.
			MID mid = device.getData(initObject.getContext(), initObject.isSandbox(), initObject.getUserDetails());
			// Saved first, because the JSON given to the context below is read back from storage
			// rather than built from the object.
			MIDDao.saveMID(initObject.getContext(), mid);
			// The context was built before this first MID existed; give it the MID now, so the
			// install and the other requests of this run can send it.
			userContext.setMid(mid);
			userContext.setMidJson(MIDDao.getMIDJson(initObject.getContext()));
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				initFlow(initObject.getContext(), initObject.getUserFacebookId(), initObject.getFallbackScenario(), initObject.getInstallListener(), initObject.isUseGooglePlayCampaign());
			}
		};
		// The network work runs on its own thread, so init returns at once while the requests go
		// on in the background.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Inits the flow.
	 *
	 * @param context the context
	 * @param facebookId the facebook id
	 * @param scenarioV2 the scenario v2
	 * @param installListener the install listener
	 * @param getGooglePlayCampaign the get google play campaign
	 */
	private void initFlow(Context context, String facebookId, ScenarioV2 scenarioV2, InstallEventListener installListener, boolean getGooglePlayCampaign) {
		// The result is not used here; installRequest and updateRequest each call this again for
		// the token they send.
		pushController.getPushToken(context);
		// Runs before the install check. On a first run the "install" flag is not yet 1, so no
		// update is sent and only the install request below reaches the server.
		updateRequest(context);
		
		String campaign = null;
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
		// Either missing key means no install has completed, because installRequest writes both
		// only after the server returns a user id. If only one key is present, the install is
		// retried.
		if(!prefs.contains("install") || !prefs.contains("userId")) {
			try {
				
				if(getGooglePlayCampaign) {
					// Waits a fixed ten seconds so that a value stored under "utm_campaign"
					// elsewhere in the app has time to arrive. If it has not arrived, campaign
					// stays null and the install is sent without it.
					Thread.sleep(10000); // 10 seconds
					campaign = prefs.getString("utm_campaign", null);
					if(campaign == null) {
						Log.d("Hermes", "No campaign sent from Google Play");
					} else {
						Log.d("Hermes", "Campaign = " + campaign);
					}
				}
				
				installRequest(context, userContext, campaign, facebookId, scenarioV2, installListener);
				
			} catch (InterruptedException e) {
				// Only the sleep throws this, since installRequest handles its own failures. An
				// interruption skips the install for this run, but the steps below still run.
				Log.e("Hermes", "Exception occurred during init flow (install): " + e.getMessage());
			}
		}
		// These steps run whether or not the install succeeded.
		facebookInstall(context);
		SyncBufferController.initSyncBuffer(context);
		InboxController.getInboxMessages(context);
		InboxController.synchronizeInbox(context);
	}

	/**
	 * Install request.
	 *
	 * @param context the context
	 * @param userContext the user context
	 * @param campaign the campaign
	 * @param facebookId the facebook id
	 * @param scenario the scenario
	 * @param installListener the install listener
	 */
	public synchronized void installRequest(Context context, UserContext userContext, String campaign,
			String facebookId, ScenarioV2 scenario, InstallEventListener installListener) {
		
		// Used only by the catch block. Because the method is synchronized, two calls on the same
		// controller run one after the other.
		ListenerControl listenerControl = new ListenerControl();
		
		try {
			String token = pushController.getPushToken(context);
			
			InstallPostResponse postResponse = UserController.installPost(userContext, token, campaign, facebookId);
			// A response without a user id counts as a failure and becomes an InstallException, so
			// it takes the same error path as a thrown exception.
			if(postResponse != null && postResponse.getUserId() != null) {
				SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
				// Both keys are committed synchronously, and together they stop initFlow from
				// sending another install on later runs.
				prefs.edit().putString("userId", postResponse.getUserId()).commit();
				prefs.edit().putInt("install", 1).commit();
				// Tells Android's backup service that the preferences changed, so the new values
				// can be included in the next backup.
				BackupManager bm = new BackupManager(context);
				bm.dataChanged();
				
				// if there's a scenario from the server response
				if(postResponse.getScenario() != null) {
					// A scenario from the server takes precedence over the fallback given to init
					// and replaces any stored "scenarioV2".
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", 0);
					complexPreferences.putObject("scenarioV2", postResponse.getScenario());
					complexPreferences.commit();
				// if there is a scenario from init call
				} else if (scenario != null) {
					// The fallback is also set on the response, so the listener receives the same
					// scenario that was stored.
					postResponse.setScenario(scenario);
					ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", 0);
					complexPreferences.putObject("scenarioV2", scenario);
					complexPreferences.commit();
				}
 				if(installListener != null) {
 					ListenerControl.handleSuccess(installListener, postResponse);
 				}
			} else {
				throw new InstallException();
			}
			EventsDao eventsDao = EventsDao.getEventsDao(context);
			// Reached only on success, because the failure branch throws before this point.
			eventsDao.deleteFirstEvent(EventsEnum.INSTALL);
			
		} catch(Exception e) {
			// Codes are matched on the exact class, so a subclass of a listed exception falls to
			// the generic branch with code 0. For example, a response with no user id throws
			// InstallException and gives code 1.
			int exceptionCode = 0;
			String errorDescription;
			Log.e("Hermes", "Exception occurred during init flow (install request): " + e.getMessage());
			if(e.getClass().equals(InstallException.class)) {
				exceptionCode = 1;
				errorDescription = ErrorEnum.INSTALL_EXCEPTION.toString();
			} else if(e.getClass().equals(IOException.class)) {
				exceptionCode = 2;
				errorDescription = ErrorEnum.IO_EXCEPTION.toString();
			} else if(e.getClass().equals(NullPointerException.class)) {
				exceptionCode = 3;
				errorDescription = ErrorEnum.NULL_POINTER_EXCEPTION.toString();
			} else if(e.getClass().equals(InterruptedException.class)) {
				exceptionCode = 4;
				errorDescription = ErrorEnum.INTERRUPTED_EXCEPTION.toString();
			} else if(e.getClass().equals(HermesServerException.class)) {
				exceptionCode = 5;
				errorDescription = ErrorEnum.HERMES_SERVER_EXCEPTION.toString();
			} else {
				errorDescription = ErrorEnum.EXCEPTION.toString();
			}
			// Passes the original arguments together with the code and description, so the handler
			// has the same inputs as this call.
			listenerControl.handleTry(context, userContext, campaign, facebookId, scenario, installListener, exceptionCode, errorDescription);
		}
	}
	
	/**
	 * Update request.
	 *
	 * @param context the context
	 */
	public void updateRequest(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mypref", 0);
		// Only a device with a completed install sends an update; otherwise the method does
		// nothing.
		if (prefs.getInt("install", 0) == 1) {
			String token = pushController.getPushToken(context);
			Log.d("Hermes", "Token: "+token);
			// The stored MID is sent, carrying any referrer still waiting in the preferences.
			MID mid = MIDDao.getMID(context, true);
			String referrer = prefs.getString("referrer", null);
			if (referrer != null) {
				mid.setReferrer(referrer);
			}
			UpdatePostResponse postResponse = UserController.updatePost(userContext, token, mid, null, null);
			// The referrer is removed only after a response with status code 0, so a failed update
			// keeps it for a later start.
			if (postResponse != null && postResponse.getStatusCode() == 0) {
				if (referrer != null) {
					prefs.edit().remove("referrer").commit();
				}
			}
			Log.v("Hermes", "Already registered");
		}
	}
	
	/**
	 * Start FB application.
	 *
	 * @param context the context
	 */
	public static void facebookInstall(Context context) {
		try {
			// A missing or blank Facebook app id skips activation. Any exception is logged and
			// swallowed, so the start-up steps after this call still run.
			String facebookAppId = context.getSharedPreferences("mypref", 0).getString("facebookAppId", null);
			if(facebookAppId != null && facebookAppId.trim().length() > 0) {
				AppEventsLogger.activateApp(context, facebookAppId);
			}
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred in facebook install: " + e.getMessage());
		}
	}
	
}
