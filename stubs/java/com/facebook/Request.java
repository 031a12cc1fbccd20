package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the Facebook SDK 3.x Graph request (see {@link Session}): it answers from the
 * session's Graph objects, with only the fields asked for ("id" always), as the Graph API does; in
 * a list ("data") the fields apply to each item.
 */
public class Request {

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private Bundle parameters;
	Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
	}

	/** Posts the photo file to the user's photos; its parameters (e.g. "name") go with it. */
	public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		Bundle parameters = new Bundle();
		parameters.putString("picture", file.getPath());
		Request request = new Request(session, "/me/photos", parameters, HttpMethod.POST);
		request.callback = callback;
		return request;
	}

	/** Asks for the session's user ("/me"); the callback gets null for the user on an error. */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		Request request = new Request(session, "/me", null, HttpMethod.GET);
		request.callback = new Callback() {
			@Override
			public void onCompleted(Response response) {
				final GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser() {
					@Override
					public String getId() {
						return me.getInnerJSONObject().optString("id");
					}

					@Override
					public String getName() {
						return me.getInnerJSONObject().optString("name");
					}

					@Override
					public Object getProperty(String propertyName) {
						return me.getProperty(propertyName);
					}

					@Override
					public JSONObject getInnerJSONObject() {
						return me.getInnerJSONObject();
					}
				}, response);
			}
		};
		return request;
	}

	/** Runs the request in the background; the callback gets the answer on the main thread. */
	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	Response execute() {
		if (httpMethod == HttpMethod.POST && session != null) {
			try {
				JSONObject posted = new JSONObject();
				for (String key : parameters.keySet()) {
					posted.put(key, parameters.get(key));
				}
				return new Response(GraphObject.Factory.create(session.post(graphPath, posted)), null);
			} catch (JSONException e) {
				return new Response(null, new FacebookRequestError(1, "GraphMethodException", e.getMessage()));
			}
		}
		JSONObject object = session == null ? null : session.getGraphObject(graphPath);
		if (object == null) {
			return new Response(null, new FacebookRequestError(803, "OAuthException", "Unknown path components: " + graphPath));
		}
		try {
			return new Response(GraphObject.Factory.create(select(object, parameters.getString("fields"))), null);
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(1, "GraphMethodException", e.getMessage()));
		}
	}

	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		if (fields == null) {
			return object;
		}
		JSONObject selected = new JSONObject();
		JSONArray data = object.optJSONArray("data");
		if (data != null) {
			JSONArray items = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				items.put(select(data.getJSONObject(i), fields));
			}
			return selected.put("data", items);
		}
		for (String field : ("id," + fields).split(",")) {
			if (object.has(field)) {
				selected.put(field, object.get(field));
			}
		}
		return selected;
	}
}
