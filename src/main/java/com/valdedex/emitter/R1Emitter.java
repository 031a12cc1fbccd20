package com.valdedex.emitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valdedex.emitter.network.OnRequestFinishListener;
import com.valdedex.emitter.network.Request;
import com.valdedex.emitter.network.RequestQueryHandler;
import com.valdedex.emitter.push.R1ConnectService;
import com.valdedex.emitter.push.R1Push;
import com.valdedex.emitter.push.R1PushConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry of the R1 emitter. The app's screens report their start and stop here; emitted
 * events are queued and R1ConnectService (SEND_EVENTS) posts them to the R1 server's events
 * path. Events whose send fails stay queued for the next one.
 */
public class R1Emitter {

	private static final String EVENTS = "/events"; //$NON-NLS-1$

	private static R1Emitter emitter = new R1Emitter();

	private final List<JSONObject> queue = new ArrayList<JSONObject>();

	private Context applicationContext;

	private String emitterId;

	/**
	 * The user id the app gives the emitter; this app gives none.
	 */
	private String applicationUserId;

	private R1Emitter() {

	}

	public static R1Emitter getInstance() {
		return emitter;
	}

	/**
	 * Sets the app id that the events are sent under; r1connect.properties gives it.
	 */
	public void startWithEmitterId(Context context, String appId, boolean temporary) {
		if (context != null) {
			applicationContext = context.getApplicationContext();
		}
		emitterId = appId;
	}

	public String getApplicationUserId() {
		return applicationUserId;
	}

	public void onStart(Activity activity) {
		applicationContext = activity.getApplicationContext();
		R1Push.getInstance(activity).onStart();
	}

	public void onStop(Activity activity) {
		R1Push.getInstance(activity).onStop();
	}

	public void emitEvent(String name) {
		emitEvent(name, null);
	}

	public void emitEvent(String name, Map<String, Object> params) {
		JSONObject event = new JSONObject();
		try {
			event.put("name", name); //$NON-NLS-1$
			event.put("time", System.currentTimeMillis()); //$NON-NLS-1$
			if (params != null) {
				event.put("params", new JSONObject(params)); //$NON-NLS-1$
			}
		} catch (JSONException e) {
			return;
		}
		synchronized (queue) {
			queue.add(event);
		}
		if (applicationContext != null) {
			applicationContext.startService(new Intent(R1ConnectService.SEND_EVENTS).setClass(applicationContext,
					R1ConnectService.class));
		}
	}

	/**
	 * Posts the queued events in one request; they leave the queue when the server accepts them.
	 */
	public void send() {
		final List<JSONObject> events;
		synchronized (queue) {
			if (queue.isEmpty() || applicationContext == null) {
				return;
			}
			events = new ArrayList<JSONObject>(queue);
			queue.clear();
		}
		R1PushConfig config = R1PushConfig.getInstance(applicationContext);
		Request request = new Request(applicationContext, Request.POST, config.getApiServer() + EVENTS);
		try {
			JSONObject body = new JSONObject();
			body.put("app_id", emitterId); //$NON-NLS-1$
			body.put("device_id", config.getIdentifier()); //$NON-NLS-1$
			body.put("events", new JSONArray(events)); //$NON-NLS-1$
			request.setEntity(new StringEntity(body.toString(), "UTF-8")); //$NON-NLS-1$
		} catch (JSONException e) {
			return;
		} catch (UnsupportedEncodingException e) {
			return;
		}
		RequestQueryHandler.getRequestHandler().send(applicationContext, request, new OnRequestFinishListener() {

			@Override
			public void onFinsihOk() {
				synchronized (queue) {
					queue.removeAll(events);
				}
			}

			@Override
			public void onFinsihError() {
				synchronized (queue) {
					for (JSONObject event : events) {
						if (!queue.contains(event)) {
							queue.add(event);
						}
					}
				}
			}
		});
	}
}
