package com.drarario.daily.ui.web;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Decides which links a WebView follows by itself: a jump to an anchor of the page it shows.
 * Every other link is left to the page's own loading.
 */
public class UrlDispatcher {

	public static boolean handle(Activity activity, WebView view, String url) {
		if (view == null || url == null || url.indexOf('#') < 0) {
			return false;
		}
		String current = view.getUrl();
		return current != null && stripAnchor(current).equals(stripAnchor(url));
	}

	private static String stripAnchor(String url) {
		int index = url.indexOf('#');
		return index < 0 ? url : url.substring(0, index);
	}
}
