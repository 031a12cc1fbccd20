package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.UpdateScenarioRequest;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

/**
 * The Class ScenarioController.
 */
public class ScenarioController {

	/**
	 * Gets the scenario.
	 *
	 * @param context the context
	 * @return the scenario
	 */
	@Deprecated
	public static Scenario getScenario(Context context) {
		
		Scenario scenario = null;
		//Return scenario
		try {
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", 0);
			// Reads the old "scenario" key, which is separate from the "scenarioV2" key written by
			// install.
			scenario = complexPreferences.getObject("scenario", Scenario.class);
			
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario: " + e.getMessage());
		}
		
		return scenario;
	}

	/**
	 * Gets the scenario v2.
	 *
	 * @param context the context
	 * @return the scenario v2
	 */
	public static ScenarioV2 getScenarioV2(Context context) {
		ScenarioV2 scenario = null;
		//Return scenario
		try {
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", 0);
			// Returns null when nothing is stored or when reading fails.
			scenario = complexPreferences.getObject("scenarioV2", ScenarioV2.class);
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario: " + e.getMessage());
		}
		return scenario;
	}

	/**
	 * Gets the scenario v2 json.
	 *
	 * @param context the context
	 * @return the scenario v2 json
	 */
	public static String getScenarioV2Json(Context context) {
		
		String json = null;
		//Return scenario
		try {
			// Returns the raw stored text under "scenarioV2", as written by ComplexPreferences,
			// without parsing it.
			json = context.getSharedPreferences("mypref", 0).getString("scenarioV2", null);
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred while getting scenario json: " + e.getMessage());
		}
		
		return json;
	}

	/**
	 * Update scenario.
	 *
	 * @param context the context
	 * @param scenarioId the scenario id
	 * @return the update post response
	 */
	public static UpdatePostResponse updateScenario(Context context, Integer scenarioId) {
		// Stays null when there is no application context, no stored userId, or any request error.
		UpdatePostResponse postResponse = null;
		
		//Get application context
		if(context.getApplicationContext() != null) {
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("mypref", 0);
			
			// Refreshes UserContext so that UserContext.url is set before the URL is built.
			UserContext.setUserContextVariables();
			
			StringBuilder url = new StringBuilder(UserContext.url);
			url.append("/1.0/user/");
			
			UpdateScenarioRequest postRequest = new UpdateScenarioRequest();
			boolean shouldCallServer = true;
			
			String userId = prefs.getString("userId", null);
			if(userId != null) {
				url.append(userId);
			} else {
				// No stored userId means the user is not installed yet, so no request is sent.
				shouldCallServer = false;
			}
			
			if(shouldCallServer) {
				
				try {
					postRequest.setScenarioId(scenarioId);

					// Snake_case field names and version 1.0 have to match the request and
					// response format the server uses.
					Gson gson = new GsonBuilder()
						.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
						.setVersion(1.0)
						.create();
					
					String postString = gson.toJson(postRequest);
					
					String responseBody = RequestURL.doHttpPost(url.toString(), postString, "application/json; charset=utf-8");
					
					postResponse = gson.fromJson(responseBody, UpdatePostResponse.class);
				
					if(postResponse != null) {
						// On status 0 the local scenario is fetched again from the user record.
						if(postResponse.getStatusCode() == 0) {
							//Update local scenario
							ScenarioController.updateLocalScenario(context);
						}
						Log.d("Hermes", "Update Scenario Event");
						Log.d("Hermes", "Status code: " + postResponse.getStatusCode());
					}
					
				} catch(Exception e) {
					// A response parsed before the failure is dropped, so callers get null.
					postResponse = null;
					Log.e("Hermes", "Exception occurred during update scenario event: " + e.getMessage());
				}
			}
		}//End if application context != null
			
		return postResponse;
	}

	/**
	 * Update local scenario.
	 *
	 * @param context the context
	 */
	public static void updateLocalScenario(Context context) {
		
		//Get the user
		UserObject userObject = UserController.getUser();
		// The stored scenario is kept unless a user with a scenario is returned.
		if(userObject != null && userObject.getScenario() != null) {
			
			//Update local scenario
			ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref", 0);
			complexPreferences.putObject("scenarioV2", userObject.getScenario());
			complexPreferences.commit();
		}
	}
	
	/**
	 * Send synchronized scenario broadcast.
	 *
	 * @param activity the activity
	 */
	public static void sendSynchronizedScenarioBroadcast(Activity activity){
		
		//Update the UserContext variables 
		UserContext.setUserContextVariables();
		
		//Send broadcast to "com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED.[APPLICATION_ID]"
		if(UserContext.applicationId != null){
			
			// The action name ends with the application id, so only receivers for this app match
			// it.
			String intentScenarioSynchronizedUri = "com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED." + UserContext.applicationId;
			Intent intent = new Intent(intentScenarioSynchronizedUri);
			activity.sendBroadcast(intent);
		}
	}
}
