/*
 * Displays one web page, taken from the fragment arguments, in a HybridWebView with back, forward,
 * refresh/stop and close buttons, and shows its load status in a LoadStatusContainer. Every load
 * transition is posted to one main-thread Handler: loadData2 and intercepted links post
 * MSG_LOAD_URL, the WebViewClient's onPageFinished posts MSG_PAGE_FINISHED, and loadPage queues a
 * delayed MSG_TIMEOUT that marks the load failed after 15 seconds unless the page finishes first.
 * The handler and the client callbacks share loadState, loading, loadResultCode and loadSequence,
 * and these drive the button icons and the status view. onCreate reads the arguments before
 * createContentView builds and configures the WebView, and onDestroyView drops pending messages
 * before tearing the WebView and its clients down.
 */
package com.drarario.daily.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

import java.net.MalformedURLException;
import java.net.URL;

public class WebViewBrowserFragment extends SlidingBackFragment implements View.OnClickListener {

	/**
	 * Argument keys read in onCreate; when both the URL and the hotword id are empty, onResume
	 * leaves the screen at once.
	 */
	public static final String ONLINE_URL_KEY = "web_online_url";
	public static final String ONLINE_TITLE_KEY = "web_online_title";
	public static final String SHARE_IMG_URL_KEY = "param_share_img_url";
	public static final String SHOW_MINIBAR_KEY = "param_show_minibar";

    public static final String H5_TYPE_KEY = "param_h5_type";
    public static final String HOTWORD_ID_KEY = "param_hotword_id";
    public static final String HOTWORD_TYPE_KEY = "param_hotword_type";

	/**
	 * Message codes for handler; posting every state change through it keeps updates on the main
	 * thread and in order.
	 */
	private static final int MSG_PAGE_FINISHED = 0x01;
	private static final int MSG_LOAD_URL = 0x02;
	private static final int MSG_NETWORK_ERROR = 0x03;
	private static final int MSG_UPDATE_UI = 0x04;
	private static final int MSG_RELOAD = 0x05;
	private static final int MSG_TIMEOUT = 0x06;
	private static final int MSG_STOP_LOADING = 0x07;

	private static final int STATE_NONE = -1;

	private static final int STATE_LOADING = 0;
	private static final int STATE_LOADED = 1;
	private static final int STATE_IDLE = 2;
	private static final int STATE_ERROR = 3;
	/**
	 * Starts at STATE_NONE until the first load request; of all the states, checkViewState acts
	 * only on STATE_LOADED.
	 */
	private int loadState = STATE_NONE;

	private static final int CHECK_DELAY_MS = 600;
	private static final int STATUS_OK = 200;
	/**
	 * Reset to STATUS_OK by each load or reload and overwritten with the WebView error code by
	 * onReceivedError; onPageFinished reports completion only while it is still STATUS_OK.
	 */
	private int loadResultCode = STATUS_OK;
	/**
	 * Incremented by loadPage and carried in arg1 of each timeout message, so only the timeout of
	 * the newest load counts: load A gets 1, load B gets 2, and when A's timeout arrives with 1 it
	 * no longer matches 2 and is ignored.
	 */
	private int loadSequence = 0;
	/**
	 * 15000 ms, so a load is marked failed 15 seconds after loadPage unless MSG_PAGE_FINISHED
	 * removes the timeout first.
	 */
	private static final int LOAD_TIMEOUT_MS = 15000;

	private static final String LOAD_DATA_SCRIPT = "javascript:loadData()";
	// 动态改变点赞状态
	private static final String LIKED_PARAMS_PLACEHOLDER = "{jslikedparams}";
	/**
	 * The placeholder is replaced by the whole argument text, e.g. "12,3" gives
	 * javascript:changeLikeStatus(12,3).
	 */
	private static final String CHANGE_LIKE_SCRIPT = "javascript:changeLikeStatus(" + LIKED_PARAMS_PLACEHOLDER + ")";

	// 获取文章图片
	private static final String ARTICLE_IMG_SCRIPT = "javascript:function getArticleImg(){ window.android.getArticleImg(); }";

	private String onlineUrl;

	private ViewGroup rootContainer;
	private HybridWebView webView;
	private ViewGroup webViewBox;

	private ImageView goBackButton;
	private ImageView goForwardButton;
	private ImageView refreshButton;
	private ImageView closeButton;

	private BrowserWebViewClient webViewClient;
	private ProgressWebChromeClient webChromeClient;

	/**
	 * True from loadPage until MSG_UPDATE_UI or stopPageLoading; updateButtonState uses it to tag
	 * the refresh button as stop or refresh.
	 */
	private boolean loading;

	private String currentUrl;
	private String pageTitle = "";
	private String shareImageUrl = "";
	/**
	 * Filled by titleListener from the chrome client; only titles from this fragment's own WebView
	 * are stored.
	 */
	private String receivedTitle = "";

    private int h5Type;
    private String hotwordId = "";
    private String hotwordType = "";

	private static final String TAG = WebViewBrowserFragment.class.getSimpleName();

	/**
	 * Runs on the main thread; all WebView and view access for load state goes through here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            // Messages that arrive before the view exists or after it is torn down are dropped, so
            // no case touches released views.
            if (!viewCreated) {
                return;
            }
			switch (msg.what) {
			case MSG_PAGE_FINISHED: {
				// The page is done: record the final URL from the WebView (it may differ after
				// redirects) so a later reload uses it.
				loadState = STATE_LOADED;
				updateButtonState();
				checkViewState();
				currentUrl = webView.getUrl();
				// Stops the pending timeout of this load from turning a finished page into an
				// error.
				handler.removeMessages(MSG_TIMEOUT);
				handler.sendEmptyMessage(MSG_UPDATE_UI);
				break;
			}
			case MSG_LOAD_URL: {
				if (msg.obj instanceof String) {
					if (webView != null) {
						titleBar.setTitle(pageTitle);
						String url = (String) msg.obj;
						currentUrl = url;
						Logger.debug(TAG, "load url : " + url);
						loadState = STATE_LOADING;
						loadResultCode = STATUS_OK;
						// When offline the page is not loaded and no timeout is queued; the state
						// goes straight to STATE_ERROR.
						boolean networkAvable = NetworkUtils.isNetworkAvailable(FSMain.getInstance());
						if (!networkAvable) {
							loadState = STATE_ERROR;
						} else {
							loadPage(url);
						}
						updateButtonState();
						checkViewState();
					}
				}
				break;
			}
			case MSG_UPDATE_UI: {
				loading = false;
				updateButtonState();
				checkViewState();
				break;
			}
			case MSG_NETWORK_ERROR: {
				loadState = STATE_ERROR;
				// Error states are shown through MSG_UPDATE_UI, which also clears loading so the
				// refresh button returns to its refresh tag.
				handler.sendEmptyMessage(MSG_UPDATE_UI);
				break;
			}
			case MSG_RELOAD: {
				loadState = STATE_LOADING;
				loadResultCode = STATUS_OK;
				boolean networkAvable = NetworkUtils.isNetworkAvailable(AppContextHolder.getContext());
				if (!networkAvable) {
					loadState = STATE_ERROR;
				} else {
					// Reloads currentUrl, the last URL requested or the one recorded when a page
					// finished.
					loadPage(currentUrl);
				}
				updateButtonState();
				checkViewState();
				break;
			}
			case MSG_TIMEOUT: {
				// only the latest load request may time out
				if (msg.arg1 == loadSequence) {
					loadState = STATE_ERROR;
					handler.sendEmptyMessage(MSG_UPDATE_UI);
				}
				break;
			}
			case MSG_STOP_LOADING: {
				loadState = STATE_ERROR;
				handler.sendEmptyMessage(MSG_UPDATE_UI);
				// Marks the load failed before stopping it, so a later onPageFinished from the
				// stopped load cannot flip the state back without a new load.
				stopPageLoading();
				break;
			}
			default:
				break;
			}
		}

	};

	private ProgressWebChromeClient.OnUrlChangedListener titleListener = new ProgressWebChromeClient.OnUrlChangedListener() {

		@Override
		public void onUrlChanged(WebView webView, String title) {
			// The chrome client may report titles for another WebView; only this fragment's
			// current one is accepted.
			if ((webView != null) && (webView == WebViewBrowserFragment.this.webView)) {
				receivedTitle = title;
			}
		}

	};

	@Override
	protected void loadData2() {
		// No load is posted for a null or empty URL; onResume then closes the screen if there is
		// no hotword id either.
		if ((onlineUrl != null) && (onlineUrl.length() != 0)) {
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_URL, onlineUrl));
		}
	}

	private final String refreshTag = "refresh";
	private final String stopTag = "stop";

	public final class Callbacks {

		Callbacks() {
		}

		public void onAction() {
		}
	}

	/**
	 * Handles links in the app's own scheme: with no network it shows a toast and stops, and with
	 * no activity it does nothing. Otherwise it builds a camera Configuration and passes the URL
	 * and that configuration to AppLinkHandler.
	 */
	private void handleAppScheme(String url) {
		boolean networkAvalable = NetworkUtils.isNetworkAvailable(context);
		if (!networkAvalable) {
			ToastUtil.show(R.string.network_error);
			return;
		}
		if (activity == null) {
			return;
		}
		if ((url != null) && !TextUtils.isEmpty(url) && url.contains("openpostdetail")) {
			// 作为相关推荐跳转的app scheme需要进行特殊阅读来源的统计
			UmengReporter.setReadFrom("\u8be6\u60c5\u9875-\u76f8\u5173\u63a8\u8350");
		}
		Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
		builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL)
				.setTargetUIBack(Configuration.UIMainFragment);
		Configuration config = builder.build();
		AppLinkHandler.getInstance().handleCallApp(activity, url, null, config);
	}

	private class BrowserWebViewClient extends ActivityWebViewClient {

		public BrowserWebViewClient(Activity act) {
			super(act);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG, "shouldOverrideUrlLoading url : " + url);
			boolean interupt = true;
			// Non-empty URLs that are neither http(s) nor the app scheme are logged and swallowed
			// by returning true. Those that UrlDispatcher handles return false, so the WebView
			// loads them itself. The rest return true and are either sent to handleAppScheme or
			// reloaded through MSG_LOAD_URL, which resets the load state and timeout.
			if (!StringUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("myapp://app.example?")) {
				Log.d(TAG, TAG + ".shouldOverrideUrlLoading not supported.");
			} else if (UrlDispatcher.handle(activity, view, url)) {
				interupt = false;
			} else {
				if (url.startsWith("myapp://app.example?")) {
					handleAppScheme(url);
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_LOAD_URL, url));
				}
			}
			return interupt;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.debug(TAG, "onPageStarted ");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.debug(TAG, "onPageFinished ");
			// A load that hit onReceivedError has a non-OK loadResultCode, so it posts no
			// MSG_PAGE_FINISHED and is turned into STATE_ERROR by its timeout instead.
			if ((loadResultCode == STATUS_OK) && (viewCreated) && (webView != null)) {
				// Before KitKat images are turned off in createContentView and switched on here
				// once the first page has finished.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
				handler.sendEmptyMessage(MSG_PAGE_FINISHED);
				Logger.debug(TAG, "onPageFinished, do sth after");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Kept until the next load or reload resets it, which stops onPageFinished from
			// reporting this failed page as loaded.
			loadResultCode = errorCode;
			String msg = "[errorCode = " + errorCode + "]\n[desc = " + description + "]" + "\n[failingUrl = "
					+ failingUrl + "]";
			Logger.error(TAG, "onReceivedError : " + msg);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			URL urlCur = null;
			try {
				urlCur = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			if ((urlCur != null) && (urlCur.getHost() != null)) {
			}

			super.onLoadResource(view, url);
			// Refreshes back/forward buttons as resources arrive, because history can change
			// before the page finishes.
			updateButtonState();
			checkViewState();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.error(TAG, "onReceivedSslError : " + error);
			try {
				// Every SSL error cancels the request; the exception from cancel is only logged.
				handler.cancel();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (titleBar != null) {
			titleBar.setTitle(pageTitle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; missing string keys leave the fields null.
        h5Type = getArguments().getInt(H5_TYPE_KEY);
		onlineUrl = getArguments().getString(ONLINE_URL_KEY);
		pageTitle = getArguments().getString(ONLINE_TITLE_KEY);
		shareImageUrl = getArguments().getString(SHARE_IMG_URL_KEY);

        hotwordId = getArguments().getString(HOTWORD_ID_KEY);
        hotwordType = getArguments().getString(HOTWORD_TYPE_KEY);
	}

	@Override
	public View createContentView(final ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_web_webview_browser, null);
		rootContainer = (ViewGroup) view;

		goBackButton = (ImageView) view.findViewById(R.id.go_back);
		goBackButton.setOnClickListener(this);
		goForwardButton = (ImageView) view.findViewById(R.id.go_forword);
		goForwardButton.setOnClickListener(this);
		refreshButton = (ImageView) view.findViewById(R.id.go_refresh);
		refreshButton.setOnClickListener(this);
		closeButton = (ImageView) view.findViewById(R.id.go_close);
		closeButton.setOnClickListener(this);

		webViewBox = (ViewGroup) view.findViewById(R.id.webviewBox);

		// Built with the application context; clients still receive the activity for actions that
		// need one.
		webView = new HybridWebView(getHostContext().getApplicationContext());

		Log.d(TAG, "onCreateView -> getSettings().setXXXX");

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// set cache for webview
		int cacheMode = checkNetwork() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK;
		// LOAD_DEFAULT when checkNetwork() reports true, otherwise LOAD_CACHE_ELSE_NETWORK so an
		// offline open can use pages already cached.
		webView.getSettings().setCacheMode(cacheMode);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		if (DeviceUtils.isLollipopOrLater()) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Private app directories for WebView database and app cache storage; getDir creates them
		// if missing.
		String dbPath = context.getDir("database", Context.MODE_PRIVATE).getPath();
		Logger.info(TAG, "webview database cache: " + dbPath);
		webView.getSettings().setDatabasePath(dbPath);

		long cacheMaxSize = 2048200L;
		webView.getSettings().setAppCacheMaxSize(cacheMaxSize);
		String ac = context.getDir("cache", Context.MODE_PRIVATE).getPath();
		Logger.info(TAG, "webview cache: " + ac);
		webView.getSettings().setAppCachePath(ac);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(false);
		if (DeviceUtils.isLollipopOrLater()) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Clients are created only when null; onDestroyView sets them back to null, so a rebuilt
		// view gets fresh ones.
		if (webChromeClient == null) {
			webChromeClient = new ProgressWebChromeClient(getActivity());
		}
		webChromeClient.setOnUrlChangedListener(titleListener);
		webView.setWebChromeClient(webChromeClient);

		if (webViewClient == null) {
			webViewClient = new BrowserWebViewClient(getActivity());
		}
		webView.setWebViewClient(webViewClient);

		// Images load automatically from KitKat on; older versions start without them until
		// onPageFinished enables them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}

		webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webViewBox.addView(webView);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry shows the loading view and posts a new MSG_LOAD_URL for onlineUrl.
				showLoading();
				loadData2();
			}
		});
		// After CHECK_DELAY_MS (600 ms) the status view is switched to success if the view still
		// exists, so the WebView is visible while it loads.
		loadStatusContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ((viewCreated) && (loadStatusContainer != null)) {
					showSuccess();
				}
			}
		}, CHECK_DELAY_MS);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no URL and no hotword id there is nothing to show, so the screen is backed out of.
		if (TextUtils.isEmpty(onlineUrl) && TextUtils.isEmpty(hotwordId)) {
			onBackPressedHandle();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Once the WebView is gone any button click just backs out of the activity.
		if (webView == null) {
			getActivity().onBackPressed();
			return;
		}
		int resId = v.getId();
		switch (resId) {
		case R.id.go_back:
			goBackPage();
			break;
		case R.id.go_forword:
			goForwardPage();
			break;
		case R.id.go_refresh: {
			// The tag is set in updateButtonState: "stop" while loading stops the load, and an
			// empty or any other tag reloads.
			String command = (String) v.getTag();
			if (TextUtils.isEmpty(command)) {
				reloadPage();
			} else {
				Logger.debug(TAG, "command = " + command);
				if (stopTag.equalsIgnoreCase(command)) {
					stopLoading();
				} else {
					reloadPage();
				}
			}
			break;
		}
		case R.id.go_close:
			closeBrowser();
			break;
		default:
			break;
		}
	}

	private void loadPage(String url) {
		if (!StringUtils.isEmpty(url)) {
			Logger.debug(TAG, "loadurl: " + url);
			// Arms the timeout with the new sequence number before loading; an empty URL loads
			// nothing and queues no timeout.
			handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT, ++loadSequence, 0), LOAD_TIMEOUT_MS);
			webView.loadUrl(url);
			loading = true;
		}
	}

	private void stopPageLoading() {
		webView.stopLoading();
		loading = false;
	}

	private void goBackPage() {
		if (webView.canGoBack()) {
			Logger.debug(TAG, "backward()");
			webView.goBack();
		}
	}

	@Override
	protected void onTitleDoubleClick() {
		super.onTitleDoubleClick();
		if (webView != null) {
			webView.scrollTo(0, 0);
		}
	}

	private void closeBrowser() {
		// closing is true only while onBackPressedHandle runs, and tryGoBack returns false while
		// it is set, so history is not stepped back during a close.
		closing = true;
		onBackPressedHandle();
		closing = false;
	}

	public void onCloseClick(View v) {
		closeBrowser();
	}

	private void goForwardPage() {
		if (webView.canGoForward()) {
			Logger.debug(TAG, "forward()");
			webView.goForward();
		}
	}

	private void reloadPage() {
		handler.sendEmptyMessage(MSG_RELOAD);
	}

	private void stopLoading() {
		handler.sendEmptyMessage(MSG_STOP_LOADING);
	}

	/**
	 * Back and forward are enabled from the WebView history; the refresh button's final tag is
	 * stopTag while loading and refreshTag otherwise, which onClick reads.
	 */
	private void updateButtonState() {
		Logger.debug(TAG, "checkBtnState");
		boolean back = webView.canGoBack();
		goBackButton.setEnabled(back);
		goBackButton.setImageResource(back ? R.drawable.ic_browser_back : R.drawable.ic_browser_back_disable);
		boolean forword = webView.canGoForward();
		goForwardButton.setEnabled(forword);
		goForwardButton.setImageResource(forword ? R.drawable.ic_browser_forward : R.drawable.ic_browser_forward_disable);
		refreshButton.setTag(stopTag);
		refreshButton.setImageResource(loading ? R.drawable.ic_browser_refresh : R.drawable.ic_browser_refresh);
		refreshButton.setTag(loading ? stopTag : refreshTag);
	}

	private void checkViewState() {
		// Only STATE_LOADED changes the status view; the other states leave it as it is.
		switch (loadState) {
		case STATE_LOADED:
			showSuccess();
			Logger.debug(TAG, "time waste checkViewState: " + System.currentTimeMillis());
			break;
		case STATE_ERROR:
			break;
		case STATE_LOADING:
			break;
		case STATE_IDLE:
			break;
		default:
			break;
		}
	}

	private boolean closing = false;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pending load, timeout and update messages are removed first, so none reach the WebView
		// while it is being destroyed.
		if (handler != null) {
			handler.removeMessages(MSG_TIMEOUT);
			// Remove our Handler's callbacks.
			handler.removeCallbacksAndMessages(null);
		}

		if (isNotNull(webViewBox)) {
			webViewBox.removeAllViews();
			webViewBox = null;
		}
		if (isNotNull(rootContainer)) {
			View positiveButton = rootContainer.findViewById(R.id.positive);
			if (isNotNull(positiveButton)) {
				positiveButton.setOnClickListener(null);
			}
			View negativeButton = rootContainer.findViewById(R.id.negative);
			if (isNotNull(negativeButton)) {
				negativeButton.setOnClickListener(null);
			}
			rootContainer.removeAllViews();
			rootContainer = null;
		}

		if (webView != null) {
			// The WebView is detached from any parent before destroy.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			// Teardown errors are caught so the WebView field and clients are still cleared below.
			try {
				webView.stopLoading();
				webView.setWebViewClient(null);
				webView.setWebChromeClient(null);
				webView.setTag(null);
				webView.removeAllViews();
				webView.clearView();
				webView.freeMemory();
				webView.clearCache(true);
				webView.clearHistory();
				webView.destroy();
				Log.d(TAG, "onDestroyView: mWebView.destroyed");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			webView = null;
		}

		// Detaching the listener and releasing both clients lets them drop their references to
		// this fragment.
		if (webChromeClient != null) {
			webChromeClient.setOnUrlChangedListener(null);
			webChromeClient.release();
			webChromeClient = null;
		}
		if (webViewClient != null) {
			webViewClient.release();
			webViewClient = null;
		}

		titleListener = null;
		if (loadStatusContainer != null) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
	}

	public boolean tryGoBack() {
		boolean handled = false;
		// Steps back in WebView history only when not closing and history exists; it returns false
		// otherwise, e.g. on the first page or after onDestroyView.
		if (!closing && (webView != null) && webView.canGoBack()) {
			goBackPage();
			handled = true;
		}
		return handled;
	}

	/**
	 * 用来更新H5页面的点赞按钮状态
	 * 
	 * @param size
	 *            点赞数量发生变化的参数
	 */
	private void updateLikeStatus(String size) {
		webView.loadUrl(CHANGE_LIKE_SCRIPT.replace(LIKED_PARAMS_PLACEHOLDER, size));
	}

	/**
	 * 返回onlineUrl中fr参数的位置
	 */
	private int indexOfFrParam() {
		int start = 0;
		// Prefers "?fr" and falls back to "&fr": for "a.html?x=1&fr=2" there is no "?fr", so it
		// returns 10, the index of "&fr", and -1 when neither occurs.
		if (onlineUrl.contains("?fr")) {
			start = onlineUrl.indexOf("?fr");
		} else {
			start = onlineUrl.indexOf("&fr");
		}
		return start;
	}

	/**
	 * 格式化配对
	 */
	private String formatPair(int id, int likeCount) {
		// For id 12 and likeCount 3 it gives "12,3".
		return id + "," + likeCount;
    }

}
