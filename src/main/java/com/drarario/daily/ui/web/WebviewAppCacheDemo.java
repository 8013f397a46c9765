/*
 * An activity that gives two WebViews separate application cache directories with a limit of 10
 * and loads the same page into both when it starts. Each page start logs the web storage origins,
 * deletes one origin's data, sets that origin's quota, then deletes all web storage data. When a
 * page needs more application cache than the limit, the chrome client raises the quota to twice
 * the space needed.
 */
package com.drarario.daily.ui.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarario.daily.R;

import java.util.Map;

public class WebviewAppCacheDemo extends Activity {
	private static final String TAG = "AppCache";

	WebView firstWebView;
	WebView secondWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_cache);

		firstWebView = (WebView) findViewById(R.id.webview);
		// Each WebView gets its own cache name and so its own private directory; both use the same
		// size limit.
		configureAppCache(firstWebView, "WebView1", 10);

		secondWebView = (WebView) findViewById(R.id.webview2);
		configureAppCache(secondWebView, "WebView2", 10);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both views load the same URL on each onStart, so page-start handling runs once per view.
		firstWebView.loadUrl("http://demo.example/appcache/index.htm");
		secondWebView.loadUrl("http://demo.example/appcache/index.htm");
	}

	private void configureAppCache(WebView webView, String cacheName, long maxSize) {
		// make directory to store appCache
		String dbPath = this.getDir(cacheName, Context.MODE_PRIVATE).getAbsolutePath();
		final WebSettings settings = webView.getSettings();
		settings.setAppCachePath(dbPath);
		settings.setAppCacheEnabled(true);
		// The limit is set in bytes, so 10 is far below any real page and will quickly trigger
		// onReachedMaxAppCacheSize.
		settings.setAppCacheMaxSize(maxSize);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new AppCacheChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.e(TAG, "onLoadResource: " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e(TAG, "onPageStarted: " + url);
				// Origins are delivered as a Map to the callback; each value is cast to
				// WebStorage.Origin only on Honeycomb or later, otherwise it is logged raw.
				WebStorage.getInstance().getOrigins(new ValueCallback() {
					@Override
					public void onReceiveValue(Object value) {
						logOrigins((Map) value);
					}

					public void logOrigins(Map origins) {
						for (Object key : origins.keySet()) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								WebStorage.Origin origin = (WebStorage.Origin) origins.get(key);
								Log.e(TAG, String.format("Origin: %s Quota: %s Usage: %s", origin.getOrigin(),
										origin.getQuota(), origin.getUsage()));
							} else {
								Log.e(TAG, "Key: " + key + " Value: " + origins.get(key));
							}
						}
					}
				});

				// remove all cache for a given origin.
				WebStorage.getInstance().deleteOrigin("http://demo.example");

				// set quota for the given origin.
				WebStorage.getInstance().setQuotaForOrigin("http://demo.example", 10);

				// remove all storage data.
				WebStorage.getInstance().deleteAllData();
			}
		});
	}

	private class AppCacheChromeClient extends WebChromeClient {

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			Log.e(TAG, "onReachedMaxAppCacheSize reached, increasing space: " + spaceNeeded);
			// double quota size
			long double_step = spaceNeeded * 2;
			// The new quota is twice the space needed, e.g. 5000 bytes needed gives a quota of
			// 10000.
			quotaUpdater.updateQuota(double_step);
		}
	}
}
