/*
 * Activity that runs a web page as a game. It reads the URL, title and screen mode from the
 * intent, configures a WebView and covers it with a loading container. A shared main-thread
 * handler drives the timing: the URL loads after 600 ms, and the container is hidden 1600 ms after
 * setup, or 10 ms after a page finishes, whichever comes first. Both hardware back and the title
 * bar's back button open a confirm dialog. Confirming finishes the activity and then ends the
 * process.
 */
package com.drarario.daily.ui.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.LoadStatusContainer;

public class H5GameActivity extends BaseFragmentActivity {

    private static final String TAG = H5GameActivity.class.getSimpleName();

    public static final String KEY_ONLINE_URL = "web_online_url";
    public static final String KEY_ONLINE_TITLE = "web_online_title";
    public static final String KEY_SHOW_OPERATE_BAR = "web_show_operate_bar";
    /**
     * 分享图片的URL
     * 
     */
    public static final String KEY_SHARE_IMG_URL = "param_share_img_url";
    /**
     * 是否显示工具栏
     */
    public static final String KEY_SHOW_MINIBAR = "param_show_minibar";
    public static final String KEY_H5_TYPE = "param_h5_type";
    public static final String KEY_HOTWORD_ID = "param_hotword_id";
    public static final String KEY_HOTWORD_TYPE = "param_hotword_type";

    private String onlineUrl;
    private String title = "";
    private String shareImgUrl = "";
    private String pendingUrl;
    /**
     * Updated by the chrome client's URL listener, and only for this activity's own WebView.
     */
    private String currentUrl = "";
    private String hotwordId = "";
    private String hotwordType = "";
    // 默认值
    protected int screenMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private MainThreadHandler uiHandler;
    private LoadStatusContainer loadStatusContainer;

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; a missing bundle makes getExtras return null and
        // the reads below fail.
        Bundle bundle = getIntent().getExtras();
        onlineUrl = bundle.getString(KEY_ONLINE_URL);
        title = bundle.getString(KEY_ONLINE_TITLE);
        shareImgUrl = bundle.getString(KEY_SHARE_IMG_URL);
        hotwordId = bundle.getString(KEY_HOTWORD_ID);
        hotwordType = bundle.getString(KEY_HOTWORD_TYPE);
        // Read with a literal key rather than one of the constants above; absent means the default
        // screenMode is kept.
        screenMode = bundle.getInt("param_ui_screen_mode", screenMode);
        switch (screenMode) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            break;
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            break;
        default:
            break;
        }

        setContentView(R.layout.activity_h5game);

        // Must exist before loadOnlineUrl and hideLoadStatusDelayed, which both do nothing while
        // it is null.
        if (uiHandler == null) {
            uiHandler = new MainThreadHandler(Looper.getMainLooper());
        }

        loadStatusContainer = (LoadStatusContainer) findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

            @Override
            public void onRetry() {
                loadOnlineUrl();
            }
        });
        loadStatusContainer.onLoadding();

        titleBar.setTitle(title);
        titleBar.background(R.color.color_gray_no_1_all_background);
        titleBar.setLeftImageRes(R.drawable.back_game);
        titleBar.setTitleColor(R.color.color_white_no_1_all_textcolor);
        titleBar.bottomLineEnable(false);
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onExitRequested();
            }
        });

        webView = (WebView) findViewById(R.id.webview_game);
        webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A cached copy is used whenever present, even if stale; the network is used only on a
        // cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (DeviceUtils.isLollipopOrLater()) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Called before the clients are attached. This works because the load is posted 600 ms
        // ahead on the main thread, so it runs only after onCreate has returned and the clients
        // are set.
        loadOnlineUrl();

        ProgressWebChromeClient webChromeClient = new ProgressWebChromeClient(this);
        webChromeClient.setOnUrlChangedListener(new ProgressWebChromeClient.OnUrlChangedListener() {
            @Override
            public void onUrlChanged(WebView view, String url) {
                if ((webView != null) && (view == webView)) {
                    currentUrl = url;
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overrided = true;
                if (url.startsWith("http")) {
                    overrided = super.shouldOverrideUrlLoading(view, url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
                return overrided;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug(TAG, "onPageFinished ");
                // A finished page hides the loading cover after 10 ms instead of waiting for the
                // 1600 ms fallback.
                hideLoadStatusDelayed(true);

                // Skipped once the activity is inactive or onDestroy has nulled the view.
                if (isActive && (webView != null)) {
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                    Logger.debug(TAG, "onPageFinished, do sth after");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.error(TAG, "onReceivedSslError : " + error);
                try {
                    handler.cancel();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // Fallback that hides the loading cover even if onPageFinished never fires, for example
        // after a failed load.
        hideLoadStatusDelayed(false);
    }

    /**
     * Used for the first load and by the retry listener. It shows the loading state at once, then
     * loads onlineUrl 600 ms later if the view has not been destroyed by then.
     */
    private void loadOnlineUrl() {
        if (loadStatusContainer != null) {
            loadStatusContainer.onLoadding();
        }
        if (uiHandler != null) {
            uiHandler.postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(onlineUrl);
                    }
                }
            }, 600);
        }
    }

    /**
     * true gives 10 ms and false gives 1600 ms.
     */
    private void hideLoadStatusDelayed(boolean leftOrNot) {
        // Shorter delay once the page has finished loading
        if (uiHandler != null) {
            uiHandler.postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadStatusContainer != null) {
                        loadStatusContainer.onSuccess();
                    }
                }
            }, leftOrNot ? 10 : 1600);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {}

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clients are detached before destroy so teardown callbacks do not reach this activity.
     * Runnables still queued on uiHandler are not removed; their null checks make them skip once
     * webView is null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.removeAllViews();
                webView.clearHistory();
                webView.clearCache(true);
                webView.freeMemory();
                webView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * Finishes without a transition animation, then ends the whole process with System.exit(0) 600
     * ms later on the main looper.
     */
    @Override
    protected void finishActivity() {
        finish();

        AppNavigator.applyNoTransition(this);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    System.exit(0);
                } catch (Exception e) {
                    System.exit(0);
                }
            }
        }, 600);
    }

    /**
     * showExitDialog always returns true, so the dialog is shown on every back request.
     */
    private void onExitRequested() {
        if (showExitDialog(this, null)) {}
    }

    /**
     * Only the positive button leaves, via finishActivity; the neutral and negative handlers do
     * nothing here. A null or empty msg falls back to the string resource. Tablets get the
     * full-screen dialog variant. Always returns true.
     */
    public boolean showExitDialog(Activity context, String msg) {
        DialogUtils.DialogButtonListener listener = new DialogUtils.DialogButtonListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                finishActivity();
            }

            @Override
            public void onNeutralClick(Dialog dialog) {}

            @Override
            public void onNegativeClick(Dialog dialog) {}

        };
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.s_dialog_back_msg_tip);
        }

        if (ScreenUtils.isTablet(context)) {
            DialogUtils.showFullScreenAlertDialog(context, 2, msg, true, listener);
        } else {
            DialogUtils.showSimpleAlertDialog(context, 2, msg, true, listener);
        }

        return true;
    }
}
