/*
 * Popup layout that inflates a HybridWebView and a close button, then loads pages given to setUrl.
 * Each load, including in-page navigations the client takes over, goes as a MSG_PAGE_LOAD_URL
 * message through mHandler, which loads it only while mWebView exists. Links are first offered to
 * UrlDispatcher. Undispatched links with the custom-scheme prefix go to the listener as native-app
 * requests, and other http links are reloaded through the handler. onRelease tears down the view,
 * clears queued messages and nulls mHandler, so it must be the last call on the view.
 */
package com.drarario.daily.ui.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

public class  FSpopupView extends RelativeLayout {

	private static final String TAG = FSpopupView.class.getSimpleName();

	private static final int MSG_PAGE_LOAD_URL = 2;

	private OnUserOperatorListener mOnUserOperatorListener;

	/**
	 * Stays null when the context is not an Activity; it is passed as is to both web clients.
	 */
	private Activity mActivity;
	private Context mContext;

	private HybridWebView mWebView;
	private ImageView mClose;
	private String mUrl;

	public FSpopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mContext = context;
		initView();
	}

	public FSpopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mContext = context;
		initView();
	}

	public FSpopupView(Context context) {
		super(context);
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mContext = context;
		initView();
	}

	/**
	 * Inflates with attachToRoot true, so rootView is this layout. Every constructor calls it, so
	 * mWebView and mClose exist before any setUrl.
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.dialog_web_webview, this, true);
		mWebView = (HybridWebView) rootView.findViewById(R.id.webview);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebViewClient(new PopupWebViewClient(mActivity));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(mActivity);
		webChromeClient.setOnUrlChangedListener(new ProgressWebChromeClient.OnUrlChangedListener() {
			@Override
			public void onUrlChanged(WebView view, String url) {}
		});
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Before KitKat, image loading is turned off here and turned back on in onPageFinished, so
		// text appears before images.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

		mClose = (ImageView) rootView.findViewById(R.id.close);
		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnUserOperatorListener != null) {
					mOnUserOperatorListener.onClose();
				}
			}
		});
	}

	private void doInvokeNativeApp(String url) {
		if (mOnUserOperatorListener != null) {
			mOnUserOperatorListener.onOpenNativeApp(url);
		}
	}

	/**
	 * A null or empty URL is stored but never loaded. Any other URL is queued rather than loaded
	 * directly, so it runs on the looper mHandler was created on.
	 */
	public void setUrl(String url) {
		mUrl = url;
		if ((mUrl == null) || (mUrl.length() == 0)) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_LOAD_URL, mUrl));
	}

	private void loadUrl(String url) {
		if (StringUtils.isEmpty(url)) {}

		mWebView.loadUrl(url);
	}

	/**
	 * Web client for the popup that routes link clicks and restores deferred image loading.
	 */
	private class PopupWebViewClient extends ActivityWebViewClient {

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
		}

		public PopupWebViewClient(Activity activity) {
			super(activity);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean ret = true;
			Logger.debug(TAG, "shouldOverrideUrlLoading url : " + url);
			if (StringUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("drarario://fanshuapp.com?")) {
				boolean dispatched = UrlDispatcher.handle(activity, webView, url);
				if (!dispatched) {
					if (url.startsWith("drarario://fanshuapp.com?")) {
						doInvokeNativeApp(url);
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_LOAD_URL, url));
					}
				} else {
					ret = false;
				}
			} else {
				Log.d(TAG, TAG + ".shouldOverrideUrlLoading not supported.");
			}
			return ret;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.debug(TAG, "onPageFinished ");
			// Undoes the pre-KitKat deferral from initView once the first page is done.
			if ((mWebView != null) && (!mWebView.getSettings().getLoadsImagesAutomatically())) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String msg = "[errorCode = " + errorCode + "]" + "\n" + "[desc = " + description + "]" + "\n"
					+ "[failingUrl = " + failingUrl + "]";
			Logger.debug(TAG, "onReceivedError : " + msg);
		}
	}

	/**
	 * Queued messages are removed so no pending load reaches the destroyed view. The handler's
	 * mWebView null check covers any message already being handled.
	 */
	public void onRelease() {
		if (mWebView != null) {
			try {
				mWebView.stopLoading();
				mWebView.clearView();
				mWebView.freeMemory();
				mWebView.destroy();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mWebView = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mClose != null) {
			mClose.setOnClickListener(null);
			mClose = null;
		}
		this.removeAllViews();
		mContext = null;
		mActivity = null;
	}

	/**
	 * Handler created without a Looper, so it binds to the thread that builds this view. It
	 * records each loaded URL in mUrl, which therefore tracks the latest page rather than only
	 * setUrl's argument.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_PAGE_LOAD_URL: {
					if ((msg.obj instanceof String) && (mWebView != null)) {
						String url = (String) msg.obj;
						mUrl = url;
						loadUrl(url);
					}
				}
					break;
				default:
					break;
			}
		}
	};

	public void setOnUserOperatorListener(OnUserOperatorListener listener) {
		mOnUserOperatorListener = listener;
	}

	/**
	 * Callbacks for the close button and for links with the custom-scheme prefix that
	 * UrlDispatcher did not handle.
	 */
	public interface OnUserOperatorListener {
		public void onClose();

		public void onOpenNativeApp(String uri);
	}
}
