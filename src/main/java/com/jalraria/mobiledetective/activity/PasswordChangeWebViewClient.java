package com.jalraria.mobiledetective.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Listen for pages to change so that this activity can close when the login page is loaded.
 * 
 */
final class PasswordChangeWebViewClient extends WebViewClient {

	final PasswordChangeActivity activity;

	PasswordChangeWebViewClient(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.endsWith("/mda/login")) {
			activity.finish();
			return true;
		}
		return false;
	}
}
