/*
 * Base for the app's content fragments: it reads page, header and title-bar settings from the
 * fragment arguments in onCreate, builds the view through createContentView, then wires and themes
 * the shared title bar and status-bar strip once the view exists. Data loading is driven by the
 * enter transition: onCreateAnimation calls loadData2 when the enter animation ends, or 100 ms
 * later when there is none, but only while viewCreated is true. onDestroyView clears viewCreated
 * and releases the title bar, load-status container and root view, and onDestroy drops the
 * remaining references. Paging helpers keep a page index that starts at 0 and feed showEmpty and
 * updateLoadState.
 */
package com.drarario.daily;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.skin.SkinBaseFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.UrlInterceptor;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.FeedStateListener;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.TitleBar;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import skin.loader.lib.core.manager.ThemeColors;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import ru.noties.scrollable.OnFlingOverListener;

/**
 * BaseFragment<br>
 *
 */
public abstract class BaseFragment extends SkinBaseFragment
		implements UrlInterceptor,
		FeedStateListener,
		OnFlingOverListener,
		ru.noties.scrollable.CanScrollVerticallyDelegate {

	/**
	 * statusbar layout
	 */
	private LinearLayout statusBarLayout;
	/**
	 * 加载状态容器 <br>
	 */
	protected LoadStatusContainer loadStatusContainer;
	/** 标题栏组件 */
	public TitleBar titleBar;
	/** 头部配置属性 */
	protected RootHeaderConfig headerConfig;
	/** 首页UI类型 */
	protected String homeUiType;
	/**关注离开来源*/
	protected String readFrom;
	/**关注页面来源*/
	protected String subscribeFrom;
	/**关注作者来源*/
	protected String subscribeAnchorFrom;
	/** fragment view */
	protected View rootView;
	/** 请求起始默认位置 */
	protected final int defaultStartIndex = 0;
	/** 页面索引 */
	protected int pageIndex = defaultStartIndex;
	/** 每页请求条目数量 */
	protected final int pageSize = 20;
	/** 当前分段是否是最新数据(一般用于列表刷新) */
	protected boolean emptyResult = false;
	/** 当前分段是否是已经有过数据(一般用于列表加载更多,标记是否到底) */
	protected boolean hasMore = true;
	/** 过渡动画时长<br/> 单位 ms */
	protected final int transitionDuration = 800;
	/** 最大加载次数 */
	protected final int maxLoadCount = 10;
	/** 过渡动画参数 */
	protected TransformParam transformParam = new TransformParam();
	/** ui相关转场属性 */
	@NonNull
	protected TransformUIParam transformUiParam = new TransformUIParam();
	/** 标题栏是否开启主题 */
	protected boolean titleBarThemeEnable = false;
	/** 标题栏后退按钮ResID */
	protected int titleBarBackResId = -1;
	/** 标题栏右侧按钮ResID */
	protected int titleBarRightResId = -1;
	/** 标题栏背景ResID */
	protected int titleBarBackgroundResId = -1;
	/** 标题栏字体色ResID */
	protected int titleBarTextColorResId = -1;
	/**标题栏字体是否渐变*/
	protected boolean titleBarTextGradient = false;
	/** 上下文 */
	protected Context context;
	/** Activity */
	protected Activity activity;
	/** ViewCreated */
	protected boolean viewCreated;
	/** LayoutInflater */
	protected LayoutInflater layoutInflater = null;
	/**
	 * 是否使透明状态栏模式
	 */
	public boolean statusBarEnabled = DeviceUtils.isTranslucentStatusSupported();

	/**
	 * Both context and activity end up as the host activity, since getHostContext returns
	 * getActivity, which is set once super.onAttach has run; both stay set until onDestroy clears
	 * them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.debug(getClass().getSimpleName(), "onAttach");
		this.context = getHostContext();
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(getClass().getSimpleName(), "onCreate");
		String transformUiParamStatement = "TransformUIParam: Init by Default.";
		// Every argument is optional: with no Bundle the field defaults stay, and the two
		// transition objects are replaced only when a non-null serialized value is present.
		Bundle arguments = getArguments();
		if (arguments != null) {
			TransformUIParam paramTransformUI = (TransformUIParam) arguments.getSerializable("key_transform_param_ui_object");
			if (paramTransformUI != null) {
				transformUiParamStatement = "TransformUIParam: Init by Config.";
				transformUiParam = paramTransformUI;
			}
			TransformParam paramTransform = (TransformParam) arguments.getSerializable("key_transform_param_object");
			if (paramTransform != null) {
				transformParam = paramTransform;
			}
			headerConfig = (RootHeaderConfig) arguments.getSerializable("param_list_header_config");
			// String arguments fall back to an empty string, so with a Bundle present homeUiType
			// is never null; without any arguments it stays null.
			homeUiType = arguments.getString("param_home_ui_type", "");
			readFrom = arguments.getString("param_home_read_from", "");
			subscribeFrom = arguments.getString("param_home_subscribe_from", "");
			subscribeAnchorFrom = arguments.getString("param_home_subscribe_anchor_from", "");

			titleBarThemeEnable = arguments.getBoolean("param_ui_title_bar_theme_enable", false);
			// Missing resource IDs read as 0 here instead of the field's -1; onViewCreated applies
			// an ID only when it is greater than 0, so both values mean none.
			titleBarBackResId = arguments.getInt("param_ui_title_bar_back_resid", 0);
			titleBarRightResId = arguments.getInt("param_ui_title_bar_right_resid", 0);
			titleBarBackgroundResId = arguments.getInt("param_ui_title_bar_background_resid", 0);
			titleBarTextColorResId = arguments.getInt("param_ui_title_bar_text_color_resid", 0);
			titleBarTextGradient = arguments.getBoolean("param_ui_title_bar_text_gradient", false);
		}

		if (transformParam != null) {
			Logger.debug(getClass().getSimpleName(), getClass().getSimpleName() + ".onCreate: \n" + transformParam.toString());
		}

		Logger.debug(getClass().getSimpleName(), getClass().getSimpleName() + ".onCreate: " + transformUiParamStatement + "\n" + transformUiParam.toString());

		if (headerConfig != null) {
			Logger.debug(getClass().getSimpleName(), getClass().getSimpleName() + ".onCreate: \n" + headerConfig.toString());
		}

		// homeuitype
		Logger.debug(getClass().getSimpleName(), getClass().getSimpleName() + ".onCreate: \nUIType = " + homeUiType);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(getClass().getSimpleName(), "onCreateView( 3 )");
		// The inflater is stored before createContentView runs so a subclass can inflate with
		// layoutInflater; the returned view becomes rootView, which setupStatusBar and
		// onDestroyView rely on.
		layoutInflater = inflater;
		this.rootView = createContentView(container, savedInstanceState);
		return rootView;
	}

	/**
	 * 创建页面内容视图，由子类实现
	 */
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		// The default returns null, which gives the fragment no view, so onViewCreated is not
		// reached; subclasses with a layout override this.
		Logger.debug(getClass().getSimpleName(), "onCreateView( 2 )");
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.debug(getClass().getSimpleName(), "onViewCreated");

		try {
			// If the layout has no title_bar view, titleBar is left null and the first listener
			// call throws; the catch only logs, so the remaining setup below still runs and the
			// null checks skip the hide calls.
			titleBar = (TitleBar) view.findViewById(R.id.title_bar);
			titleBar.setTitleClickListener(new TitleBar.TitleClickListener() {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					BaseFragment.this.onTitleClick();
				}

				@Override
				public void onTitleDoubleClick(View v) {
					super.onTitleDoubleClick(v);
					BaseFragment.this.onTitleDoubleClick();
				}
			});
			// The left title-bar button goes through onBackPressedHandle, so the confirm-back
			// dialog applies to it as well as to other back paths that use that method.
			titleBar.setLeftClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressedHandle();
				}
			});
			// 默认隐藏后退按钮，这个控制权在各个子类
			titleBar.setButtonEnable(transformUiParam.UIBack, false);
			titleBar.setTitleImageIsShow(false);
		} catch (Exception e) {
			Logger.debug(getClass().getSimpleName(), "TitleBar is NULL");
		}

		super.onViewCreated(view, savedInstanceState);

		// viewCreated gates the deferred loadData2 calls scheduled in onCreateAnimation; it turns
		// false again in onDestroyView.
		viewCreated = true;

		setupStatusBar();

		// UIWithInnerTitlebar and UIWithTitlebar are checked independently through two separate
		// calls, hideTitleBar and hide, so a page can turn off either or both.
		if (!transformUiParam.UIWithInnerTitlebar) {
			//隐藏内联标题栏
			if (titleBar != null) {
				titleBar.hideTitleBar();
			}
		}

		if (!transformUiParam.UIWithTitlebar) {
			//隐藏标题栏
			if (titleBar != null) {
				titleBar.hide();
			}
		}

		// Theme colors and drawables come from ThemeColors by resource ID, each applied only for
		// an ID above 0; the divider line is turned off and topic mode cleared whenever theming is
		// on, whichever IDs were given.
		if (titleBarThemeEnable) {
			//启用标题栏主题
			if (titleBarBackgroundResId > 0) {
				titleBar.backgroundSkin(ThemeColors.getInstance().getColor(titleBarBackgroundResId));
			}
			if (titleBarBackResId > 0) {
				titleBar.setLeftImageDrawable(ThemeColors.getInstance().getDrawable(titleBarBackResId));
			}
			if (titleBarRightResId > 0) {
				titleBar.setRightImageDrawable(ThemeColors.getInstance().getDrawable(titleBarRightResId));
			}
			if (titleBarTextColorResId > 0) {
				titleBar.setTitleSkinColor(ThemeColors.getInstance().getColor(titleBarTextColorResId));
			}

			//关闭底部分割线
			titleBar.bottomLineEnable(false);
			//是否专题titlebar
			titleBar.setTopicTitleBar(false);

		}

	}

	/**
	 * ListView滚动到顶部拉伸HeaderView效果结束后:<br>
	 * 图标替换,背景渐变,顶部文字提示显示<br>
	 * @param colorPercent
	 * @param videoUi
	 */
	protected void updateTitleBar(float colorPercent, boolean videoUi) {
		// The background gradient follows colorPercent on every call, while the title and right
		// button change only when crossing into or out of exactly 1.0, because the visibility
		// check lets each animation run once. For example 0.4, 1.0, 1.0, 0.7 animates the title in
		// on the first 1.0, does nothing on the second and animates it out at 0.7.
		titleBar.setToolBarBackgroundGradient(colorPercent);

		if (colorPercent == 1.0) {
			if (titleBar.leftTitleTextView().getVisibility() != View.VISIBLE) {
				//标题动画
				titleBar.leftTitleTextView().setVisibility(View.VISIBLE);
				titleBar.leftTitleTextView().startAnimation(AnimationUtils.
						loadAnimation(getHostContext(), R.anim.bottom_on));
				// In video mode the right button keeps its current image when the title appears;
				// otherwise it switches to the subscribe drawable with empty text.
				if (!videoUi) {
					//关注按钮动画
					titleBar.setRightButtonRes(
							R.drawable.bg_title_bar_right_subscribe_select,
							"");
					titleBar.rightTextView().startAnimation(AnimationUtils.
							loadAnimation(getHostContext(), R.anim.bottom_on));
				}
			}
		} else {
			if (titleBar.leftTitleTextView().getVisibility() == View.VISIBLE) {
				//标题动画
				titleBar.leftTitleTextView().startAnimation(AnimationUtils.
						loadAnimation(getHostContext(), R.anim.translate_down));
				titleBar.leftTitleTextView().setVisibility(View.GONE);
				// Leaving full color sets the right button to the share icon in both modes.
				titleBar.setRightButtonRes(R.drawable.topic_share_icon, "");
			}
		}
	}

	/**
	 * 设置标题栏透明度
	 * @param alpha
	 */
	protected void setTitleAlpha(float alpha) {
		// Alpha is capped at 0.85 for both the bar and its title text, so a request of 1.0 becomes
		// 0.85 while 0.5 passes through unchanged.
		if (alpha > 0.85) {
			alpha = 0.85f;
		}
		titleBar.setAlpha(alpha);
		ViewHelper.setAlpha(titleBar.titleTextView(), alpha);
	}

	/** 标题单击事件 */
	protected void onTitleClick() {
		Log.d(getClass().getSimpleName(), "onTitleClick");
	}

	/** 标题双击事件 */
	protected void onTitleDoubleClick() {
		Log.d(getClass().getSimpleName(), "onTitleDoubleClick");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.debug(getClass().getSimpleName(), "onActivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.debug(getClass().getSimpleName(), "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug(getClass().getSimpleName(), "onStop");
	}

	@Override
	public void onDestroyView() {
		// Videos registered under this class's simple name are released and viewCreated cleared
		// before views are dropped, so a loadData2 callback still pending from onCreateAnimation
		// finds the flag false and does nothing.
		super.onDestroyView();
		Logger.debug(getClass().getSimpleName(), "onDestroyView");

		// release video
		VideoParser.getInstance().releaseAtLifecycle(getClass().getSimpleName());

		// release ondisplay view
		this.viewCreated = false;
		if (isNotNull(this.loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}

		// Listeners are set to null before release so the title bar keeps no references to this
		// fragment's anonymous click handlers.
		if (isNotNull(this.titleBar)) {
			titleBar.setLeftClickListener(null);
			titleBar.setRightClickListener(null);
			titleBar.setTitleClickListener(null);
			titleBar.setRightImageViewClickListener(null);
			titleBar.release();
			titleBar = null;
		}

		if (isNotNull(this.rootView)) {
			// Only a ViewGroup root has children to detach; rootView is dropped either way and
			// rebuilt by the next onCreateView.
			if (rootView instanceof ViewGroup) {
				((ViewGroup) rootView).removeAllViews();
			}
			this.rootView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug(getClass().getSimpleName(), "onDestroy");

		// After this, getTransformValue returns 0 and methods that read transformUiParam, such as
		// isConfirmBack, isInnerPage and showConfirmBackDialog, would throw, so they must not run
		// after onDestroy.
		if (isNotNull(this.transformParam)) {
			this.transformParam = null;
		}

		if (isNotNull(this.headerConfig)) {
			this.headerConfig = null;
		}

		if (isNotNull(this.transformUiParam)) {
			this.transformUiParam = null;
		}

		if (isNotNull(this.layoutInflater)) {
			this.layoutInflater = null;
		}

		if (isNotNull(context)) {
			this.context = null;
		}
		if (isNotNull(activity)) {
			this.activity = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(getClass().getSimpleName(), "onResume");
		// Analytics page timing uses the context captured in onAttach, which the fragment
		// lifecycle runs before onResume.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(getClass().getSimpleName(), "onPause");
		MobclickAgent.onPause(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.debug(getClass().getSimpleName(), "onDetach");
	}

	/**
	 * 正在Loading<br>
	 * 只是当前显示的页面和加载状态才回调
	 */
	protected void showLoading() {
		// The show helpers do nothing when no loadStatusContainer is set, including after
		// onDestroyView has nulled it.
		if (loadStatusContainer != null) {
			loadStatusContainer.onLoadding();
		}
	}

	/**
	 * Content显示<br>
	 * 只是当前显示的页面和加载状态才回调
	 */
	protected void showSuccess() {
		if (loadStatusContainer != null) {
			loadStatusContainer.onSuccess();
		}
	}

	/**
	 * 错误提示显示<br>
	 * 只是当前显示的页面和加载状态才回调，显示默认提示内容
	 */
	protected void showError() {
		if (loadStatusContainer != null) {
			loadStatusContainer.onError();
		}
	}

	/**
	 * 错误提示显示<br>
	 * 只是当前显示的页面和加载状态才回调，显示自定义提示内容
	 * @param content
	 */
	protected void showErrorMessage(String content) {
		if (loadStatusContainer != null) {
			loadStatusContainer.onError(content);
		}
	}

	/**
	 * 为空提示显示<br>
	 * 只是当前显示的页面和加载状态才回调，显示自定义提示内容
	 * @param content
	 */
	protected void showEmpty(String content) {
		// The empty state shows only when getPageIndex is 1, that is after one increasePageIndex
		// from the reset value 0; null or empty content falls back to the default empty-tip
		// string.
		if (loadStatusContainer != null && getPageIndex() == 1) {
			String tipLabel = TextUtils.isEmpty(content) ? getString(R.string.s_status_tip_empty) : content;
			loadStatusContainer.onEmpty(tipLabel);
		}
	}

	/**
	 * 加载数据(加载逻辑最后一步，用于加载首屏或者列表数据)
	 */
	protected abstract void loadData2();

	/**
	 * Optional hook a page may override to load its data itself.
	 */
	protected void loadData() {
	}

	@Override
	public boolean interceptUrl(String url) {
		return false;
	}

	/**
	 * Fragment是否已经添加到Activity了
	 * @return true
	 */
	public boolean isAttached() {
		return isAdded();
	}

	/** 宿主Activity（未附加时为null） */
	public Activity getHostContext() {
		return getActivity();
	}

	public Activity getAttachedActivity() {
		return getActivity();
	}

	/**
	 * 颜色色值
	 * @return
	 */
	protected int getStatusBarColor() {
		return getResources().getColor(R.color.color_trans_909090_60);
	}

	/**
	 * StatusBar高度
	 * @return
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// The platform's status_bar_height dimension is looked up by name; if the lookup finds
		// nothing the id is 0 and the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}

	/**
	 * 配置StatusBar
	 */
	protected void setupStatusBar() {
		// Needs rootView, so it only works after onCreateView; a layout without status_bar_view
		// throws inside the try, the error is only printed and the strip is left as it was.
		// Otherwise the strip gets the color from getStatusBarColor and the system status-bar
		// height.
		if (statusBarEnabled) {
			if (rootView != null) {
				int heightStatusBar = getStatusBarHeight();
				try {
					View statusBarLayout = rootView.findViewById(R.id.status_bar_view);
					statusBarLayout.setBackgroundColor(getStatusBarColor());
					statusBarLayout.setVisibility(statusBarEnabled ? View.VISIBLE : View.GONE);
					ViewGroup.LayoutParams layoutParams = statusBarLayout.getLayoutParams();
					if (statusBarEnabled) {
						layoutParams.height = heightStatusBar;
						statusBarLayout.setLayoutParams(layoutParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(getClass().getSimpleName(), "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/** 后退逻辑事件处理 */
	protected void onBackPressedHandle() {
		// With no host activity only the error is logged; otherwise the activity's own back
		// handling runs only when no confirm dialog was shown.
		Activity parent = getActivity();
		if (parent == null) {
			Logger.error(getClass().getSimpleName(), "activity is null");
		} else {
			// 是否退出确认
			if (!showConfirmBackDialog(parent, null)) {
				parent.onBackPressed();
			}
		}
	}

	/**
	 * 退出确认弹框
	 * @param activity
	 * @param tip
	 * @return
	 */
	public boolean showConfirmBackDialog(final Activity activity, String tip) {
		// 是否退出确认
		if (transformUiParam.UIConfirmBack) {
			// The positive button casts the activity to BaseFragmentActivity and finishes it, so a
			// confirm-back page must be hosted by that class; the neutral and negative handlers do
			// nothing here.
			DialogUtils.DialogButtonListener dialogListener = new DialogUtils.DialogButtonListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					((BaseFragmentActivity) activity).finishActivity();
				}

				@Override
				public void onNeutralClick(Dialog dialog) {
				}

				@Override
				public void onNegativeClick(Dialog dialog) {
				}
			};
			// A null or empty tip falls back to the default back-confirmation string.
			tip = (TextUtils.isEmpty(tip)) ? getString(R.string.s_dialog_back_msg_tip) : tip;

			// Full-screen activities get the full-screen dialog variant and others the simple
			// alert, both with the same tip and listener.
			if (ScreenUtils.isFullScreen(activity)) {
				DialogUtils.showFullScreenAlertDialog(activity, 2, tip, true, dialogListener);
			} else {
				DialogUtils.showSimpleAlertDialog(activity,
						2,
						tip,
						true,
						dialogListener);
			}
		}
		// The result tells the caller whether back handling was taken over: true means the dialog
		// is showing and the activity must not go back yet.
		return transformUiParam.UIConfirmBack;
	}

	/**
	 * 作为Fragment设置了Confirm事件，需返回拦截调用
	 * @return
	 */
	public boolean isConfirmBack() {
		return transformUiParam.UIConfirmBack;
	}

	/**
	 * 释放View所有绑定资源<br>
	 * @param fragView
	 */
	public void recycleView(View fragView) {
		if (isNotNull(fragView)) {
			ViewUtils.unbindDrawables(fragView);
		}
	}

	public boolean isNotNull(Object object) {
		return (object != null);
	}

	/**
	 * 作为顶级页面还是Activity内部Fragment
	 * @return true 内部Fragment
	 */
	protected boolean isInnerPage() {
		return transformUiParam.UIInner;
	}

	/**
	 * 销毁有窗口的Dialog<br>
	 * @param dialog
	 */
	public void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 判断用户是否已经登陆 */
	public boolean isUserLogin() {
		return AppNavigator.isUserLoggedIn();
	}

	/** 打开登陆窗口 */
	public void openLogin(Activity fromActivity) {
		AppNavigator.showShareDialog(fromActivity, false);
	}

	/**
	 * 错误记录
	 * @param errorcode
	 * @param errorMsg
	 */
	public void logError(int errorcode, String errorMsg) {
		Logger.debug(getClass().getSimpleName(), "[errorcode - " + errorcode + ", errorMsg - " + errorMsg + "]");
	}

	/** 重置页码 */
	protected void resetPageIndex() {
		// Resets to 0, the same value as defaultStartIndex, so isFirstPageIndex is true until the
		// next increase.
		pageIndex = 0;
		Logger.debug(getClass().getSimpleName(), "mPageIndex -->" + pageIndex);
	}

	/** 增加页面索引 */
	protected void increasePageIndex() {
		++pageIndex;
		Logger.debug(getClass().getSimpleName(), "mPageIndex -->" + pageIndex);
	}

	/** 减低页面索引 */
	protected void decreasePageIndex() {
		// Never goes below 0; decreasing at 0 keeps 0 and only logs.
		if (pageIndex > 0) {
			--pageIndex;
		}
		Logger.debug(getClass().getSimpleName(), "mPageIndex -->" + pageIndex);
	}

	/** 获取页码 */
	protected int getPageIndex() {
		Logger.debug(getClass().getSimpleName(), "mPageIndex -->" + pageIndex);
		return pageIndex;
	}

	/** 是否是首页索引 */
	protected boolean isFirstPageIndex() {
		return pageIndex == defaultStartIndex;
	}

	/**
	 * 初始化数据加载状态<br>
	 * @param itemCount
	 */
	protected void updateLoadState(int itemCount) {
		// First page with no items: itemCount 0 at index 1 gives emptyResult true; itemCount 0 at
		// index 3 gives false and only clears hasMore.
		emptyResult = (itemCount == 0 && getPageIndex() == defaultStartIndex + 1);
		// hasMore depends only on the item count, on any page: any non-zero count, even one below
		// pageSize, keeps it true.
		hasMore = (itemCount != 0);
	}

	/**
	 * 获取首页uitype<br>
	 * 规定:video,home等
	 * @return
	 */
	protected String getFilterType() {
		String type = "";
		// The comparison is case-insensitive and tolerates a null homeUiType; VIDEO maps to video,
		// while HOME and every other or missing type give an empty string.
		if ("VIDEO".equalsIgnoreCase(homeUiType)) {
			type = "video";
		} else if ("HOME".equalsIgnoreCase(homeUiType)) {
			type = "";
		}
		Logger.debug(getClass().getSimpleName(), "getFilterType -> " + type);
		return type;
	}

	/**
	 * 是否正在下载的任务<br>
	 * 每个列表底部控制播放bar使用
	 * @return
	 */
	public boolean isDownloading() {
		return DownloadManager.getInstance().isDownloading();
	}

	/**
	 * 是否正在播放视频
	 * @return
	 */
	public boolean isVideoPlaying() {
		return JCVideoPlayer.isRunning();
	}

	/**
	 * 右侧
	 * @return
	 */
	public boolean isRightType() {
		return "RIGHT".equalsIgnoreCase(homeUiType);
	}

	/**
	 * 视频
	 * @return
	 */
	public boolean isVideoType() {
		return !TextUtils.isEmpty(homeUiType) && "VIDEO".equalsIgnoreCase(homeUiType);
	}

	/**
	 * 发现
	 * @return
	 */
	public boolean isDiscoveryType() {
		return !TextUtils.isEmpty(homeUiType) && "DISCOVERY".equalsIgnoreCase(homeUiType);
	}

	/**
	 * 订阅
	 * @return
	 */
	public boolean isSubscribeType() {
		return !TextUtils.isEmpty(homeUiType) && "SUBSCIBE".equalsIgnoreCase(homeUiType);
	}

	/**
	 * 首页类型 + 展示的id
	 * @param displayedID
	 * @return
	 */
	public String buildCacheKey(long displayedID) {
		// Joins homeUiType and the id with a dot, so VIDEO and 42 give VIDEO.42; when no arguments
		// were supplied homeUiType is null and the key starts with null.
		return homeUiType + "." + displayedID;
	}

	/**
	 * 获取过渡参数中的id
	 * @return
	 */
	public long getTransformValue() {
		// Returns 0 when there are no transition parameters, which is the case after onDestroy.
		return transformParam != null ? transformParam.getTagId() : 0L;
	}

	/**
	 * 列表页面事件触发，返回顶部<br>
	 * @param tagIdUk
	 * @param immediately 是否立即处理
	 */
	@Override
	public void onReturnTop(String tagIdUk, boolean immediately) {
		Logger.debug(getClass().getSimpleName(), "onReturnTop: tagidUk = " + tagIdUk + ", immediately = " + immediately);
	}

	/**
	 * 列表页面事件触发，返回顶部并刷新列表
	 * @param tagIdUk
	 * @param immediately
	 */
	@Override
	public void onReturnTopRefresh(String tagIdUk, boolean immediately) {
		Logger.debug(getClass().getSimpleName(), "onReturnTopRefresh: tagidUk = " + tagIdUk + ", immediately = " + immediately);
	}

	/**
	 * A pager page's selected state changed; pages that care override it.
	 */
	public void onSelectedChanged(String cacheKey, boolean selected) {
	}

	/** 检查网络 */
	public boolean checkNetwork() {
		// Uses the context captured in onAttach; when offline a network-error toast is shown and
		// false is returned.
		boolean isConnect = NetworkUtils.isNetworkAvailable(context);
		if (!isConnect) {
			ToastUtil.showRes(R.string.s_error_status_network_error);
		}
		return isConnect;
	}

	/** 隐藏软键盘 */
	public void hideKeyboard() {
		// The activity field is checked but the keyboard is closed through getHostContext; both
		// refer to the same host while attached.
		if (activity != null) {
			sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(getHostContext());
		}
	}

	/**
	 * 过渡动画
	 * @param fragmentTransaction
	 */
	public void setTransitionAnimations(FragmentTransaction fragmentTransaction) {
		if (fragmentTransaction != null) {
			// In FragmentTransaction order the four resources are enter, exit, pop enter and pop
			// exit, so new pages slide in from the right and popped ones slide back out to the
			// right.
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/** 是否有进入动画 */
	private boolean isEnterAnimation = false;
	/** 动画资源 */
	private int animationStyle = 0;

	@Override
	public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
		// isEnterAnimation is true only for an entering fragment with a positive animation
		// resource, and animationStyle keeps that resource for this call.
		this.isEnterAnimation = (enter) && (nextAnim > 0);
		this.animationStyle = nextAnim;
		final String tag = getClass().getSimpleName();
		Logger.debug(tag, "onCreateAnimation");
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// Only entering triggers data loading; for an exit the base class's animation is returned
		// untouched.
		if (enter) {
			if (nextAnim > 0) {
				// The loaded animation replaces the base one so its end callback can start
				// loadData2; the listener removes itself on end so it fires once.
				anim = AnimationUtils.loadAnimation(context, nextAnim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Logger.debug(tag, "enter onAnimationStart");
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						animation.setAnimationListener(null);
						Logger.debug(tag, "enter onAnimationEnd");

						Logger.debug(tag, "load api data.");
						if (BaseFragment.this.viewCreated) {
							loadData2();
						}
					}
				});
			} else {
				Logger.debug(tag, "direct load api data.");
				// 延迟开始
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (BaseFragment.this.viewCreated) {
							loadData2();
						}
					}
				}, 100);
			}
		}
		return anim;
	}

	@Override
	protected View createView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// The skin base class's view creation is routed through onCreateView so layoutInflater and
		// rootView get set.
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onFlingOver(int tabCount, long tagIdUk) {
	}

	@Override
	public boolean canScrollVertically(int pageIndex) {
		return false;
	}

}
