// Stand-in for loopj's android-smart-image-view SmartImageTask (not served by any registry): loads an
// image URL in the background and hands the result to its listener, in the onComplete(boolean) form
// that this project's code uses.
package com.loopj.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageTask implements Runnable {

	public abstract static class OnCompleteListener {
		public abstract void onComplete(boolean success);
	}

	interface OnLoaded {
		void loaded(Bitmap bitmap);
	}

	private final String url;
	private final OnLoaded onLoaded;

	SmartImageTask(String url, OnLoaded onLoaded) {
		this.url = url;
		this.onLoaded = onLoaded;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(15000);
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			bitmap = null;
		}
		onLoaded.loaded(bitmap);
	}
}
