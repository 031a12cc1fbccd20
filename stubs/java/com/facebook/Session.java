package com.facebook;

import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK 3.x session (a sign-in service, not rebuilt). There is no session
 * until a test's own call to {@link #openActiveSession} opens one, as a finished login would; the
 * Graph requests made in it answer from the Graph objects that call gave.
 */
public class Session {

	private static Session activeSession;

	private final List<String> permissions;
	private final Map<String, JSONObject> graph;

	private Session(Map<String, JSONObject> graph, List<String> permissions) {
		this.graph = new HashMap<String, JSONObject>(graph);
		this.permissions = permissions;
	}

	/** The open session, or null when the user has not logged in. */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Opens the active session with the granted permissions and the user's Graph objects by path
	 * ("/me", "/me/friends", "/{id}").
	 */
	public static Session openActiveSession(Map<String, JSONObject> graph, String... permissions) {
		activeSession = new Session(graph, Arrays.asList(permissions));
		return activeSession;
	}

	/** Logs the user out: there is no active session any more. */
	public void closeAndClearTokenInformation() {
		if (activeSession == this) {
			activeSession = null;
		}
	}

	/** A session exists only once it is opened. */
	public boolean isOpened() {
		return true;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	JSONObject getGraphObject(String graphPath) {
		return graph.get(graphPath);
	}

	/** Adds a posted object to the list at the path ("data"), with a new id, as the Graph API does. */
	synchronized JSONObject post(String graphPath, JSONObject object) throws JSONException {
		JSONObject list = graph.get(graphPath);
		if (list == null) {
			list = new JSONObject().put("data", new JSONArray());
			graph.put(graphPath, list);
		}
		JSONArray data = list.getJSONArray("data");
		object.put("id", graphPath + "/" + (data.length() + 1));
		data.put(object);
		return new JSONObject().put("id", object.get("id"));
	}

	/** An open session stays open: nothing here signs in or out again. */
	public SessionState getState() {
		return SessionState.OPENED;
	}

	public boolean isClosed() {
		return false;
	}

	/** The state never changes, so the callbacks are never called. */
	public void addCallback(StatusCallback callback) {
	}

	public void removeCallback(StatusCallback callback) {
	}

	/** Asking for more permissions needs the sign-in service, so none is granted. */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
		}
	}
}
