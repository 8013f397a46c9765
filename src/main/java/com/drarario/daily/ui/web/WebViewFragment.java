/*
 * Shows a post's web page in a HybridWebView inside a fragment and wraps it with native controls:
 * a title bar, an operate bar for like, comment, danmaku and share, a danmaku overlay, a sticky
 * topic item and a banner. Page loads go through one Handler. A load message sets the load state
 * and loads the URL with a numbered 15 s timeout. InnerWebViewClient.onPageFinished then posts a
 * finish message, which cancels the timeout and shows the content. Like, comment and follow events
 * from InteractionManager update the shared post and are pushed into the page as javascript: URLs.
 * onDestroyView unregisters every listener and destroys the WebView, and all callbacks check
 * viewCreated first.
 */
package com.drarario.daily.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.comment.EmoticonKeyBoardInputFragment;
import com.drarario.daily.ui.danmaku.CommentsListener;
import com.drarario.daily.ui.danmaku.DanmakuListener;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformFactory;
import com.drarario.daily.ui.home.TransformItemStickyItemView;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.OperateItemBar;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Gets its title bar, input panel, post, viewCreated flag and load-status helpers from
 * EmoticonKeyBoardInputFragment, and adds the web page, danmaku and post interaction on top.
 */
public class WebViewFragment extends EmoticonKeyBoardInputFragment implements View.OnClickListener {
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Argument keys read in onCreate. The matching fields keep their defaults until then.
     */
    public static final String KEY_ONLINE_URL = "web_online_url";
    /**
     * Set in onCreate, and read by loadData2, onResume and reloadListener.
     */
    private String onlineUrl;
    public static final String KEY_ONLINE_TITLE = "web_online_title";
    private String title = "";
    public static final String KEY_SHOW_OPERATE_BAR = "web_show_operate_bar";
    private boolean showOperateBar = false;
    public static final String KEY_H5_TYPE = "param_h5_type";
    private int h5Type;
    public static final String KEY_SHARE_IMG_URL = "param_share_img_url";
    private String shareImageUrl = "";
    public static final String KEY_SHOW_MINIBAR = "param_show_minibar";
    /**
     * Last URL reported by the chrome client for this fragment's own WebView, written only by
     * urlListener.
     */
    private String pageUrl = "";
    public static final String KEY_HOTWORD_ID = "param_hotword_id";
    public static final String KEY_HOTWORD_TYPE = "param_hotword_type";
    
    /**
     * onResume closes the fragment when both this and onlineUrl are empty.
     */
    private String hotwordId = "";
    private String hotwordType = "";
    /**
     * updateViewState shows the error message only while this is true. MSG_PAGE_FINISHED clears it
     * after the first successful load.
     */
    private boolean firstLoad = true ;
    
    private ViewGroup webContentView;

    /**
     * Loaded as a javascript: URL so the page sees window.isNight. It is sent in onViewCreated and
     * again after each finished page, because a page that loads later would not keep the earlier
     * value.
     */
    private static final String JS_NIGHT_MODE = "javascript:window.isNight=true";
    private ViewGroup webViewBox;
    private HybridWebView webView;
    private ViewGroup bannerContainer;
    private TransformItemStickyItemView stickyTopView;
    private OperateItemBar operateBar;
    private View touchOverlay;

    private DanmakuLayout danmakuLayout;
    private DanmakuHelper danmakuManager;
    /**
     * Set when the user turns danmaku off through the operate bar. danmakuListener then refuses
     * automatic opening until onDestroyView resets it.
     */
    private boolean danmakuClosedByUser = false;
    private ProgressWebChromeClient webChromeClient;
    private InnerWebViewClient webViewClient;
    private String currentUrl;
    /**
     * True from the moment addImagePath starts a load until MSG_SHOW_CONTENT or stopLoad clears
     * it.
     */
    private boolean loading;
    /**
     * Keeps the read statistics to one report per created view. onDestroyView resets it, so a
     * recreated view reports again.
     */
    private boolean statsReported = false;
    private int scrollY = 0;

    private final String actionRefresh = "refresh";
    private final String actionStop = "stop";

    /**
     * Message codes for handler. Every load state change goes through these, so state updates run
     * on the handler's looper in the order they were sent.
     */
    private static final int MSG_PAGE_FINISHED = 1;
    private static final int MSG_LOAD_URL = 2;
    private static final int MSG_STOP_LOAD = 3;
    private static final int MSG_SHOW_CONTENT = 4;
    private static final int MSG_RELOAD = 5;
    private static final int MSG_TIMEOUT = 6;
    private static final int MSG_STOP = 7;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. Messages can still arrive after the view is gone, hence the viewCreated check
     * first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroyView the webView and load-status container are null, so every message
            // is dropped rather than touching them.
            if (viewCreated == false) {
                return;
            }
            switch (msg.what) {
            // Success path: marks the load done and clears firstLoad, so a later network error no
            // longer replaces the page with an error message. It then cancels the pending timeout
            // and lets MSG_SHOW_CONTENT clear the loading flag.
            case MSG_PAGE_FINISHED:
                loadState = STATE_SUCCESS;
                clearState();
                updateViewState();
                firstLoad = false;
                // Taken from the WebView rather than the requested URL, so MSG_RELOAD reloads
                // whatever the WebView reports as its current page.
                currentUrl = webView.getUrl();
                handler.removeMessages(MSG_TIMEOUT);
                handler.sendEmptyMessage(MSG_SHOW_CONTENT);
                break;
            // Sent by loadData2 and by shouldOverrideUrlLoading. Only a String payload is loaded,
            // and nothing happens once the WebView is gone.
            case MSG_LOAD_URL: {
                if (msg.obj instanceof String) {
                	if(webView != null){
	                	titleBar.setTitle(title);
	                	
	                    String url = (String) msg.obj;
	                    currentUrl = url;
	                    Logger.d(TAG, "load url : " + url);
	                    loadState = STATE_LOADING;
	                    // onPageFinished only reports success while errorCode is 200. Resetting it
	                    // here keeps a failed earlier load from suppressing the next page's finish
	                    // message.
	                    errorCode = HTTP_OK;
	                    // Without a network nothing is loaded and no timeout is armed.
	                    // updateViewState shows the error directly, but only on the first load.
	                    if (!NetworkUtils.isNetworkAvailable(FSMain.getInstance())) {
	                    	loadState = STATE_NETWORK_ERROR;
	                    } else {
	                    	addImagePath(url);
	                    }
	                    clearState();
	                    updateViewState();
                	}
                }
                break;
            }
            case MSG_STOP_LOAD: {
            	loadState = STATE_NETWORK_ERROR;
                handler.sendEmptyMessage(MSG_SHOW_CONTENT);
                break;
            }
            case MSG_SHOW_CONTENT: {
                loading = false;
                clearState();
                updateViewState();
                break;
            }
            case MSG_RELOAD: {
            	loadState = STATE_LOADING;
            	errorCode = HTTP_OK;
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                	loadState = STATE_NETWORK_ERROR;
                } else {
                	addImagePath(currentUrl) ;
                }
                clearState();
                updateViewState();
                break;
            }
            // arg1 holds the requestSeq value when the timeout was armed, so only the newest load
            // can fail by timeout. For example, load A arms seq 1 and load B arms seq 2. When A's
            // timeout fires after 15 s, requestSeq is 2, so it is ignored.
            case MSG_TIMEOUT: {
            	if (msg.arg1 == requestSeq) {
            		loadState = STATE_NETWORK_ERROR;
                    handler.sendEmptyMessage(MSG_SHOW_CONTENT);
				}
                break;
            }
            // Same as MSG_STOP_LOAD but also stops the WebView, which clears the loading flag a
            // second time.
            case MSG_STOP: {
            	loadState = STATE_NETWORK_ERROR;
                handler.sendEmptyMessage(MSG_SHOW_CONTENT);
            	
            	stopLoad();
                break;
            }
            default:
                break;
            }
        }
    };
    /**
     * Values of loadState. updateViewState acts only on STATE_SUCCESS and STATE_NETWORK_ERROR.
     */
    private static final int STATE_NONE = -1, STATE_LOADING = 0, STATE_SUCCESS = 1;
    private static final int STATE_ERROR = 2, STATE_NETWORK_ERROR = 3;
    private static final String BAIDU_YUN_SCHEME = "baiduyun://";
    /**
     * 15 000 ms, the delay before an unfinished load is treated as a network error.
     */
    private static final int LOAD_TIMEOUT_MS = 1000 * 15;
    /**
     * errorCode holds the last code from onReceivedError until the next MSG_LOAD_URL or MSG_RELOAD
     * sets it back to 200.
     */
    private int errorCode = 200, loadState = STATE_NONE;
    private static final int BANNER_SCROLL_MAX = 600;
    private static final int HTTP_OK = 200;
    
    /**
     * Raised by one on each armed timeout. Only the timeout that carries the current value is
     * honoured.
     */
    private int requestSeq = 0;

    /**
     * onCreate reads the arguments through getArguments() without a null check, so the bundle
     * passed here must not be null.
     */
    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment instance = new WebViewFragment();
        instance.setArguments(bundle);
        return instance;
    }
    
    /**
     * Field initializers, loadingResId among them, run before this body, so the config and options
     * get the post loading drawable for both the loading and the failure image.
     */
    public WebViewFragment() {
    	// 业务相关配置
		displayConfig = new ImageLoader2.DisplayConfig(defaultMode, loadingResId, loadingResId);
		displayOptions = new DisplayOptions.OptionsBuilder().setFailResId(loadingResId)
				.setLoadingResId(loadingResId).build();
	}
    
    private final int defaultMode = 1;
    protected ImageLoader2.DisplayConfig displayConfig;
	protected DisplayOptions displayOptions;
	
    private int loadingResId = R.drawable.ic_loading_post;
	
    public final class EmptyCallback {
        EmptyCallback() {
        }

        public void onCallback() {
        }
    }
	
    /**
     * Called on first load and from the retry button. It reloads the page URL, refetches the
     * post and sets up danmaku and the banner again.
     */
    @Override
	protected void loadData2() {
        // An empty URL skips the page load only. The post detail, danmaku and banner are still
        // requested.
        if (onlineUrl != null && onlineUrl.length() != 0) {
        	handler.sendMessage(handler.obtainMessage(MSG_LOAD_URL, onlineUrl));
        }

        fetchPostDetail();
        setupDanmaku();
        loadBannerAd();
    }
    
	private void loadBannerAd() {
		if (canShowBanner()) {
			// Reached only when a post exists and reports a banner. Every call replaces the
			// BannerView in bannerContainer.
			BannerView bannerView = new BannerView(getHostContext(), ADSize.BANNER, "YOUR_GDT_APP_ID"
					, "YOUR_GDT_BANNER_POS_ID");
			// 设置广告轮播时间
			bannerView.setRefresh(30);
			// 设置广告关闭按钮是否显示
			bannerView.setShowClose(true);
			// 设置广告监听器
			bannerView.setADListener(new AbstractBannerADListener() {
	
				@Override
				public void onNoAD(int arg0) {
					Logger.i(NativeAdManager.TAG, "BannerAD: onNoAD，eCode=" + arg0);
				}
	
				@Override
				public void onADReceiv() {
					Logger.i(NativeAdManager.TAG, "BannerAD: onADReceiv");
				}
			});
			bannerContainer.removeAllViews();
			bannerContainer.addView(bannerView);
			bannerView.loadAD();
		}
	}
    
    /**
     * A banner needs a post, and that post must say it has one. Without a post no banner is
     * created.
     */
    private boolean canShowBanner() {
		return hasPost() && post.hasBanner();
	}
    
    /**
     * Arms the timeout and starts the load together. For example, with requestSeq 3, the message
     * carries 4 and fires after 15 s unless MSG_PAGE_FINISHED removes it. An empty path does
     * nothing: no timeout, and loading is left unchanged.
     */
    private void addImagePath(String path) {
        if (!StringUtils.isEmpty(path)) {
        	handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT, ++requestSeq, 0), LOAD_TIMEOUT_MS);
        	webView.loadUrl(path);
            loading = true;
        }
        
    }
    /**
     * Stops the WebView and clears the loading flag. The load state is left to the caller.
     */
    private void stopLoad() {
        webView.stopLoading();
        loading = false;
    }

    /**
     * Sets up the title bar and registers the interaction, link and refresh listeners.
     * onDestroyView removes the same three, so additions here need a matching removal there.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar.setTitle(title);
        titleBar.setTitleSize(14) ;
        titleBar.setTitleColor(R.color.color_main);
        titleBar.setTitleImageIsShow(true);
        
        Drawable drawableMore = skin.loader.lib.core.manager.ThemeColors.getInstance().getDrawable(R.drawable.ic_more);
        // The more icon and back button are active only with a post, because onMoreClick needs the
        // post's author and id.
        Drawable more = hasPost() ? drawableMore : null ;
        titleBar.setRightImageDrawable(more);
        titleBar.setButtonEnable(transformUiParam.UIBack, hasPost());
        titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMoreClick() ;
			}
		});

        // The topic title box starts hidden. toggleTitleBar shows it once the page has scrolled
        // past 400.
        titleBar.titleBox.setVisibility(View.GONE);

        // Passing false skips the once-a-day check, so this call only hides the share tip.
        showToolTipIfNeeded(false);
        Logger.d(TAG, "time waste onViewCreated: " + System.currentTimeMillis());

        InteractionManager.getInstance().addListener(transformListener);
        AppLinkHandler.getInstance().addListener(danmakuListener);
        // 阅读统计
        if (!statsReported && post != null) {
            statsReported = true;
            UmengReporter.setReadType(AnalyticsParams.resolvePostType(post));
            if (!TextUtils.isEmpty(UmengReporter.getReadFrom()) && MainFragment.getInstance() != null) {
				MainFragment.getInstance().reportReadStat(UmengReporter.getReadFrom()) ;
			}
        }
        
        UserManager.getInstance().addRefreshListener(reloadListener) ;

        // 设置夜间模式
        if (SettingManager.getInstance().isNightMode()) {
            webView.loadUrl(JS_NIGHT_MODE);
		}
        
        // Pure web pages without a post have no comment input. OnFuncClose and isInputBarHidden
        // below also follow hasPost.
        if (!hasPost()) {
        	hideInputPanel() ;
		}
    }
    
    /**
     * Opens the topic page only when the post has a topic attached. The id comes from that topic.
     */
    @Override
    protected void onTitleClick() {
        if (viewCreated && hasTopicAttach()) {
        	AppNavigator.showTopicPage(post.topicAttach.id, null);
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

    /**
     * Reads the launch arguments. The URL is changed here once, so every later load uses the
     * changed value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showOperateBar = getArguments().getBoolean(KEY_SHOW_OPERATE_BAR);
        h5Type = getArguments().getInt(KEY_H5_TYPE);
        String url = getArguments().getString(KEY_ONLINE_URL);
        onlineUrl = TextUtils.isEmpty(url) ? url : url + ( post != null ? ("&isnight=" + SettingManager.getInstance().getNightModeFlag()) : "");
        shareImageUrl = getArguments().getString(KEY_SHARE_IMG_URL);
        hotwordId = getArguments().getString(KEY_HOTWORD_ID);
        hotwordType = getArguments().getString(KEY_HOTWORD_TYPE);
    }

    /**
     * Builds the whole content view. The WebView is created in code and added to webviewBox, and
     * the rest comes from the layout.
     */
    @Override
    public View createInnerContentView(ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_web_webview, null);
        webContentView = (ViewGroup) view;

        // 弹幕组件
        danmakuLayout = (DanmakuLayout) view.findViewById(R.id.danmakuView);
        danmakuManager = new DanmakuHelper(danmakuLayout);
        // 置顶话题
        stickyTopView = (TransformItemStickyItemView) view.findViewById(R.id.item_sticky_top_view);
        // The read source is recorded only when the sticky item has data. The dispatch happens
        // either way and receives the item's data as it is.
        stickyTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(viewCreated){
	                if (stickyTopView != null && stickyTopView.getData() != null) {
	                	UmengReporter.setReadFrom(readFrom);
	                }
	                TransformDispatcher.dispatchItem(FSMain.getInstance(), stickyTopView, stickyTopView.getData(), homeUiType);
				}
			}
		});

        // 屏蔽分享提醒
        View toolTipBox = view.findViewById(R.id.toolTipBox);
        // Any touch on the tip box hides the tip. Returning false lets the touch go on to the
        // views below.
        toolTipBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showToolTipIfNeeded(false);
                return false;
            }
        });
        View toolTipLayout = view.findViewById(R.id.toolTipLayout);
        TextView msgView = (TextView) toolTipLayout.findViewById(R.id.msg);
        msgView.setText(Html.fromHtml(buildShareTipHtml()));

        TextView summit = (TextView) toolTipLayout.findViewById(R.id.positive);
        TextView cancel = (TextView) toolTipLayout.findViewById(R.id.negative);
        // The positive tip button hides the tip and opens the share dialog for the current post.
        summit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (viewCreated) {
            		showToolTipIfNeeded(false);
                    if (activity != null) {
                        ShareHelper.getInstance().showShareDialog(activity, post);
                    }
				}
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (viewCreated) {
            		showToolTipIfNeeded(false);
				}
            }
        });

        webViewBox = (ViewGroup) view.findViewById(R.id.webviewBox);
        // Built on the application context rather than the activity. onDestroyView detaches and
        // destroys it.
        webView = new HybridWebView(getHostContext().getApplicationContext());
        Log.d(TAG, "onCreateView -> getSettings().setXXXX");
        // 不支持缩放
        webView.getSettings().setSupportZoom(false);
        // 隐藏缩放控件
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(false);
        // 自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 编码格式
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持JS运行
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持本地存储
        int cacheMode = checkNetwork() ? WebSettings.LOAD_NORMAL : WebSettings.LOAD_CACHE_ELSE_NETWORK;
        webView.getSettings().setCacheMode(cacheMode);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String databasePath = context.getDir("webview_articles_database", 0).getPath();
        Logger.i(TAG, "webview database cache: " + databasePath);
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setAppCacheMaxSize(52428800L); // 50M
        String cachePath = context.getDir("webview_articles_cache", 0).getPath();
        Logger.i(TAG, "webview cache: " + cachePath);
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        // 适配http和https混合内容
        if (DeviceUtils.needsMixedContent()) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Clients are reused when present. onDestroyView nulls them, so a recreated view gets new
        // ones.
        if (webChromeClient == null) {
            webChromeClient = new ProgressWebChromeClient(getActivity());
        }
        webChromeClient.setOnUrlChangedListener(urlListener);
        webView.setWebChromeClient(webChromeClient);
        if (webViewClient == null) {
            webViewClient = new InnerWebViewClient(getActivity());
        }

        webView.setWebViewClient(webViewClient);
        // Touching the page hides the share tip. Returning false keeps the WebView's own scrolling
        // and clicks working.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showToolTipIfNeeded(false);
                return false;
            }
        });
        // 页面加载完成再设置自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView.setOnScrollChangedCallback(new HybridWebView.OnScrollChangedCallback() {

            @Override
            public void onScrolled(int l, int t) {
                if (viewCreated == false) {
                    return;
                }

                // HybridWebView reports t as the change since the last callback, so the sum is the
                // scroll position. Past 400 the title box shows, otherwise it hides.
                mDistanceY += t;
                Log.d("mDistanceY=", "" + mDistanceY);

                if (mDistanceY > 400) {
                    toggleTitleBar(true);

                } else {
                    toggleTitleBar(false);
                }

            }
        });

        webViewBox.addView(webView);

        bannerContainer = (ViewGroup) view.findViewById(R.id.bannerContainer);

        // Every item is disabled, then only danmaku, comment, share and like are enabled, with
        // their text titles hidden.
        operateBar = new OperateItemBar(context);
        operateBar.iconsize(2).enableAll(false);
        operateBar.enableCommentRequest(true);
        operateBar.enableDanmaku(true).enableDanmakuTitle(false, View.GONE);
        operateBar.enableComment(true).enableCommentTitle(false, View.GONE);
        operateBar.enableShare(true).enableShareTitle(false, View.GONE);
        operateBar.enableLike(true).enableLikeTitle(false, View.GONE);
        operateBar.setOnOperateBarItemClickListener(operateBarListener);
        operateItemBar.addView(operateBar);
        // The bar is shown only when the launch argument asked for it. It is built either way, so
        // counts and state stay updated.
        operateItemBar.setVisibility(showOperateBar ? View.VISIBLE : View.GONE);

        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        // Retry repeats the whole first load: page, post detail, danmaku and banner.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

            @Override
            public void onRetry() {
            	showLoading() ;
                loadData2();
            }
        });

        // After 600 ms the success view is shown whatever the load state is, so the page becomes
        // visible before onPageFinished if it is slow. The check guards against a view destroyed
        // in the meantime.
        loadStatusContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (viewCreated && loadStatusContainer != null) {
            		showSuccess() ;
            	}
            }
        }, 600);

        return view;
    }
    
    /**
     * Danmaku playback follows the fragment's resume and pause. With neither a URL nor a hotword
     * id there is nothing to show, so the fragment leaves through its back handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        danmakuManager.resume();
        
        if (TextUtils.isEmpty(onlineUrl) && TextUtils.isEmpty(hotwordId)) {
        	 onBackPressedHandle();
		}
    }
    @Override
    public void onPause() {
        super.onPause();
        danmakuManager.pause();
    }

    /**
     * Builds the tip text as HTML font runs: gray prompt text with the number 50 in orange, for
     * Html.fromHtml.
     */
    private String buildShareTipHtml() {
        String grayColor = "#909090";
        String orangeColor = "#ff9673";
        return String.format("<font color=\"%1$s\">喜欢吗? 分享给朋友吧<br></font>", grayColor)
                + String.format("<font color=\"%1$s\">分享额外获得</font>", grayColor)
                + String.format("<font color=\"%1$s\">50</font>", orangeColor)
                + String.format("<font color=\"%1$s\">经验</font>", grayColor);
    }

    /**
     * With openedMore set, the tip is limited to once per day. If the stored time and now give the
     * same yyyy-MM-dd string, it returns at once. Otherwise now is stored. Every path that reaches
     * the end hides the tip layout.
     */
    private void showToolTipIfNeeded(boolean openedMore) {
        if (openedMore) {
            long startTime = AppConfigManager.getInstance().getLastShareTipTime();
            long now = System.currentTimeMillis();
            String todayTime = DateUtils.format(startTime, "yyyy-MM-dd");
            String currentTime = DateUtils.format(now, "yyyy-MM-dd");
            if (currentTime.equalsIgnoreCase(todayTime)) {
                // 已经提示
                return;
            }
            AppConfigManager.getInstance().setLastShareTipTime(now);
        }

        // webContentView is null before createInnerContentView and after onDestroyView. In those
        // cases the method does nothing.
        if (webContentView != null) {
            View toolTipLayout = webContentView.findViewById(R.id.toolTipLayout);
            toolTipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Without a WebView the fragment cannot go back inside the page, so the activity's back is
     * used. Back and title clicks share onBackPressedHandle.
     */
    @Override
    public void onClick(View view) {
        if (webView == null) {
            getActivity().onBackPressed();
            return;
        }

        switch (view.getId()) {
        case R.id.back:
            onBackPressedHandle();
            break;
        case R.id.title:
            onBackPressedHandle();
            break;
        default:
        	break ;
        }
    }
    
    /**
     * A double tap on the title also jumps the page back to its top.
     */
    @Override
    protected void onTitleDoubleClick() {
    	super.onTitleDoubleClick() ;
    	
    	if (webView != null) {
			webView.scrollTo(0, 0) ;
		}
    }

    /**
     * Moves through the WebView's own history only when there is an entry to move to. Otherwise it
     * does nothing.
     */
    private void goBackWeb() {
        if (webView.canGoBack()) {
            Logger.d(TAG, "backward()");
            webView.goBack();
        }
    }

    private void goForwardWeb() {
        if (webView.canGoForward()) {
            Logger.d(TAG, "forward()");
            webView.goForward();
        }
    }

    /**
     * Both helpers go through handler, so the reload or stop runs after any messages already
     * queued.
     */
    private void sendReloadMessage() {
    	Message msg = handler.obtainMessage(MSG_RELOAD);
    	handler.sendMessage(msg);
    }
    
    private void sendStopMessage() {
    	Message msg = handler.obtainMessage(MSG_STOP);
    	handler.sendMessage(msg);
    }

    private void clearState() {
    	// do nothing
    }

    /**
     * STATE_ERROR and STATE_LOADING change nothing here. Success shows the content.
     */
    private void updateViewState() {
        switch (loadState) {
        case STATE_SUCCESS:
        	showSuccess() ;
        	Logger.d(TAG, "time waste checkViewState: " + System.currentTimeMillis());
            break;
        case STATE_NETWORK_ERROR:
            // The error replaces the page only before the first successful load. Later failures
            // leave the old page visible. The text depends on whether a network is present now.
            if (firstLoad) {
                showErrorMessage(checkNetwork() ? "加载出错" : getString(R.string.network_error));
            }
            break;
        case STATE_ERROR:
            break;
        }
    }

    /**
     * 移除webView的各种监听器和列表,但是要保证没有正在加载.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        // Teardown order matters. Listeners and queued messages go first, so no callback reaches a
        // view that is being released. Then the WebView and the other views are released.
        super.onDestroyView();
        
        UserManager.getInstance().removeRefreshListener(reloadListener);

        InteractionManager.getInstance().removeListener(transformListener);
        AppLinkHandler.getInstance().removeListener(danmakuListener);

        // Pending timeouts and load messages are dropped. The handler itself is kept for the
        // next view.
        if (handler != null) {
            // All queued messages and callbacks are dropped, so a timeout or load message cannot
            // arrive after the views are gone. The handler itself stays for the next view.
            handler.removeMessages(MSG_TIMEOUT);
            handler.removeCallbacksAndMessages(null);
        }

        statsReported = false;

        if (isNotNull(webViewBox)) {
            webViewBox.removeAllViews();
            webViewBox = null;
        }

        if (isNotNull(webContentView)) {
            View summit = webContentView.findViewById(R.id.positive);
            if (isNotNull(summit)) {
                summit.setOnClickListener(null);
            }
            View cancel = webContentView.findViewById(R.id.negative);
            if (isNotNull(cancel)) {
                cancel.setOnClickListener(null);
            }

            webContentView.removeAllViews();
            webContentView = null;
        }

        // The WebView is removed from its parent before it is destroyed. Every cleanup call is
        // inside one catch, so a failure there still reaches the null assignment below.
        if (webView != null) {
        	ViewParent p = webView.getParent() ;
        	if (p != null) {
        		((ViewGroup)p).removeView(webView) ;
			}
        	
            try {
                webView.stopLoading();
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.setTag(null);
                webView.removeAllViews();
                webView.clearView();
                webView.freeMemory();
                webView.clearCache(true /*includeDiskFiles*/);
                webView.clearHistory();
                webView.destroy();
                Log.d(TAG, "onDestroyView: mWebView.destroyed");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            webView = null;
        }

        // The URL listener is cleared before release, so the client stops calling back into this
        // fragment.
        if (webChromeClient != null) {
            webChromeClient.setOnUrlChangedListener(null);
            webChromeClient.release();
            webChromeClient = null;
        }

        if (webViewClient != null) {
            webViewClient.release();
            webViewClient = null;
        }
        
        if (isNotNull(bannerContainer)) {
        	bannerContainer.removeAllViews() ;
        	bannerContainer = null ;
        }
        
        if (loadStatusContainer != null) {
            loadStatusContainer.onRelease() ;
            loadStatusContainer = null ;
        }
        
        if (touchOverlay != null) {
            touchOverlay.setOnTouchListener(null);
            touchOverlay = null;
        }

        if (isNotNull(operateBar)) {
            operateBar.setOnOperateBarItemClickListener(null);
            operateBar = null;
        }

        if (stickyTopView != null) {
        	stickyTopView.setOnItemViewClickListener(null);
        	stickyTopView.setOnClickListener(null);
        	stickyTopView = null;
        }

        if (operateItemBar != null) {
        	operateItemBar = null;
        }
        
        if (danmakuManager != null) {
        	danmakuManager.release();
        	danmakuManager = null;
        }
        if (danmakuLayout != null) {
			recycleView(danmakuLayout);
        	danmakuLayout = null;
        }

        // Resetting this lets danmaku open automatically again when the view is recreated.
        danmakuClosedByUser = false;

    }

    /**
     * The post comes from the base fragment. Many paths here act only when it exists.
     */
    private boolean hasPost() {
		return post != null ;
	}

	@Override
	public void OnFuncPop(int opFuncBarPosition) {
		super.OnFuncPop(opFuncBarPosition) ;
	}
	
	/**
	 * Without a post there is no input panel to close, so the base class is skipped.
	 */
	@Override
	public void OnFuncClose() {
		if (hasPost()) {
			super.OnFuncClose() ;
        }
	}
	
	/**
	 * Without a post the input bar always counts as shown.
	 */
	@Override
	public boolean isInputBarHidden() {
		return hasPost() ? super.isInputBarHidden() : false ;
	}
	
    /**
     * Loads the danmaku comments for the post. The callback checks the view again, because the
     * comments can arrive after onDestroyView.
     */
    private void setupDanmaku() {
    	if (viewCreated && danmakuManager != null && post != null) {
            danmakuManager.loadComments(TAG, post, new CommentsListener() {
                @Override
                public void onComments(Comments comments) {
                	if (viewCreated && danmakuManager != null) {
                		danmakuManager.setComments(TAG, comments);
					}
                }
            });
        }
    }
    
    /**
     * On success the post is replaced by its wrapped form and the native views are refreshed.
     * Errors are ignored, so the views keep the post they were opened with.
     */
    private void fetchPostDetail() {
    	if (post != null) {
    		DailyApi.getPostDetail(UserManager.getInstance().getToken(), post.id, new ApiCallback<PostResult>() {

       		 @Override
                public void onSuccess(PostResult data) {
       			 if (data != null && data.post != null) {
       				 post = TransformBuilder.wrapPost(data.post, TransformBuilder.MODE_WRAP).post;
       				 refreshPostViews();
       			 }
                }

                @Override
                public void onError(VolleyError error) {
     
                }

            });
		}
    }
    
    /**
     * After new post data the operate bar counts, title, topic image and sticky item are redrawn.
     * The title box is then hidden until the next scroll past 400.
     */
    private void refreshPostViews() {
        // 刷新按钮布局
        refreshOperateBar();
        // 刷新标题布局
        updateTitleFromTopic();
        updateStickyTopView();
        toggleTitleBar(false);
    }

    private void updateStickyTopView() {
    	if (viewCreated && hasTopicAttach()) {
            Transform transform = TransformFactory.createTopicTransform(post.topicAttach);
            stickyTopView.setData(transform);
        }
    }

    private void updateTitleFromTopic() {
    	if (viewCreated && hasTopicAttach()) {
            title = post.topicAttach.name;
            titleBar.setTitle(title);
            // 话题图
            loadImage(post.topicAttach.cover, titleBar.titleImg, 0, 0, null);
        }
    }
    
    private float mDistanceY = 0;
    /**
     * Changes nothing without a view or an attached topic. Each animation plays only when the
     * visibility really changes, so repeated scroll callbacks with the same result do nothing.
     */
    private void toggleTitleBar(boolean show) {
    	if (!viewCreated) {
    		return ;
		}
    	if (!hasTopicAttach()) {
			return ;
		}
    	
        if (show) {
            if (titleBar.titleBox.getVisibility() != View.VISIBLE) {
                titleBar.titleBox.setVisibility(View.VISIBLE);
                titleBar.titleBox.startAnimation(AnimationUtils.loadAnimation(getHostContext(), R.anim.bottom_on));
            }
        } else {
            if (titleBar.titleBox.getVisibility() == View.VISIBLE) {
                titleBar.titleBox.startAnimation(AnimationUtils.loadAnimation(getHostContext(), R.anim.translate_down));
                titleBar.titleBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when both the post and its topic exist. The title, sticky view and title box all
     * depend on it.
     */
    private boolean hasTopicAttach() {
        return post != null && post.topicAttach != null;
    }

    // 刷新按钮布局
    private void refreshOperateBar() {
    	// danmakuManager must be non-null whenever operateBar is. Both are created in
    	// createInnerContentView.
    	if (viewCreated && post != null && operateBar != null) {
            operateBar.setLike(post.isLiked());
            operateBar.setDanmaku(danmakuManager.isEnabled());
            operateBar.setCommentBadge(post.commentCnt);
            operateBar.setLikeCount(post.likeCnt);
        }
    }

    /**
     * The result is used only while the loading dialog is still showing. A deletion that succeeds
     * after the dialog was dismissed does not navigate.
     */
    private void deletePost(final Post post) {
        final Dialog dialog = DialogUtils.createLoadingDialog(activity, "", false, true);
        dialog.show();
        
        InteractionManager.getInstance().deletePost(post, new InteractionManager.ActionCallback() {
			@Override
			public void onResult(boolean success) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss() ;
					if (success) {
						AppNavigator.postMainTaskDelayed();
					}
				}
			}
		});
    }

    /**
     * Returns the position of "?fr" if present, else of "&fr", or -1 when neither is found. For
     * example, "a?x=1&fr=b" gives 5. onlineUrl must not be null.
     */
    private int findFrIndex() {
        return onlineUrl.contains("?fr") ? onlineUrl.indexOf("?fr") : onlineUrl.indexOf("&fr");
    }

    /**
     * 处理应用协议链接
     */
    private void handleAppScheme(String url) {

        // App links need the network, so offline the user only sees a toast.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.show(R.string.network_error);
            return;
        }

        if (activity != null) {
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("openpostdetail")) {
                    UmengReporter.setReadFrom("详情页-相关推荐");
                }
            }

            // Links that open a post detail record the read source before dispatch. Every app link
            // gets the same camera configuration before AppLinkHandler handles it.
            Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder() ;
            builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment) ;
            Configuration config = builder.build() ;
            AppLinkHandler.getInstance().handleCallApp(activity, url, post, config);
        }
    }
    
    /**
     * After a comment is posted, the page is scrolled to its end after 800 ms, which gives the
     * page time to show the new comment.
     */
    @Override
    protected void onCommentCommitted() {
    	super.onCommentCommitted() ;
    	MainThreadHandler mainThreadHandler = new MainThreadHandler(Looper.getMainLooper());
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewCreated && webView != null) {
                    // Integer.MAX_VALUE is passed as y to reach the bottom of the page.
                    webView.scrollTo(0, Integer.MAX_VALUE);
                }
            }
        }, 800);
    }

    /**
     * Receives page-side events from AppLinkHandler. onLink opens danmaku, and the comment
     * callbacks forward to the base fragment's item listener.
     */
    private AppLinkHandler.EmptyLinkListener danmakuListener = new AppLinkHandler.EmptyLinkListener() {
        @Override
        public void onLink(String url) {
            if (viewCreated && danmakuManager != null) {
                // Automatic opening is blocked by the setting or by an earlier manual close. A
                // manual close always wins over the page's request.
                if (!SettingManager.getInstance().isAutoDanmaku()) {
                    Logger.d(TAG, "onDispatchTriggerDanmu: 弹幕自动打开被设置项目【关闭】");
                    return;
                }

                if (danmakuClosedByUser) {
                    Logger.d(TAG, "onDispatchTriggerDanmu: 弹幕被主动关闭, WEB请求弹幕打开被阻止.");
                    return;
                }

                danmakuManager.open(new DanmakuListener() {
                    @Override
                    public void onUpdate() {
                        refreshOperateBar();
                    }
                });
            }
        }

        @Override
        public void onCommentClick(View view, Comment comment, long pid) {
            if (viewCreated && comment != null) {
                itemClickListener.onCommentClick(view, comment, pid);
            }
        }

        @Override
        public void onCommentAction(View view, Comment comment, long pid) {
            if (viewCreated && comment != null) {
                itemClickListener.onCommentAction(view, comment, pid);
            }
        }
    };

    /**
     * Handlers for the operate bar items. Each one does nothing once the view is gone.
     */
    private OperateItemBar.OperateBarItemClickAdapter operateBarListener = new OperateItemBar.OperateBarItemClickAdapter() {
    	@Override
		public void onCommentHintClick() {
			if(viewCreated){
	    		Logger.d(TAG, "onCommentRequestClick");
	            MainFragment mainFragment = MainFragment.getInstance();
	            if (mainFragment != null) {
	                // A logged-in user with a post gets the comment input, and the danmaku helper
	                // is registered first so new comments reach it. Otherwise the login page
	                // opens.
	                if (mainFragment.isUserLogin()) {
						if (post != null) {
							DanmakuManager.getInstance().register(danmakuManager) ;
							notifyOnCommentRequestClick() ;
						}
	                } else {
	                    mainFragment.openLogin(FSMain.getInstance());
	                }
	            }
	        }
		}

        @Override
        public void onCommentClick() {
        	if(viewCreated){
	            Logger.d(TAG, "onCommentClick");
	            if (post != null) {
	            	AppNavigator.showCommentPage(post);
				}
	        }
		}

        @Override
        public void onShareClick() {
        	if(viewCreated){
	            Logger.d(TAG, "onShareClick");
	            if (activity != null) {
	                ShareHelper.getInstance().showShareDialog(activity, post);
	            }
        	}
		}

        @Override
        public void onLikeClick() {
        	if(viewCreated){
	            WebViewFragment.this.onLikeClick();
			}
        }

        @Override
        public void onDanmaClick() {
        	if(viewCreated){
	            WebViewFragment.this.onDanmakuClick();
			}
        }

    };

    /**
     * Events from InteractionManager concern any post. Only those whose id matches this post are
     * applied. Counts are changed locally and then sent into the page.
     */
    private InteractionManager.InteractionListenerAdapter transformListener = new InteractionManager.InteractionListenerAdapter() {
        @Override
        public void onLikeChanged(TransformItemView view, long id, boolean byActionButton) {
            if (viewCreated && post != null && id == post.id) {
                post.liked = 1;
                ++post.likeCnt;
                refreshOperateBar();
                // The page receives "liked,count". For example, liked 0 with count 9 becomes 1 and
                // 10 and sends javascript:changeLikeStatus(1,10).
                sendLikeStatus(formatPair(post.liked, post.likeCnt));
                // The share tip is considered only for likes made with the action button, and at
                // most once a day.
                if (byActionButton) {
                	 showToolTipIfNeeded(true);
				}
            }
        }

        @Override
        public void onPraiseChanged(TransformItemView view, long id, boolean byActionButton) {
            if (viewCreated && post != null && id == post.id) {
                post.liked = 0;
                --post.likeCnt;
                refreshOperateBar();
                sendLikeStatus(formatPair(post.liked, post.likeCnt));
            }
        }

        // The page reloads its comment list rather than inserting the new comment, so it matches
        // the server.
        @Override
        public void onCommentAdded(long id, long commentId) {
            if (viewCreated && post != null && id == post.id) {
                ++post.commentCnt;
                refreshOperateBar();
                reloadComments();
                notifyCommitCommentCallback(true) ;
            }
        }

        @Override
        public void onCommentDeleted(long id, long commentId) {
            if (viewCreated && post != null && id == post.id) {
            	--post.commentCnt;
                refreshOperateBar();
                // The page removes the comment by id, given as a plain decimal string.
                deleteComment(toStr(commentId));
                notifyCommitCommentCallback(true) ;
            }
        }

        @Override
        public void onCommentLikeChanged(View view, long id, long commentId, boolean liked) {
            if (viewCreated && post != null && id == post.id) {
                // Sends "commentId,1" for a comment like and "commentId,0" below for the reverse.
                sendUpStatus(formatPair(commentId, 1));
            }
        }

        @Override
        public void onCommentPraiseChanged(View view, long id, long commentId, boolean liked) {
            if (viewCreated && post != null && id == post.id) {
                sendUpStatus(formatPair(commentId, 0));
            }
        }

		// A "tag" event marks the post and its topic as followed. Removal below clears both. Other
		// actions are ignored.
		@Override
		public void onStringEvent(String action, long event) {
			if (viewCreated) {
				if ("tag".equalsIgnoreCase(action) && post != null) {
					post.tagFollow = 1 ;
					if (post.topicAttach != null) {
						post.topicAttach.following = 1 ;
					}
				}
			}
		}

		@Override
		public void onStringRemoved(String action, long event) {
			if (viewCreated) {
				if ("tag".equalsIgnoreCase(action) && post != null) {
					post.tagFollow = 0 ;
					if (post.topicAttach != null) {
						post.topicAttach.following = 0 ;
					}
				}
			}
		}
    };
    
    /**
     * After a user refresh the page URL is loaded again, which arms a new timeout.
     */
    private UserManager.RefreshListener reloadListener = new UserManager.RefreshListener() {
		@Override
		public void onRefresh() {
			if (!TextUtils.isEmpty(onlineUrl)) {
				addImagePath(onlineUrl);
			}
		}
	};

    /**
     * Toggles danmaku and updates the bar when the helper reports back. Once a manual close sets
     * danmakuClosedByUser, opening again does not clear it; only onDestroyView does.
     */
    private void onDanmakuClick() {
        Logger.d(TAG, "doDanmakuClick");

        if (post != null && danmakuManager != null) {
            danmakuManager.toggleDanmaku(new DanmakuListener() {
                @Override
                public void onUpdate() {
                	if (viewCreated && danmakuManager != null) {
                		refreshOperateBar();

                        boolean opened = danmakuManager.isEnabled();
                        if (!opened) {
                            danmakuClosedByUser = true;
                        }
                        String info = opened ? "弹幕被主动【打开】." : "弹幕被主动【关闭】";
                        Logger.d(TAG, "click doDanmakuClick: " + info + ", clickToClose = " + danmakuClosedByUser);
					}
                }
            });
        }
    }
    
    /**
     * Liking goes through InteractionManager, whose listener callback then updates the counts and
     * the page.
     */
    private void onLikeClick() {
        Logger.d(TAG, "doLikeClick");
        if (post != null) {
        	InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), null, post) ;
        }
    }
    
    /**
     * Does nothing without a post. The menu entries are reached by index: 0 share, 1 report, 2
     * delete, 3 post management.
     */
    private void onMoreClick() {
        Logger.d(TAG, "doMoreClick");
        if (post != null) { 
	        DialogUtils.OperateListener l = new DialogUtils.OperateListener() {
	
				@Override
				public void onOperate(int index, String title) {
					Logger.d(TAG, "operate onItemClick position = " + index + ", title = " + title);
					switch (index) {
					case 0: //分享
						if (activity != null && post != null) {
			                ShareHelper.getInstance().showShareDialog(activity, post);
			             }
						break ;
					case 1: //举报
						// Reporting needs a login. Without one, the login page opens and the
						// report is not started.
						if (!isUserLogin()) {
							openLogin(FSMain.getInstance());
							return ;
						}
						if (post != null) {
							AppNavigator.showReport(post.id);
						}
						break ;
					case 2: //删除
						if (viewCreated && activity != null) {
							DialogUtils.showSimpleAlertDialog(activity, 2, getString(R.string.s_msg_delete_post), true,new DialogUtils.DialogButtonListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									if (post != null) {
				                        deletePost(post);
				                    }
								}
								@Override
								public void onNeutralClick(Dialog dialog) {}
								@Override
								public void onNegativeClick(Dialog dialog) {}
							});
						}
						break ;
	                case 3:
	                    if (post != null) {
	                        AppNavigator.showPostMaster(post);
	                    }
	                    break;
					default:
						break;
					}
				}
			};
	        // Picks the menu by role: admin and author, admin only, author only, or anyone else.
	        // The admin check comes first, so an admin who wrote the post gets the combined menu.
	        User user = UserManager.getInstance().getUser();
	        if (user != null && user.isAdmin() && UserManager.getInstance().isCurrentUser(post.authorId)) {
	        	DialogUtils.showMasterMeDialog(activity, l) ;
			} else if (user != null && user.isAdmin()) {
				DialogUtils.showMasterDialog(activity, l) ;
			} else if (UserManager.getInstance().isCurrentUser(post.authorId)) {
				DialogUtils.showDeleteDialog(FSMain.getInstance(), l) ;
			} else {
				DialogUtils.showReportDialog(activity, l) ;
			}
        }
    }
    
    /**
     * Each call overwrites the fields of the one shared displayConfig before display, so the
     * config always holds the latest request. A null ImageView skips the call.
     */
    public void loadImage(String url, ImageView imageView, int w, int h, in.srain.cube.image.ImageLoader callback) {
        if (imageView != null) {
            displayConfig.tag = getClass().getName();
            displayConfig.url = url;
            displayConfig.imageView = imageView;
            displayConfig.width = w;
            displayConfig.height = h;
            displayConfig.imageLoader = callback ;
			displayConfig.options = displayOptions ;
			displayConfig.loadingResId = R.drawable.ic_loading_post ;
            ImageLoader2.display(getHostContext(), displayConfig);
        }
    }

    /**
     * Joins two values as the argument list of a JavaScript call. For example, formatPair(123L, 1)
     * gives "123,1".
     */
    private String formatPair(int a, int b) {
        return a + "," + b;
    }

    private String formatPair(long a, int b) {
        return a + "," + b;
    }

    private String toStr(long a) {
        return "" + a;
    }

    /**
     * Puts the values into the call template and runs it through loadUrl as a javascript: URL.
     * Once the WebView is gone, nothing is sent.
     */
    private void sendLikeStatus(String vals) {
        if (webView != null) {
            final String varKey = "{jslikedparams}";
            final String jsTemp = "javascript:changeLikeStatus({jslikedparams})";
            webView.loadUrl(jsTemp.replace(varKey, vals));
        }
    }

    private void sendUpStatus(String vals) {
        if (webView != null) {
            final String varKey = "{jsupcommentparams}";
            final String jsTemp = "javascript:changeUpStatus({jsupcommentparams})";
            webView.loadUrl(jsTemp.replace(varKey, vals));
        }
    }

    private void deleteComment(String vals) {
        if (webView != null) {
            final String varKey = "{jscommentdeleteparams}";
            final String jsTemp = "javascript:delCommentById({jscommentdeleteparams})";
            webView.loadUrl(jsTemp.replace(varKey, vals));
        }
    }

    /**
     * Asks the page to run its own loadData function, which refreshes the comment list in the
     * page.
     */
    private void reloadComments() {
        if (webView != null) {
            webView.loadUrl(JS_LOAD_DATA);
        }
    }
    
    private static final String JS_LOAD_DATA = "javascript:loadData()";
    private static final String JS_CHANGE_LIKE = "javascript:changeLikeStatus({jslikedparams})";
    private static final String JS_CHANGE_UP = "javascript:changeUpStatus({jsupcommentparams})";
    private static final String JS_DEL_COMMENT = "javascript:delCommentById({jscommentdeleteparams})";
    private static final String JS_GET_ARTICLE_IMG = "javascript:function getArticleImg(){ window.android.getArticleImg(); }";
    /**
     * Compares by identity with the current WebView, so reports from any other WebView leave
     * pageUrl unchanged.
     */
    private ProgressWebChromeClient.OnUrlChangedListener urlListener = new ProgressWebChromeClient.OnUrlChangedListener() {
        @Override
        public void onUrlChanged(WebView webView, String url) {
            if (WebViewFragment.this.webView != null && webView == WebViewFragment.this.webView) {
                pageUrl = url;
            }

        }
    };
    
	/**
	 * Routes clicked links, turns the page-finished callback into MSG_PAGE_FINISHED, and records
	 * load errors for the fragment's state machine.
	 */
	private class InnerWebViewClient extends ActivityWebViewClient {
		public InnerWebViewClient(Activity activity) {
			super(activity);
		}
		/**
		 * Returning true stops the WebView from loading the URL itself. Once the view is gone,
		 * false is returned and the WebView continues as usual.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (viewCreated == false) {
				return false;
			}
			
			Logger.d(TAG, "shouldOverrideUrlLoading url : " + url);
			// Non-empty URLs that are neither http(s) nor the app scheme are swallowed without
			// loading.
			if (!StringUtils.isEmpty(url) && !url.startsWith("http")&& !url.startsWith("appscheme://app.example?")) {
				Log.d(TAG, TAG + ".shouldOverrideUrlLoading not supported.");
				return true;
			}

			// When UrlDispatcher declines, app-scheme links are handled natively. Other URLs are
			// reloaded through MSG_LOAD_URL, so they get a timeout and the usual load state. When
			// it accepts, false is returned below and the WebView loads the URL too.
			if (!UrlDispatcher.handle(activity, view, url)) {
				if (url.startsWith("appscheme://app.example?")) {
					handleAppScheme(url);
				} else {
					Message mesg = WebViewFragment.this.handler.obtainMessage(MSG_LOAD_URL, url);
					WebViewFragment.this.handler.sendMessage(mesg);
				}
				return true;
			}

			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Logger.d(TAG, "onPageStarted ");
		}

		/**
		 * When onReceivedError has set a non-200 code, no finish message is sent. The load then
		 * ends through MSG_TIMEOUT after 15 s, which sets the network error state.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Logger.d(TAG, "onPageFinished ");

			if (WebViewFragment.this.errorCode == 200) {
				if (viewCreated && WebViewFragment.this.webView != null) {
					// Turns image loading back on for versions that started with it off.
					if (!WebViewFragment.this.webView.getSettings().getLoadsImagesAutomatically()) {
						WebViewFragment.this.webView.getSettings().setLoadsImagesAutomatically(true);
					}
					WebViewFragment.this.handler.sendEmptyMessage(MSG_PAGE_FINISHED);
					// Night mode is sent again for each finished page, because a new page does not
					// keep the earlier script's value.
					if (SettingManager.getInstance().isNightMode()) {
						WebViewFragment.this.webView.loadUrl(JS_NIGHT_MODE);
					}
					Logger.d(TAG, "onPageFinished, do sth after");
				}
			}
		}

		/**
		 * Only the code is kept. It blocks the success message until the next MSG_LOAD_URL or
		 * MSG_RELOAD resets it.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			WebViewFragment.this.errorCode = errorCode;
			String printDescription = "[errorCode = " + errorCode + "]\n" + "[desc = " + description + "]\n"
					+ "[failingUrl = " + failingUrl + "]";
			Logger.e(TAG, "onReceivedError : " + printDescription);
		}

		/**
		 * The load is cancelled on any certificate error. The page is not shown, and the timeout
		 * decides the final state.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.e(TAG, "onReceivedSslError : " + error);
			try {
				handler.cancel();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
		/**
		 * Parses each resource URL only to log its host. URLs that fail to parse are logged as
		 * exceptions and skipped, and the resource still goes to the base client.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			Logger.d(TAG, "InnerWebViewClient onLoadResource, url : " + url);

			URL url_url = null;
			try {
				url_url = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (url_url != null) {
				Log.d(TAG, "InnerWebViewClient URL Host: " + url_url.getHost());
				if (url_url.getHost() != null) {
				}
			}

			super.onLoadResource(view, url);
		}
	}
    
}
