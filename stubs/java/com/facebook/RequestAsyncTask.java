package com.facebook;

import android.os.AsyncTask;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x request task (see {@link Session}): runs the requests in the
 * background and hands each answer to its request's callback.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		return new RequestBatch(requests).executeAndWait();
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			if (requests[i].callback != null) {
				requests[i].callback.onCompleted(responses.get(i));
			}
		}
	}
}
