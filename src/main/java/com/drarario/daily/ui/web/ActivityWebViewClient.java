package com.drarario.daily.ui.web;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * WebViewClient that keeps the activity its pages act on until released.
 */
public class ActivityWebViewClient extends WebViewClient {

	protected Activity activity;

	public ActivityWebViewClient(Activity activity) {
		this.activity = activity;
	}

	public void release() {
		activity = null;
	}
}
