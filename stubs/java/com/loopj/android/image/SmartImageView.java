// Stand-in for loopj's android-smart-image-view SmartImageView (not served by any registry): an
// ImageView that loads its image from a URL in the background, keeps loaded images in memory so a
// URL fetched once (e.g. to warm the cache) shows at once later, and shows the fallback resource
// when the URL is null or fails to load.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<String, Bitmap>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The URL whose result this view waits for; a later call replaces it. */
	private String currentUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null, null);
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		setImageUrl(url, fallbackResource, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource,
			final SmartImageTask.OnCompleteListener completeListener) {
		currentUrl = url;
		final Bitmap cached = url == null ? null : CACHE.get(url);
		if (url == null || cached != null) {
			show(cached, fallbackResource, completeListener);
			return;
		}
		EXECUTOR.execute(new SmartImageTask(url, new SmartImageTask.OnLoaded() {
			@Override
			public void loaded(final Bitmap bitmap) {
				if (bitmap != null) {
					CACHE.put(url, bitmap);
				}
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(currentUrl)) {
							show(bitmap, fallbackResource, completeListener);
						}
					}
				});
			}
		}));
	}

	private void show(Bitmap bitmap, Integer fallbackResource,
			SmartImageTask.OnCompleteListener completeListener) {
		if (bitmap != null) {
			setImageBitmap(bitmap);
		} else if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}
		if (completeListener != null) {
			completeListener.onComplete(bitmap != null);
		}
	}
}
