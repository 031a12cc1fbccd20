package com.drabeza.hermes.sdk.listener;

import android.content.Context;

import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;

import java.util.HashMap;
import java.util.Map;

/**
 * What follows an install request: the install listener is told, and a failed install is kept
 * so that SyncBufferController tries it again.
 */
public class ListenerControl {

	public static void handleSuccess(InstallEventListener installListener, InstallPostResponse response) {
		installListener.handleSuccess(response);
	}

	/**
	 * Keeps one INSTALL event with the request's campaign, Facebook id and fallback scenario (the
	 * listener can't be stored), then tells the listener of the failure.
	 */
	public void handleTry(Context context, UserContext userContext, String campaign, String facebookId, ScenarioV2 scenario,
			InstallEventListener installListener, int errorCode, String errorDescription) {
		EventsDao eventsDao = EventsDao.getEventsDao(context);
		if (eventsDao.getUnregisteredEventsCount(EventsEnum.INSTALL) == 0) {
			Map<String, Object> extraParameters = new HashMap<String, Object>(3);
			if (campaign != null) {
				extraParameters.put("CampaignId", campaign);
			}
			if (facebookId != null) {
				extraParameters.put("FacebookId", facebookId);
			}
			if (scenario != null) {
				extraParameters.put("FallbackScenario", scenario);
			}
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.INSTALL);
			eventInformation.setExtraParameters(extraParameters);
			eventsDao.insert(eventInformation);
		}
		if (installListener != null) {
			installListener.handleError(errorCode, errorDescription);
		}
	}
}
