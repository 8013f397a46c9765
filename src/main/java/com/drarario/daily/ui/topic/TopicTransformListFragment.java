/*
 * Shows a pull-to-refresh, load-more list of topic transforms under a header view, with rows
 * rendered by TopicTransformAdapter. Swipe gestures, retries, bottom-of-list scrolling and
 * title-bar taps all end in requestTransformsData, and handleTopicsResult or handleError feed the
 * results back into the adapter and the pull header. When a topic is followed, a copy of its icon
 * flies along a curve to the home tab on an overlay attached to the activity's decor view.
 * Listeners are registered in onViewCreated and removed in onDestroyView, which also nulls most
 * view fields, so deferred callbacks check viewCreated or null before touching them.
 */
package com.drarario.daily.ui.topic;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import skin.loader.lib.core.manager.ThemeColors;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.api.model.TopicTransforms;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.util.image.DrawableUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformExceptionFragment;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.topic.adapter.TopicItemListener;
import com.drarario.daily.ui.topic.adapter.TopicTransformAdapter;
import com.drarario.daily.ui.topic.adapter.TopicTransformHelper;
import com.drarario.daily.ui.topic.adapter.TopicTransformTypeAdapter;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.PushRemindPopupWindow;
import com.drarario.daily.view.PushSubscribePopupWindow;

import in.srain.cube.image.ImageLoaderFactory;

public class TopicTransformListFragment extends TransformUIFragment {

	/**
	 * Log tag shared by every Logger call and by the ImageLoader2 and adapter scroll-state calls
	 * below.
	 */
	private static final String TAG = TopicTransformListFragment.class
			.getSimpleName();

	// view views
	private TextView debugInfoView;
	private View ptrHeaderView;
	private ListView listView;
	private RootHeaderView headerView;
	private TopicTransformAdapter topicAdapter;
	protected SwipeToLoadLayout swipeLayout;

	/**
	 * Created in createContentView and set to null in onDestroyView; it is shared by the adapter
	 * and the header view.
	 */
	private in.srain.cube.image.ImageLoader imageLoader;
	private PushRemindPopupWindow recommendPopup;
	private PushSubscribePopupWindow actionPopup;

	// VIEW
	private FrameLayout overlayLayout;
	/**
	 * Used by the fly animation code in flyFromView, onAnimationEnd and onLowMemory around
	 * clearing the overlay.
	 */
	private boolean animating = false;
	/**
	 * Milliseconds used for both the scale and the path parts of the fly animation, so they start
	 * and finish together.
	 */
	private int animDuration = 1000;
	/**
	 * Counts fly animations that have started and not yet ended; the overlay is cleared only once
	 * this returns to zero.
	 */
	private int runningAnimations = 0;

	// STATE VAR
	private MainThreadHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Also recreated in onViewCreated, because onDestroyView releases it and sets it to null
		// while the fragment instance may be reused.
		handler = new MainThreadHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Inflates the layout, wires the header, adapter, retry view, swipe layout, scroll listener
	 * and popups, and returns the root view; the base class calls it before onViewCreated.
	 */
	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		imageLoader = ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		// Rows loaded by this loader use the image shape registered under this key in ImageShapes.
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		View view = LayoutInflater.from(getHostContext()).inflate(
				getLayoutId(), null);

		recommendPopup = new PushRemindPopupWindow(getActivity());
		actionPopup = new PushSubscribePopupWindow(getActivity());

		debugInfoView = (TextView) view.findViewById(R.id.debug_info);

		listView = (ListView) view.findViewById(R.id.swipe_target);

		headerView = new RootHeaderView(getHostContext());
		headerView
				.setRootHeaderInnerViewClickListener(new RootHeaderView.InnerViewClickListener() {
					@Override
					public void onExpandMoreClick(ExpandMoreData data) {
						if (headerListener != null) {
							headerListener.onExpandMoreClick(data);
						}
					}
				});
		headerView
				.setFollowClickListener(new RootHeaderView.FollowClickListener() {
					@Override
					public void onFollowClick(ImageView followView) {
						flyFromView(followView);
					}
				});
		// The header is added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(headerView);
		// The overlay is added to the decor view, outside this fragment's view tree, so
		// onDestroyView must remove it explicitly.
		overlayLayout = createOverlayLayout();

		// Adapter behaviour comes from transformParam and the UI type set up by the base class, so
		// those must already be filled in when the content view is created.
		topicAdapter = new TopicTransformAdapter(context, imageLoader);
		topicAdapter.setUIType(homeUiType);
		topicAdapter.setSubscribeFrom(subscribeFrom);
		topicAdapter.setOfflineEnable(transformParam.offlineEnable);
		topicAdapter
				.setUnInterestReportEnable(transformParam.unInterestReportEnable);
		topicAdapter.setLoadMoreEnable(transformParam.loadMoreEnable);
		topicAdapter.setTopicItemListener(new TopicItemListener() {
			@Override
			public void onItemClick(View view, TopicTransform data) {
				// Clicks can be delivered after the view is torn down; this guard stops them from
				// touching released fields.
				if (!viewCreated || view == null || data == null) {
					return;
				}

				if (view instanceof TopicTransformItemGroupRecommendView) {
					Logger.debug(TAG, "订阅-推荐话题组： "
							+ "TopicTransformItemGroupRecommendView");
					UmengReporter
							.onEventWithParams(
									"Action_Click",
									AnalyticsParams.pvParams(AnalyticsParams
											.sourceAndTitleKey(homeUiType,
													"插入推荐")));
				}

				// 强制去掉未读标记
				if (transformUiParam.UIForceRefreshUnReadMsg) {
					Logger.debug(TAG, "UIForceRefreshUnReadMsg done.");
					// Resets the row's unread count to the topic's current post count and asks
					// MainFragment to refresh its subscribe feed.
					topicAdapter.updateTopicCount(data.topic.id,
							data.topic.getPostCount());
					MainFragment mainFragment = MainFragment.getInstance();
					if (null != mainFragment) {
						mainFragment.refreshSubscribeFeed(false);
					}
				}

				TopicTransformHelper.openTopicDetail(FSMain.getInstance(),
						view, data, homeUiType);
			}

			@Override
			public void onActionClick(View view, View actionView,
					TopicTransform data, String extra) {
				// The popup is rebound to the clicked topic on each click, then shown or hidden at
				// the row's action view.
				actionPopup.bindTopic(data, false);
				actionPopup.toggleAt(actionView);
			}

			@Override
			public void onItemExposure(View view, View source,
					TopicTransform data, String extra) {
				// do nothing
			}

			@Override
			public void onItemDetailClick(View view, View source,
					TopicTransform data, String extra) {
				TopicTransformHelper.openTopicDetail(FSMain.getInstance(),
						view, data, homeUiType);
			}

			@Override
			public void onFollowClick(View view, final View actionView,
					final ImageView followView, final TopicTransform transform,
					String extra) {
				if (transform == null || !transform.isValid()) {
					return;
				}

				// The follow state is captured before the request, so the callback reacts to the
				// state the user saw when tapping, not to any change the request makes.
				final boolean isFollowed = transform.topic.isFollowed();
				if (!isFollowed) {
					// 进行订阅
					UmengReporter.setSubscribeFrom(subscribeFrom);
				}

				InteractionManager.getInstance().setTopicFollowed(isFollowed,
						transform.topic.id, new ApiCallback<BooleanResult>() {
							@Override
							public void onSuccess(BooleanResult data) {
								// A null result or a false success flag ends the callback
								// silently, just like a network error.
								if (!(data != null && data.isSuccess())) {
									return;
								}
								if (!isFollowed) {
									// 显示通知栏push提醒
									recommendPopup.setTopic(transform);
									recommendPopup.toggleAt(actionView);
									flyFromView(followView);
								}
							}

							@Override
							public void onError(VolleyError err) {
								// do nothing
							}
						});
			}

			@Override
			public void onMoreClick(View view, TopicTransform data) {
				if (!viewCreated || view == null || data == null) {
					return;
				}
				UmengReporter.onEvent("Action_Recommend_More");
				// Scrolls back to the top and starts a refresh, using the cache key derived from
				// this fragment's object id.
				onReturnTopRefresh(buildCacheKey(getObjectId()), true);
			}
		});
		listView.setAdapter(topicAdapter);

		loadStatusContainer = (LoadStatusContainer) view
				.findViewById(R.id.loadstatus);
		// Retry always reloads the first page (false means not load-more), showing the loading
		// state first.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				requestTransformsData(false);
			}
		});

		swipeLayout = (SwipeToLoadLayout) view
				.findViewById(R.id.swipeToLoadLayout);
		// The fragment itself handles both gestures, through onRefresh and onLoadMore below.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		ptrHeaderView = view.findViewById(R.id.ptr_header);

		// Hides the refresh tips 10 ms after creation, so the header starts without the last
		// result text.
		showTipsDelayed(false, 10);

		// scrolling state
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!viewCreated) {
					return;
				}
				// Image loading and row binding are paused while the list touch-scrolls or flings,
				// and resumed once it is idle.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					topicAdapter.setBindOnScrollStateIdle(true, TAG);
					// 到底了，加载下一页
					if (!ViewCompat.canScrollVertically(view, 1)) {
						onLoadStateChanged(true);
					}
					if (topicAdapter != null) {
						// Once the list settles, the adapter is tidied up and the header's
						// top-posts view is refreshed when the adapter holds top posts.
						topicAdapter.clearIfHasData();
						if (topicAdapter.hasTopPosts()) {
							headerView.notifyRefreshHeaderTopPostsView();
						}
					}

					updateMainFragmentState();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					topicAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					topicAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!viewCreated) {
					return;
				}
				if (AppConfig.debugMode) {
				}

				if (topicAdapter != null) {
					// Gives the adapter the visible window, for example first 4 and count 6 means
					// rows 4 through 9 are on screen.
					topicAdapter.updateScrollPosition(firstVisibleItem,
							visibleItemCount);
				}

				// title bar alpha text
				if (titleBarTextGradient && null != titleBar) {
					// The tracker turns the scroll position into a progress value, and that value
					// becomes the title bar alpha.
					float total = ListScrollTracker.updateScrollProgress(view,
							firstVisibleItem);
					setTitleAlpha(total);
				}
			}
		});

		// 订阅事件
		actionPopup
				.setOnTopicChangedListener(new PushSubscribePopupWindow.OnTopicChangedListener() {
					@Override
					public void onTopicChanged(long topicId, boolean subscribed) {
						// Keeps the list's follow buttons in step with subscriptions changed from
						// the popup.
						topicAdapter.setTopicFollowed(topicId, subscribed);
					}
				});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (handler == null) {
			handler = new MainThreadHandler();
		}

		if (titleBar != null) {
			// Tapping the title bar's right button scrolls to the top and refreshes, the same as
			// the More action.
			titleBar.setRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturnTopRefresh(buildCacheKey(getObjectId()), true);
				}
			});
		}
		titleBar.setBackgroundColor(ThemeColors.getInstance().getColor(
				R.color.color_white_no_1_all_background));
		// The title bar starts fully transparent, and the scroll listener fades it in when
		// gradient titles are enabled.
		titleBar.setAlpha(0.0f);

		// These registrations are paired with the removals in onDestroyView; the message listener
		// is added only for the isKindThirty case.
		PostCacheManager.getInstance().addClearListener(eventListener);
		InteractionManager.getInstance().addListener(itemListener);
		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(messageListener);
		}

		// The header is built and loaded only when a header config exists and enables it;
		// HeaderParam carries the UI type, read source, topic and list-title settings.
		if (headerView != null && headerConfig != null
				&& headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			headerView.buildView();

			HeaderParam param = new HeaderParam();
			param.mUIType = homeUiType;
			param.mReadFrom = readFrom;
			param.topic = transformParam.topic;
			param.UIListTitleEnable = transformUiParam.UIListTitleEnable;
			param.UIListTitle = transformUiParam.UIListTitle;
			headerView.load(param);
		}
	}

	@Override
	public void onDestroyView() {
		// Listeners are removed first, so no event reaches the fields that the next steps set to
		// null.
		super.onDestroyView();

		FixRateMessageManager.getInstance().removeListener(messageListener);

		InteractionManager.getInstance().removeListener(itemListener);

		PostCacheManager.getInstance().removeClearListener(eventListener);

		// The overlay's parent is the decor view, which outlives this view, so leaving it attached
		// would keep it drawn over the activity.
		if (isNotNull(overlayLayout)) {
			ViewGroup overlayParent = (ViewGroup) overlayLayout.getParent();
			if (overlayParent != null) {
				overlayParent.removeView(overlayLayout);
			}
		}

		// Released before being set to null, and onViewCreated creates a new handler if the view
		// is built again.
		if (isNotNull(handler)) {
			handler.release(null);
			handler = null;
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		// The adapter is detached from the list before the adapter itself is released.
		if (isNotNull(listView)) {
			listView.setAdapter(null);
			listView.removeHeaderView(headerView);
			listView = null;
		}

		if (isNotNull(topicAdapter)) {
			topicAdapter.setAdapterCallback(null);
			topicAdapter.release();
			topicAdapter = null;
		}

		if (isNotNull(headerView)) {
			headerView.setRootHeaderInnerViewClickListener(null);
			headerView.setImageLoader(null);
			headerView.releaseView();
			headerView = null;
		}

		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}

		if (isNotNull(swipeLayout)) {
			swipeLayout.setOnRefreshListener(null);
			swipeLayout.setOnLoadMoreListener(null);
			swipeLayout = null;
		}

		if (isNotNull(ptrHeaderView)) {
			ptrHeaderView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// This is the first data load, and it always asks for remote data (forceRemote is true).
		printUiParams("onFirstTimeDataLoading");
		getPullAction(true);

		updateMainFragmentState();
	}

	// fly view

	private void flyFromView(ImageView srcView) {
		// The window coordinates of the follow icon become the overlay copy's starting margins.
		int[] src = new int[2];
		srcView.getLocationInWindow(src);
		Drawable drawable = srcView.getDrawable();
		// If a flight is already marked as running, the overlay is cleared and a new flight is
		// started at once.
		if (animating == false) {
			startFlyAnimation(src, drawable);
		} else {
			try {
				overlayLayout.removeAllViews();
				animating = false;
				startFlyAnimation(src, drawable);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				animating = true;
			}
		}
	}

	/**
	 * Builds a full-size transparent FrameLayout on top of the decor view, so the flying icon can
	 * pass over the list and the tab bar.
	 */
	private FrameLayout createOverlayLayout() {
		ViewGroup androidRootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		FrameLayout overlayLayout = new FrameLayout(getActivity());
		overlayLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		overlayLayout.setBackgroundResource(android.R.color.transparent);
		androidRootView.addView(overlayLayout);
		return overlayLayout;
	}

	/**
	 * Places the view at the given window coordinates by setting its left and top margins, sized
	 * 90 dp square with 5 px padding.
	 */
	private View addOverlayView(ViewGroup targetOverlayLayout,
			View overlayImageView, int[] src) {
		int[] location = src;
		int x = location[0];
		int y = location[1];
		targetOverlayLayout.addView(overlayImageView);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ScreenUtils.dp2px(getActivity(), 90), ScreenUtils.dp2px(
						getActivity(), 90));
		lp.leftMargin = x;
		lp.topMargin = y;
		overlayImageView.setPadding(5, 5, 5, 5);
		overlayImageView.setLayoutParams(lp);
		return overlayImageView;
	}

	/**
	 * Copies the source drawable into a new overlay ImageView, then scales it down while it moves
	 * along a curve to the home tab.
	 */
	private void startFlyAnimation(int[] src, Drawable drawable) {

		ImageView overlayView = new ImageView(getHostContext());
		overlayView.setImageBitmap(DrawableUtils.toBitmap(drawable));
		// The copy is drawn at 60% opacity, at the follow icon's window position.
		final View view = addOverlayView(overlayLayout, overlayView, src);
		view.setAlpha(0.6f);

		// 计算动画的位移
		int[] location = new int[2];
		// The target is a quarter of the way across the home tab, measured relative to the start.
		// With the tab at (0, 1800), width 400 and the start at (300, 600), the offset is x = 0 +
		// 100 - 300 = -200 and y = 1200.
		MainFragment.getInstance().getHomeTabView().getLocationInWindow(location);
		int x = location[0] + MainFragment.getInstance().getHomeTabView().getWidth()
				/ 4 - src[0];
		int y = location[1] - src[1];

		// 从起点飞向底部标签的二次曲线路径
		Path path = new Path();
		// The path is in offsets from the view's own position, so it starts at (0, 0).
		path.moveTo(0, 0);
		// The control point has y = 0 and x halfway to the target, so the icon first drifts
		// sideways and then drops; with the example above the control point is (-100, 0) and the
		// end is (-200, 1200).
		path.quadTo((0 + x) / 2f, 0, x, y);

		// 缩放与沿路径移动的组合动画
		Animation scaleAnim = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		// The scale goes from 1.5x down to 0, pivoting at 10% of the view's width and height, near
		// its top-left corner.
		scaleAnim.setDuration(animDuration);
		scaleAnim.setFillAfter(true);
		PathAnimation pathAnim = new PathAnimation(path);
		pathAnim.setDuration(animDuration);
		pathAnim.setInterpolator(new LinearInterpolator());
		// Fill-after on the set keeps the last frame, shrunk to zero size, in place until the
		// overlay is cleared.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setFillAfter(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(pathAnim);
		animSet.setAnimationListener(new AnimationListener() {
			// The overlay is emptied only when the last running flight ends, so a flight that ends
			// early does not remove a newer one.
			public void onAnimationEnd(Animation animation) {
				runningAnimations--;
				if (runningAnimations == 0) {
					animating = true;
					try {
						overlayLayout.removeAllViews();
					} catch (Exception e) {
					}
					animating = false;
				}

				// The home tab pulses when each flight ends, whether or not others are still
				// running.
				pulseMainButton();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				// Incremented when a flight starts, matching the decrement in onAnimationEnd.
				runningAnimations++;
			}
		});

		view.startAnimation(animSet);
	}

	/**
	 * An Animation that moves the view along a Path by arc length rather than by the path's
	 * control parameter.
	 */
	public class PathAnimation extends Animation {
		private PathMeasure pathMeasure;
		private float[] pos = new float[2];

		public PathAnimation(Path path) {
			pathMeasure = new PathMeasure(path, false);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			// Converts progress into a distance along the path; with a length of 1000 and a time
			// of 0.25, the point 250 units along the curve is read into pos.
			pathMeasure.getPosTan(pathMeasure.getLength() * interpolatedTime,
					pos, null);
			transformation.getMatrix().setTranslate(pos[0], pos[1]);
		}
	}

	/**
	 * Clears any flying copies to free their bitmaps before the base class handles low memory.
	 */
	@Override
	public void onLowMemory() {
		animating = true;
		try {
			overlayLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		animating = false;

		super.onLowMemory();
	}

	private void pulseMainButton() {
		// Scales the home tab from 1.0x to 1.2x about its center for 200 ms.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(200);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		MainFragment.getInstance().getHomeTabView().startAnimation(scaleAnim);
	}

	private void updateMainFragmentState() {
		// Does nothing when no MainFragment instance exists.
		MainFragment mainFragment = MainFragment.getInstance();
		if (null != mainFragment) {
			mainFragment.refreshSubscribeFeed(false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_topic_list_transform;
	}

	@Override
	public void onRefreshStateChanged(final boolean isLoadingMore) {
		// Shows the refresh spinner after a delay: 10 ms when the flag is true, 800 ms when it is
		// false.
		if (null != swipeLayout) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (null != swipeLayout) {
						swipeLayout.setRefreshing(true);
					}
				}
			};
			// The posted task checks viewCreated and swipeLayout again, because the view may be
			// destroyed during the delay.
			swipeLayout.postDelayed(task, isLoadingMore ? 10 : 800);
		}
	}

	@Override
	protected void onLoadStateChanged(final boolean isLoadingMore) {
		// Same delayed pattern as onRefreshStateChanged, but it turns on the load-more state
		// instead.
		if (null != swipeLayout) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (null != swipeLayout) {
						swipeLayout.setLoadingMore(true);
					}
				}
			};
			swipeLayout.postDelayed(task, isLoadingMore ? 10 : 800);
		}
	}

	protected void getPullAction(boolean forceRemote) {
		// Only logs and then hands off to invokeInitData.
		logInitCache();
		invokeInitData(forceRemote);
	}

	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		requestTransformsData(false);
	}

	private void logInitCache() {
		Logger.debug(TAG, "invokeInitCache");
		Logger.debug(TAG, "load posts: invokeInitCache, getUKey() = "
				+ getUKey());
	}

	protected void applyTransforms(TopicTransforms topicTransforms) {
		// A null argument leaves the adapter unchanged, but the success state is still shown.
		if (null != topicAdapter && null != topicTransforms) {
			topicAdapter.replaceData(topicTransforms);
			topicAdapter.notifyDataSetChanged();
		}
		showSuccess();
	}

	private void invokeInitData(boolean forceRemote) {
		Logger.debug(TAG, "load posts: invokeInitData, tagId = "
				+ getObjectId() + ", is CR = " + isKindThirty());
		// Kinds thirty and eight and the right layout always get the fast 10 ms refresh start, the
		// same as a forced remote load; other cases wait 800 ms.
		boolean hasInviteRed = (isKindThirty() || isKindEight() || isRightLayout());
		onRefreshStateChanged(forceRemote || hasInviteRed);
	}

	@Override
	public void onReturnTop(String UIType, boolean UIForceEnable) {
		super.onReturnTop(UIType, UIForceEnable);
		if (viewCreated) {
			// A forced return jumps straight to the first row; otherwise the list scrolls there
			// smoothly.
			if (UIForceEnable) {
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String UIType, boolean UIForceEnable) {
		super.onReturnTopRefresh(UIType, UIForceEnable);
		// Scrolls to the top first, then posts the refresh spinner with the short delay.
		if (viewCreated) {
			onReturnTop(UIType, UIForceEnable);
			onRefreshStateChanged(true);
		}
	}

	@Override
	public void onConfigurationSaved(Configuration configuration) {
		super.onConfigurationSaved(configuration);
		// A saved configuration triggers a fast refresh, so the list reflects the new settings.
		onRefreshStateChanged(true);
	}

	public void refreshPosts(boolean isLoadMore) {
		if (isLoadMore) {
			requestTransformsData(true);
		} else {
			requestTransformsData(false);
		}
	}

	public boolean hasAdapterData() {
		// Returns false after onDestroyView, since the adapter is then null.
		return topicAdapter == null ? false : topicAdapter.hasData();
	}
	
	public int getTopicCount() {
		return topicAdapter == null ? 0 : topicAdapter.getTopicCount();
	}

	public void clearAdapterState() {
		if (topicAdapter != null) {
			topicAdapter.clearData();
		}
	}

	// override methods

	@Override
	protected void handleTopicsResult(TopicsResult result, boolean isAppend) {
		// The base class handles the result first. When topics are present, the spinners are
		// stopped, the converted rows are appended on load-more or replace the list otherwise, and
		// the count is shown in the header; for example, 12 topics produce the complete message
		// with 12.
		super.handleTopicsResult(result, isAppend);

		String text = "";
		int count = 0;
		// A null result or a null topic list skips the adapter update, and the header reports zero
		// new items.
		if (null != result && null != result.topics) {
			if (null != result.topics) {
				count = result.topics.size();
				text = count + "篇帖子";
			}
			if (isAppend) {
				updateLoadState(result.topics.size());
			}
			updateLoadState(result.topics.size());
			if (swipeLayout != null) {
				swipeLayout.setRefreshing(false);
				swipeLayout.setLoadingMore(false);
			}
			// TopicTransformTypeAdapter converts the raw result using the configured item type and
			// the insert flag before it reaches the adapter.
			if (isAppend) {
				topicAdapter.appendData(TopicTransformTypeAdapter
						.fromTopicsResult(result, transformParam.topicItemType,
								transformParam.transformInsertEnable));
			} else {
				topicAdapter.replaceData(TopicTransformTypeAdapter
						.fromTopicsResult(result, transformParam.topicItemType,
								transformParam.transformInsertEnable));
			}
			topicAdapter.notifyDataSetChanged();

			showSuccess();

			String logMsg = "succ: " + text + ", tagId = " + getObjectId();
			Logger.debug(TAG, logMsg);
		} else {
			showSuccess();
		}
		// The refresh message and the load-more state are updated for both the success branch and
		// the empty branch.
		showRefreshResult(count);
		updateLoadMoreState(isAppend);
	}

	@Override
	protected void handleError(VolleyError err) {
		// The error view is shown only for the first page; failures on later pages keep the rows
		// already loaded and just report zero new items.
		super.handleError(err);
		showRefreshResult(0);
		if (isFirstPageIndex()) {
			showError();
		}
	}

	private void showTipsDelayed(final boolean show, long delayMillis) {
		if (ptrHeaderView == null) {
			return;
		}
		// INVISIBLE keeps the tip's layout space, so the header height does not jump when the tip
		// appears or hides.
		ptrHeaderView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ptrHeaderView == null) {
					return;
				}
				// The view is looked up again when the task runs, because ptrHeaderView may have
				// been set to null during the delay.
				ptrHeaderView.findViewById(R.id.recommend_result_tips)
						.setVisibility(show ? (View.VISIBLE) : (View.INVISIBLE));
			}
		}, delayMillis);
	}

	private void showRefreshResult(int count) {
		if (null != ptrHeaderView) {
			// With the recommend engine, a result is held for 2000 ms when items came back (for
			// example 5) and 1000 ms when none did; without it, the hold is 0 ms.
			int refreshDelay = count > 0 ? (1000 * 2) : 1000;
			int delayMillis = transformParam.useRecommendEngine ? refreshDelay
					: 0;
			String message = String
					.format(getString(count > 0 ? R.string.s_pull_refresh_complete
							: R.string.s_pull_refresh_empty), count);
			TextView textView = (TextView) ptrHeaderView
					.findViewById(R.id.recommend_result_tips);
			textView.setText(message);

			// The tip appears after 10 ms; when the hold ends, the refresh spinner stops and the
			// tip hides 600 ms later.
			showTipsDelayed(true, 10);
			// This uses the fragment's handler, which is set to null in onDestroyView, so the
			// method relies on ptrHeaderView being null after teardown.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
					showTipsDelayed(false, 600);
				}
			}, delayMillis);
			// Load-more is stopped at once, without waiting for the hold delay.
			if (null != swipeLayout) {
				swipeLayout.setLoadingMore(false);
			}
			updateDebugInfo();
			Logger.debug(TAG, "notifyRefreshComplete: tagId = "
					+ getObjectId());
		}
	}

	protected void updateLoadMoreState(boolean isLoadingMore) {
		if (null != swipeLayout) {
			// Only interface code 14 changes anything here: load-more is turned off for good and
			// the message manager is refreshed.
			switch (transformParam.interfaceCode) {
			case 14:
				swipeLayout.setLoadMoreEnabled(false);
				FixRateMessageManager.getInstance().refresh();
				break;
			}
		}
	}

	@Override
	protected long getSinceId() {
		// Paging ids come from the rows already loaded, so the next request continues from what is
		// on screen; the base value is used only when there is no adapter.
		return topicAdapter != null ? topicAdapter.getSinceId() : super
				.getSinceId();
	}

	@Override
	protected long getMaxId() {
		return topicAdapter != null ? topicAdapter.getMaxId() : super
				.getMaxId();
	}

	@Override
	protected int getPostCount() {
		// Counts adapter rows, which may include more than topic posts.
		return topicAdapter != null ? topicAdapter.getCount() : 0;
	}

	@Override
	protected Fragment createExceptionFragment() {
		// Rows are cleared before the exception fragment is shown, so stale items are not left
		// behind it.
		if (topicAdapter != null) {
			topicAdapter.clearItems();
		}
		return new TransformExceptionFragment();
	}

	@Override
	protected void onExceptionHidden() {
		// Runs only once per shown exception, because exceptionFragment is set to null right after
		// this check.
		if (null == exceptionFragment) {
			return;
		}
		exceptionFragment = null;
		if (topicAdapter != null) {
			if (isSubscribeType()) {
				topicAdapter.clearItems();
				onRefreshStateChanged(true);
			}
		}
	}

	// events
	private PostCacheManager.CacheClearListener eventListener = new PostCacheManager.CacheClearListener() {
		// A cache clear empties the list and posts the refresh spinner with the slow 800 ms delay.
		@Override
		public void onClear(boolean isRead) {
			if (!viewCreated) {
				return;
			}
			if (null != topicAdapter) {
				topicAdapter.clearItems();
			}
			onRefreshStateChanged(false);
		}
	};

	/**
	 * Receives interaction events from InteractionManager while the view exists.
	 */
	private InteractionManager.InteractionListenerAdapter itemListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onCommentAdded(long postId, long commentId) {
			if (!viewCreated) {
				return;
			}
			if (topicAdapter != null) {
			}
		}

		@Override
		public void onLikeChanged(TransformItemView view, long postId,
				boolean isLike) {
			if (!viewCreated) {
				return;
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId,
				boolean isPraise) {
			if (!viewCreated) {
				return;
			}
		}

		// 发帖成功

		@Override
		public void onPostPublished(long localId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (!viewCreated) {
				return;
			}
			if (null != topicAdapter) {
				
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas metas) {
			if (!viewCreated) {
				return;
			}
			Logger.debug(TAG, "onMetaInfoUpdate");

			if (isExceptionState()) {
				Logger.debug(TAG, "onMetaInfoUpdate breaked. isItemRunning = "
						+ isExceptionState());
				return;
			}

			if (null != topicAdapter && null != metas) {
			}
		}

		@Override
		public void onTopicsLoaded(Topics topics, int listSize) {
			// Only subscription lists react; an empty or null topic list switches to the exception
			// view, and a non-empty one hides it.
			if (!isSubscribeType()) {
				return;
			}
			if (null != topics && !topics.isEmpty()) {
				// 隐藏异常
				hideException();
			} else {
				// 显示异常
				showException();
			}
		}

		/**
		 * 增加关注
		 */
		@Override
		public void onStringEvent(String type, long topicId) {
			// A "tag" event updates both the row's follow state and the adapter's followed flag,
			// matched without regard to case.
			if ("tag".equalsIgnoreCase(type) && topicAdapter != null) {
				topicAdapter.updateFollowState(null, topicId, true);
				topicAdapter.setTopicFollowed(topicId, true);
			}
			// A "push" event updates only the followed flag.
			if ("push".equalsIgnoreCase(type) && topicAdapter != null) {
				topicAdapter.setTopicFollowed(topicId, true);
			}
		}

		/**
		 * 取消关注
		 */
		@Override
		public void onStringRemoved(String type, long topicId) {
			// Mirrors onStringEvent with the follow state set to false.
			if ("tag".equalsIgnoreCase(type) && topicAdapter != null) {
				topicAdapter.updateFollowState(null, topicId, false);
				topicAdapter.setTopicFollowed(topicId, false);
			}
			if ("push".equalsIgnoreCase(type) && topicAdapter != null) {
				topicAdapter.setTopicFollowed(topicId, false);
			}
		}
	};

	// redpoints

	private FixRateMessageManager.FixRateListener messageListener = new FixRateMessageManager.FixRateListener() {
		// Registered only when isKindThirty is true.
		@Override
		public void onStatUpdate(MessageStat stat, boolean hasProfit) {
			
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (topicAdapter != null) {
			}
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
				return;
			}
		}
	};

	// scrollable
	@Override
	public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent targetView) {

	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports false once the list is gone, so parent scrolling containers stop delegating to
		// it.
		if (listView != null) {
			return listView.canScrollVertically(direction);
		}
		return false;
	}

	@Override
	public void onFlingOver(int dis, long time) {
		// Continues an outer fling inside the list by dis pixels.
		if (listView != null) {
			listView.smoothScrollBy(0, dis);
		}
	}

	// additional

	private void updateDebugInfo() {
		// Debug only: shows the adapter's row count in the debug text view.
		if (!AppConfig.showDebugInfo) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("帖子总条数: " + getPostCount()).append("\n");
		debugInfoView.setText(sb.toString());
		debugInfoView.setVisibility(View.VISIBLE);
	}

}
