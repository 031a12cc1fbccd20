package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x request batch (see {@link Session}).
 */
public class RequestBatch {

	private final Request[] requests;

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}

	/** The answers come at once from the session, so there is nothing to time out. */
	public void setTimeout(int timeoutInMilliseconds) {
	}

	public List<Response> executeAndWait() {
		List<Response> responses = new ArrayList<Response>(requests.length);
		for (Request request : requests) {
			responses.add(request.execute());
		}
		return responses;
	}
}
