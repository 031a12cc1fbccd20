package com.drabeza.hermes.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "url" extra, for a push of type 2 and for IHermesSDK.webView.
 */
public class HermesWebView extends Activity {

	/**
	 * An activity that opens the web view through IHermesSDK.webView and gets its result with
	 * request code 8787.
	 */
	public interface IHermesWebViewActivityForResult {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
