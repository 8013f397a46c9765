/*
 * Shows an academy tag's feed of transforms in a pull-to-zoom list, with a zoom header and a root
 * header above the rows of a TransformAdapter. Cached transforms for getUKey are shown first, then
 * a request is made through requestTransformsData. Its results arrive in handlePostsResult, which
 * merges them into the adapter by reset, prepend or append and stores them on a background task. A
 * refresh is started by the end of a pull-zoom, the title bar, return-top events and cache clears,
 * and load more is started when an idle list cannot scroll further down. Listeners on shared
 * managers are added in onViewCreated and removed in onDestroyView, and most callbacks return
 * early once viewCreated is false.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.cache.PostCacheReader;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.expandmore.ExpandMoreData;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.ui.user.xueyuan.AcademyHeaderView;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.pullzoom.PullToZoomBase;
import com.drarario.daily.view.pullzoom.PullToZoomListViewEx;

import java.util.ArrayList;

import skin.loader.lib.core.manager.ThemeColors;

public class TransformAcademyListFragment extends TransformUIFragment {

	private static final String TAG = TransformAcademyListFragment.class.getSimpleName();

	/**
	 * Refresh and load-more indicator host; it is nulled in onDestroyView, so delayed runnables
	 * check it again before use.
	 */
	protected SwipeToLoadLayout swipeToLoadLayout;

	private AcademyHeaderView academyHeaderView;
	private RootHeaderView headerView;
	private PullToZoomListViewEx listView;
	private TextView debugInfoView;
	private TransformAdapter adapter;
	/**
	 * Runs the delayed end-of-refresh task; onDestroyView cancels all its tasks before the views
	 * they touch are released.
	 */
	private MainThreadHandler scheduler;

	/**
	 * Holds the recommend_result_tips view that shows how many posts a refresh returned.
	 */
	private View refreshHeaderView;
	/**
	 * Footer set on the list as its load-more view; handlePostsResult hides the footer when a page
	 * is short.
	 */
	private View loadMoreView;

	private in.srain.cube.image.ImageLoader imageLoader;
	private LayoutInflater layoutInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in createContentView because createContentView relies on it to
		// inflate every view.
		this.layoutInflater = LayoutInflater.from(getHostContext());
		this.scheduler = new MainThreadHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// The same loader is later given to the adapter and to both header views, so they all load
		// images through one instance.
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		View rootView = layoutInflater.inflate(getLayoutId(), null);

		debugInfoView = (TextView) rootView.findViewById(R.id.debug_info);

		listView = (PullToZoomListViewEx) rootView.findViewById(R.id.swipe_target);

		// The root header is added as a list header, while academyHeaderView becomes the zoom view
		// that stretches on pull.
		headerView = new RootHeaderView(getHostContext());
		headerView.setRootHeaderInnerViewClickListener(new RootHeaderView.InnerViewClickListener() {
			@Override
			public void onExpandMoreClick(ExpandMoreData data) {
				if (headerListener != null) {
					headerListener.onExpandMoreClick(data);
				}
			}
		});

		academyHeaderView = (AcademyHeaderView) layoutInflater.inflate(R.layout.academy_zoom_view, listView, false);
		loadMoreView = layoutInflater.inflate(R.layout.layout_footer_view, null, false);
		academyHeaderView.setImageLoader(imageLoader);
		listView.setZoomView(academyHeaderView);
		listView.addHeaderView(headerView);

		adapter = new TransformAdapter(context, imageLoader);
		adapter.setUIType(homeUiType);
		adapter.setSubscribeFrom(subscribeFrom);
		adapter.setOfflineEnable(transformParam.offlineEnable);
		adapter.setUnInterestReportEnable(transformParam.unInterestReportEnable);
		adapter.setLoadMoreEnable(transformParam.loadMoreEnable);
		adapter.setAboveHeaderTopicWithSubscribeView(transformParam.aboveHeaderSubscribeEnable);
		adapter.setListener(new EmptyTransformListener() {
			@Override
			public void onTransformClick(View target, Transform transform) {
				// A click on a row is dispatched only while the view exists; the read source is
				// set before dispatch so the opened item reports where it was read from.
				if (!viewCreated || target == null || transform == null) {
					return;
				}
				UmengReporter.setReadFrom(readFrom);
				TransformDispatcher.dispatchItem(FSMain.getInstance(), target, transform, homeUiType);
			}

			@Override
			public void onTransformBound(View target, Transform transform) {
				if (!viewCreated || target == null || transform == null) {
					return;
				}
				// Binding this row starts a refresh of this list, with its own cache key passed as
				// the tag for onReturnTopRefresh.
				UmengReporter.onEvent("Action_Recommend_More");
				onReturnTopRefresh(buildCacheKey(getObjectId()), true);
			}

			@Override
			public void onPostItemAction(View itemView, View target, Post post, String tag) {
				// The dialog needs the main activity instance; with none, the action is dropped.
				if (FSMain.getInstance() == null) {
					return;
				}
				DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
					@Override
					public void onReasonResult(Post post, boolean isCancel) {
						// A cancelled dialog leaves the list unchanged. After a removal, the list
						// is persisted only when getUKey is non-empty.
						if (adapter == null || isCancel) {
							return;
						}
						adapter.removePost(post.id);
						if (!StringUtils.isEmpty(getUKey())) {
							adapter.storeTagPosts(getUKey());
						}
					}
				});
			}
		});
		listView.setAdapter(adapter);

		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// A retry shows the loading state, then shows cached transforms and requests
				// again, the same path as the first load.
				showLoading();
				getPullAction(true);
			}
		});

		swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// The swipe gesture for refresh is turned off; a refresh instead comes from the end of a
		// pull-zoom in onPullZoomEnd.
		swipeToLoadLayout.setRefreshEnabled(false);

		listView.setLoadMoreView(loadMoreView);

		refreshHeaderView = rootView.findViewById(R.id.ptr_header);
		// Hides the result tip 10 ms after layout, so it only appears once notifyRefreshComplete
		// sets its text.
		setRecommendTipVisible(false, 10);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!viewCreated) {
					return;
				}
				switch (scrollState) {
				// When scrolling stops, image loading resumes and rows bind fully; during touch
				// scroll or fling binding is paused to keep scrolling smooth.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					adapter.setBindOnScrollStateIdle(true, TAG);
					// canScrollVertically with direction 1 is false when the list is at its
					// bottom, which starts load more after a 10 ms delay.
					if (!ViewCompat.canScrollVertically(view, 1)) {
						onLoadStateChanged(true);
					}
					ArrayList<Post> displayingPosts = null;
					if (adapter != null) {
						displayingPosts = adapter.getDisplayingPosts();
						// The root header refreshes its top-posts view only while the list is back
						// at its first position.
						if (adapter.isAtFirstPosition()) {
							headerView.notifyRefreshHeaderTopPostsView();
						}
					}
					// Posts on screen when the list settles are handed to the cache reader; an
					// empty or missing list skips this.
					if (displayingPosts != null && !displayingPosts.isEmpty()) {
						PostCacheReader.getInstance().cachePosts(displayingPosts, TAG);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					adapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					adapter.setBindOnScrollStateIdle(false, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!viewCreated) {
					return;
				}
				if (AppConfig.DEBUG) {
				}
				if (adapter != null) {
					// The adapter tracks which rows are visible, and getDisplayingPosts later
					// returns them when scrolling stops.
					adapter.setDisplayRange(firstVisibleItem, visibleItemCount);
				}
				if (titleBarTextGradient && titleBar != null) {
					// The title bar starts at alpha 0 in onViewCreated and fades with the scroll
					// progress of the list.
					final float progress = ListScrollTracker.updateScrollProgress(view, firstVisibleItem);
					setTitleAlpha(progress);
				}
			}
		});
		listView.setOnPullZoomListener(new PullToZoomBase.PullZoomListener() {
			@Override
			public void onPullZooming(int progress) {
			}

			@Override
			public void onPullZoomEnd() {
				// Releasing a pull-zoom is the only gesture here that starts a refresh.
				onRefresh();
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		// 高度根据宽度得到
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		// The header keeps a 16:9 ratio; on a 1080 px wide screen its height is (int)(9 × 67.5) =
		// 607 px.
		listView.setHeaderLayoutParams(headerParams);

		return rootView;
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
		if (titleBar != null) {
			titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right button of the title bar scrolls to the top and refreshes this
					// list, using its own cache key as the tag.
					onReturnTopRefresh(buildCacheKey(getObjectId()), true);
				}
			});
			titleBar.setTitle(getSecondaryTag().tagName);
			titleBar.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
			// Fully transparent at first; the scroll listener raises the alpha as the list moves.
			titleBar.setAlpha(0.0F);
		}
		// These registrations are undone in onDestroyView. The message listener is only added for
		// the kind checked by isKindThirty, while its removal runs in every case.
		PostCacheManager.getInstance().addClearListener(cacheClearListener);
		InteractionManager.getInstance().addListener(postListener);
		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(messageListener);
		}

		// The zoom header loads with a fixed tab read source, while the root header below uses
		// this fragment's readFrom; both load only when the header config is enabled.
		if (academyHeaderView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			final HeaderParam param = new HeaderParam();
			param.tag = transformParam.tag;
			param.mReadFrom = "FROM_TAB";
			param.mUIType = homeUiType;
			param.topic = transformParam.topic;
			academyHeaderView.load(param);
		}
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			// The root header hides its academy part here, since academyHeaderView already shows
			// that content as the zoom view.
			headerView.setIsHideAcademy(true);
			headerView.buildView();
			final HeaderParam param = new HeaderParam();
			param.tag = transformParam.tag;
			param.mUIType = homeUiType;
			param.mReadFrom = readFrom;
			param.topic = transformParam.topic;
			headerView.load(param);
		}
	}

	/**
	 * Listeners are removed from the shared managers first, so their callbacks stop reaching this
	 * fragment. Pending scheduler tasks are cancelled before the views they touch are released.
	 * The adapter is detached from the list before it is released. The listeners and the
	 * scheduler themselves are kept until onDestroy, so a view created again uses them.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		FixRateMessageManager.getInstance().removeListener(messageListener);
		InteractionManager.getInstance().removeListener(postListener);
		PostCacheManager.getInstance().removeClearListener(cacheClearListener);
		if (isNotNull(scheduler)) {
			scheduler.cancelAll(null);
		}
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(listView)) {
			listView.setAdapter(null);
			listView = null;
		}
		if (isNotNull(adapter)) {
			adapter.setListener((TransformListener) null);
			adapter.releaseAdapter();
			adapter = null;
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
		if (isNotNull(swipeToLoadLayout)) {
			swipeToLoadLayout.setOnRefreshListener(null);
			swipeToLoadLayout.setOnLoadMoreListener(null);
			swipeToLoadLayout = null;
		}
		if (isNotNull(refreshHeaderView)) {
			refreshHeaderView = null;
		}
		onExceptionHidden();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listener fields are nulled only here, after onDestroyView has removed them from the
		// managers, so a recreated view can register the same objects again.
		if (isNotNull(messageListener)) {
			messageListener = null;
		}
		if (isNotNull(postListener)) {
			postListener = null;
		}
		if (isNotNull(cacheClearListener)) {
			cacheClearListener = null;
		}
		if (isNotNull(scheduler)) {
			scheduler = null;
		}
	}

	@Override
	protected void loadData2() {
		// First load: show cached transforms for getUKey, then request fresh data.
		printUiParams("onFirstTimeDataLoading");
		getPullAction(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.academy_fragment;
	}

	/**
	 * The manual flag makes no difference here; every caller ends in onRefresh.
	 */
	@Override
	protected void onRefreshStateChanged(boolean manual) {
		onRefresh();
	}

	@Override
	protected void onLoadStateChanged(boolean manual) {
		// Load more is shown after 10 ms when manual and 800 ms otherwise; the runnable checks
		// viewCreated again because the view may be destroyed before it runs.
		if (swipeToLoadLayout != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated || swipeToLoadLayout == null) {
						return;
					}
					swipeToLoadLayout.setLoadingMore(true);
				}
			};
			long delay = manual ? 10 : 800;
			swipeToLoadLayout.postDelayed(runnable, delay);
		}
	}

	/**
	 * Shows cached transforms for getUKey first, then requests fresh data.
	 */
	protected void getPullAction(boolean retry) {
		initCache();
		requestData(retry);
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// A refresh calls requestTransformsData with false, while load more below passes true.
		requestTransformsData(false);
	}

	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}
	
	private void initCache() {
		Logger.debug(TAG, "invokeInitCache");
		Logger.debug(TAG, "load posts: invokeInitCache, getUKey() = " + getUKey());
		// The cached transforms go through the same path as fresh results; a null cache leaves the
		// adapter as it is but still shows the success state.
		onTransformsLoaded(PostCacheManager.getInstance().getCachedTransforms(getUKey()));
	}
	
	protected void onTransformsLoaded(Transforms transforms) {
		if (adapter != null && transforms != null) {
			adapter.resetTransforms(transforms);
			adapter.notifyDataSetChanged();
		}

		showSuccess();
	}

	private void requestData(boolean smooth) {
		Logger.debug(TAG, "load posts: invokeInitData, tagId = " + getObjectId() + ", is CR = " + isKindThirty());
		int pullType = 0;
		// Whatever pullType is, onRefreshStateChanged goes to onRefresh, so each call ends in
		// requestTransformsData(false).
		if (isKindThirty() || isKindEight() || isRightLayout()) {
			pullType = 1;
		}
		onRefreshStateChanged(smooth || pullType != 0 ? true : false);
	}

	@Override
	public void onReturnTop(String tag, boolean forceRefresh) {
		super.onReturnTop(tag, forceRefresh);
		if (!viewCreated) {
			return;
		}
		// Return-top events carry the cache key of a list; keys of other lists, compared without
		// case, are ignored.
		if (!buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			return;
		}
		// A forced return jumps straight to the first row; otherwise the list scrolls smoothly up
		// to it.
		if (forceRefresh) {
			listView.setSelection(0);
		} else {
			listView.smoothScrollToPositionFromTop(0,0);
		}
	}

	@Override
	public void onReturnTopRefresh(String tag, boolean forceRefresh) {
		super.onReturnTopRefresh(tag, forceRefresh);
		if (!viewCreated) {
			return;
		}
		if (!buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			return;
		}
		// Scrolls to the top first, then starts a refresh.
		onReturnTop(tag, forceRefresh);
		onRefreshStateChanged(true);
	}

	@Override
	public void onConfigurationSaved(Configuration configuration) {
		super.onConfigurationSaved(configuration);
		// A saved configuration causes this list to refresh.
		onRefreshStateChanged(true);
	}

	public void requestPosts(boolean smooth) {
		// A smooth request maps to the refresh path and any other request to the load-more path.
		if (smooth) {
			requestTransformsData(false);
		} else {
			requestTransformsData(true);
		}		
	}

	@Override
	protected void handlePostsResult(PostsResult transformResult, boolean smooth) {
		super.handlePostsResult(transformResult, smooth);
		int dataCount = 0;
		// A result with no posts shows success and reports a count of 0 to notifyRefreshComplete.
		if (transformResult == null || transformResult.data == null || transformResult.data.posts == null) {
			showSuccess();
		} else {
			dataCount = transformResult.data.posts.size();
			final String psName = dataCount + "篇帖子";
			// Any load-more placeholder is removed before the merge, so it is not kept among the
			// new transforms.
			adapter.removeLoadMorePost();

			if (smooth) {
				updateLoadState(transformResult.data.posts.size());
			}
			// A page of fewer than 20 posts hides the footer; for example 12 posts means no more
			// pages are offered.
			if (dataCount < 20 && loadMoreView != null) {
				listView.setHideFooter(true);
			}

			updateLoadState(transformResult.data.posts.size());
			final Transforms transforms = TransformBuilder.resultToTransforms(transformResult, transformParam.transformInsertEnable, false, transformParam.transformAdapterUIType);
			// The result decides how rows are merged: reset replaces the list, prepend adds new
			// rows at the top and append adds them at the end.
			if (transformResult.isReset()) {
				adapter.resetTransforms(transforms);
			} else if (transformResult.isPrepend()) {
				adapter.prependTransforms(transforms);
			} else if (transformResult.isAppend()) {
				adapter.appendTransforms(transforms);
			}
			// After a prepend, a placeholder carrying the number of new posts is inserted;
			// getPostCount subtracts it again.
			if (transformResult.isPrepend()) {
				adapter.addLoadMorePost(dataCount);
			}
			adapter.notifyDataSetChanged();
			showSuccess();

			String toastText = "succ: " + psName + ", tagId = " + getObjectId() + ", append -> " + transformResult.data.append;
			Logger.debug(TAG, toastText);
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					// The task may run after the view is gone, so viewCreated, adapter and the key
					// are checked again on the background thread.
					if (!viewCreated || adapter == null || StringUtils.isEmpty(getUKey())) {
						return;
					}
					adapter.storeTagPosts(getUKey());
				}
			});
		}
		notifyRefreshComplete(dataCount, smooth);
	}

	@Override
	protected void handleError(VolleyError error) {
		super.handleError(error);
		// A failed request ends the refresh as if no posts came back, so the indicators still
		// stop.
		notifyRefreshComplete(0, true);
	}

	private void setRecommendTipVisible(final boolean visible, final long delay) {
		if (refreshHeaderView != null) {
			// Posted on the header view; the runnable checks it again because onDestroyView may
			// null it before the delay ends.
			refreshHeaderView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (refreshHeaderView != null) {
						View view = refreshHeaderView.findViewById(R.id.recommend_result_tips);
						view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}, delay);
		}
	}

	private void notifyRefreshComplete(int size, boolean smooth) {
		if (refreshHeaderView != null) {
			int delay = 0;
			// Timing example: with 15 posts and the recommend engine on, the tip appears at 10 ms,
			// the indicators stop at 2000 ms and the tip hides about 600 ms after that; with the
			// engine off the delay is 0.
			if (size > 0) {
				delay = 2 * 1000;
			} else {
				delay = 1 * 1000;
			}
			if (!transformParam.useRecommendEngine) {
				delay = 0;
			}
			String tipText = null;
			if (size > 0) {
				tipText = String.format(getString(R.string.s_pull_refresh_complete), size);
			} else {
				tipText = String.format(getString(R.string.s_pull_refresh_empty), size);
			}
			TextView tipTextView = (TextView) refreshHeaderView.findViewById(R.id.recommend_result_tips);
			tipTextView.setText(tipText);
			setRecommendTipVisible(true, 10);
			// Runs on scheduler so that onDestroyView can cancel it; it also checks viewCreated
			// before touching views.
			scheduler.postDelayedTask(new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					if (swipeToLoadLayout != null) {
						swipeToLoadLayout.setRefreshing(false);
						swipeToLoadLayout.setLoadingMore(false);
					}
					setRecommendTipVisible(false, 600);
				}
			}, delay);
			if (getSecondaryTag() != null) {
				String tips = getSecondaryTag().tagName + " - " + getSecondaryTag().tagId;
				Logger.debug(TAG, "====== notifyRefreshComplete -> " + getPostCount() + "条帖子, " + tips + " ======");
			}
			updateDebugInfo();
			Logger.debug(TAG, "notifyRefreshComplete: tagId = " + getObjectId());
		}
	}

	@Override
	protected long getSinceId() {
		// The first and last post ids of the adapter bound the next request; with no adapter the
		// superclass values are used.
		return adapter != null ? adapter.getFirstPostId() : super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		return adapter != null ? adapter.getLastPostId() : super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		// Counts adapter rows without the load-more placeholder; 21 rows with a placeholder give
		// 20.
		int filterType = 0;
		if (adapter != null) {
			filterType = adapter.getCount();
			if (adapter.hasLoadMorePost()) {
				filterType--;
			}
		}
		return filterType;
	}

	private void updateDebugInfo() {
		// The debug view is shown only when the debug flag is on, and it shows the post count
		// without the placeholder.
		if (AppConfig.SHOW_DEBUG_INFO) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("帖子总条数: " + getPostCount()).append("\n");
			debugInfoView.setText(sb.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * When the post cache is cleared, this list empties its rows and refreshes, unless its view is
	 * gone.
	 */
	private PostCacheManager.CacheClearListener cacheClearListener = new PostCacheManager.CacheClearListener() {
		@Override
		public void onClear(boolean currentPage) {
			if (!viewCreated) {
				return;
			}
			if (getSecondaryTag() != null) {
				Logger.debug(TAG, "************ onClear -> " + getSecondaryTag().tagName + " - " + getSecondaryTag().tagId + " ************");
			}
			if (adapter != null) {
				adapter.clearTransforms();
			}
			onRefreshStateChanged(false);
		}
	};

	private InteractionManager.InteractionListenerAdapter postListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onTopicsLoaded(Topics topics, int tab) {
			// For the kind checked by isSpecialKindB, an empty or missing topic list shows the
			// exception view and a non-empty one hides it.
			if (isSpecialKindB()) {
				if (topics == null || topics.isEmpty()) {
					showException();
				} else {
					hideException();
				}
			}
		}

		@Override
		public void onPostDeleted(long postId) {
			if (!viewCreated || adapter == null) {
				return;
			}
			// A post deleted elsewhere is removed from this list as well.
			adapter.removePost(postId);

			// 存储帖子
			if (!StringUtils.isEmpty(getUKey())) {
				adapter.storeTagPosts(getUKey());
			}
		}

		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onLikeChanged(TransformItemView transformItemView, long id, boolean isCancel) {
			if (!viewCreated || adapter == null) {
				return;
			}
			// Like and praise changes both update the row through updateLikeState.
			adapter.updateLikeState(transformItemView, id, isCancel);
		}

		@Override
		public void onPraiseChanged(TransformItemView transformItemView, long id, boolean isCancel) {
			if (!viewCreated || adapter == null) {
				return;
			}
			adapter.updateLikeState(transformItemView, id, isCancel);
		}

		@Override
		public void onCommentAdded(long postId, long commentId) {
			if (!viewCreated || adapter == null) {
				return;
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas metas) {
			if (!viewCreated) {
				return;
			}
			Logger.debug(TAG, "onMetaInfoUpdate");
			// Meta updates are skipped while the exception view is showing, since its creation
			// cleared the rows.
			if (isExceptionState()) {
				Logger.debug(TAG, "onMetaInfoUpdate breaked. isItemRunning = " + isExceptionState());
				return;
			}
			// 点赞等信息更新
			if (adapter != null && metas != null) {
				adapter.updatePostMetas(metas);
			}
		}
	};

	private FixRateMessageManager.FixRateListener messageListener = new FixRateMessageManager.FixRateListener() {
		@Override
		public void onTick(long millisUntilFinished) {
			if (adapter != null) {
			}
		}

		@Override
		public void onStatUpdate(MessageStat messageStat, boolean hasProfit) {
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
				return;
			}
		}
	};

	@Override
	protected Fragment createExceptionFragment() {
		if (adapter != null) {
			// Rows are cleared before the exception fragment is returned, so the list behind it is
			// empty.
			adapter.clearTransforms();
		}
		return new TransformExceptionFragment();
	}

	@Override
	protected void onExceptionHidden() {
		// The reference is dropped here, and for the special kind the topics reload and load more
		// starts after 10 ms.
		if (exceptionFragment != null) {
			exceptionFragment = null;
		}
		if (isSpecialKindB()) {
			InteractionManager.getInstance().reloadTopics();
			onLoadStateChanged(true);
		}
	}

	@Override
	public void setHeaderListener(RootHeaderView.InnerViewClickListener listener) {
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// With no list, as after onDestroyView, the list reports that it cannot scroll.
		return listView != null && listView.canScrollVertically(direction);
	}

	@Override
	public void onFlingOver(int deltaY, long duration) {
		if (listView != null) {
		    // The remaining fling distance is passed on to the list, which scrolls by deltaY
		    // pixels.
		    listView.smoothScrollBy(0, deltaY);
		}
	}
}
