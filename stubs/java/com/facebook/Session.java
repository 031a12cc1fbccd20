package com.facebook;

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
}
