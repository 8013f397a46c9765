/*
 * Turns page-load progress into address-change events: each progress step reads the WebView's url
 * and passes new ones to the listener, and release drops the listener and activity.
 */
package com.drarario.daily.ui.web;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that reports each new address of its WebView as the page loads.
 */
public class ProgressWebChromeClient extends WebChromeClient {

	public interface OnUrlChangedListener {
		void onUrlChanged(WebView view, String url);
	}

	protected Activity activity;
	private OnUrlChangedListener urlChangedListener;
	private String lastUrl;

	public ProgressWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	public void setOnUrlChangedListener(OnUrlChangedListener listener) {
		this.urlChangedListener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		String url = view.getUrl();
		// lastUrl filters repeats, so the many progress steps of one page give one event; a null
		// url is skipped and leaves lastUrl unchanged.
		if (url != null && !url.equals(lastUrl)) {
			lastUrl = url;
			if (urlChangedListener != null) {
				urlChangedListener.onUrlChanged(view, url);
			}
		}
	}

	public void release() {
		urlChangedListener = null;
		activity = null;
	}
}
