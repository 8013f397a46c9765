/*
 * WebView subclass that applies one set of settings from every constructor, including the XML ones
 * used when it is inflated from a layout. It also skips long-click handling and reports scroll
 * movement to an optional callback as deltas.
 */
package com.drarario.daily.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class HybridWebView extends WebView {
	private static final String TAG="HybridWebView";

    /**
     * Receives the change since the last scroll event, not the absolute position.
     */
    public interface OnScrollChangedCallback {
        public void onScrolled(int dx, int dy);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public HybridWebView(Context context) {
        super(context);
        Log.d(TAG, "init -> HybridWebView.1");
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "init -> HybridWebView.2");
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "init -> HybridWebView.3");
        init();
    }

    /**
     * Enables JavaScript, geolocation, DOM storage, file access, app cache and databases. On
     * HONEYCOMB and later it also removes the named JavaScript interface.
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    private void init() {
    	Log.d(TAG, "init -> getSettings().setXXXX");
        getSettings().setJavaScriptEnabled(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Remove the JavaScript bridge the system adds on its own
			removeJavascriptInterface("searchBoxJavaBridge_");
		}
    }

    /**
     * Returns false without calling super, so no long-click listener or context menu is triggered
     * through this path.
     */
    @Override
    public boolean performLongClick() {
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
        	mOnScrollChangedCallback.onScrolled(l - oldl, t - oldt);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
    	mOnScrollChangedCallback = onScrollChangedCallback;
    }
}
