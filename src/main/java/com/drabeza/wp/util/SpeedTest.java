/*
 * Measures download speed by fetching a fixed series of JPEG images from a configured server on a
 * background thread. doInBackground calls run for each URL in order, publishing the running
 * average after each fetch and returning the overall average. run times a fully buffered download
 * and turns the byte count and elapsed milliseconds into a rate, returning 0 for a non-JPEG
 * response.
 */
package com.drabeza.wp.util;

import android.os.AsyncTask;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SpeedTest extends AsyncTask<Void, Float, Float> {

	@Override
	protected Float doInBackground(Void... params) {

		float count = 0;
		for (int i = 0; i < urls.length; i++) {
			count += run(urls[i]);
			// Running average, e.g. samples 2.0 then 4.0 publish 2.0 and then 6.0 / 2 = 3.0.
			publishProgress(count / (i + 1));
		}
		return count / urls.length;
	}

	public float run(String url) {

		// The timer starts before the request and client are built, so connection setup counts
		// toward the elapsed time.
		long startTime = System.currentTimeMillis();

		HttpGet httpRequest = null;

		try {
			httpRequest = new HttpGet(new URL(url).toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpRequest);
		} catch (IOException e) {
			e.printStackTrace();
		}

		BufferedHttpEntity bufHttpEntity = null;
		if(httpResponse != null) {

			HttpEntity httpEntity = httpResponse.getEntity();

			Header[] headers = httpResponse.getAllHeaders();

			// Do not collect speed sample if the response content type is not image
			for (Header header : headers) {

				if (android.text.TextUtils.equals("Content-Type", header.getName())) {
					
					// The check is exact and case-sensitive, and a response with no Content-Type
					// header is still measured.
					if(!android.text.TextUtils.equals("image/jpeg", header.getValue()))
						return 0;
				}
			}

			try {
				// Buffering reads the whole body so its length is known, before endTime is taken.
				bufHttpEntity = new BufferedHttpEntity(httpEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		long endTime = System.currentTimeMillis();

		long bytes = 0;
		// If nothing was buffered, bytes stays 0 and the sample contributes 0 to the average.
		if(bufHttpEntity != null)
			bytes = bufHttpEntity.getContentLength();

		LogUtils.debug(this, "Download time :" + (endTime - startTime) + " ms");

		// Example: 262144 bytes in 2000 ms gives 2048 kilobits, 2 megabits, and 2 / 2 s = 1.0.
		float kilobits = bytes * 8 / 1024.0f;
		float s = (float) ((endTime - startTime) / 1000.0);
		float mbSec = kilobits / 1024.0f / s;

		LogUtils.debug(this, "Speed downloading " + url + ":" + mbSec);

		return mbSec;
	}

	/**
	 * Read once when the class loads, so the FreeZone instance must already exist at that point.
	 */
	private static final String SERVER = FreeZone.getInstance().getString(R.string.speedtest_server_url);

	private final String[] urls = new String[] {
			SERVER + "/freezone_01_low.jpg",
			SERVER + "/freezone_02_medium.jpg",
			SERVER + "/freezone_03_high.jpg",
			SERVER + "/freezone_04_veryhigh.jpg",
			SERVER + "/freezone_05_max.jpg" };
}
