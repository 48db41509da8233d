package com.jalraria.mobiledetective.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Listen for pages to change so that this activity can close when the login page is loaded.
 * 
 */
final class PasswordChangeWebViewClient extends WebViewClient {

	final PasswordChangeActivity activity;

	private PasswordChangeWebViewClient(PasswordChangeActivity passwordchangeactivity) {
		activity = passwordchangeactivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s) {
		boolean flag = false;
		if (s.endsWith("/mda/login")) {
			activity.finish();
			flag = true;
		}
		return flag;
	}

	/**
	 * The byte argument is ignored. It only selects this package-visible constructor.
	 */
	PasswordChangeWebViewClient(PasswordChangeActivity passwordchangeactivity, byte byte0) {
		this(passwordchangeactivity);
	}
}
