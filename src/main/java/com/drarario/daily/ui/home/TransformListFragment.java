/*
 * Shows a pull-to-refresh, load-more list of post transforms under a header view, filled first
 * from the local post cache and then from network results. createContentView builds the list,
 * adapter, header and swipe layout; onViewCreated registers the cache, interaction and message
 * listeners, which onDestroyView removes before it releases the views. getPullAction shows cached
 * transforms and then schedules the swipe layout's refreshing state, whose onRefresh and
 * onLoadMore callbacks call requestTransformsData. handlePostsResult merges each result into the
 * adapter, stores the rows in the background and shows a count tip in the pull header. Many
 * callbacks run after a delay, so each checks viewCreated and the nulled fields again.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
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
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.NestedScrollingListView;

import java.util.ArrayList;

/**
 * 帖子类集合的列表。
 */
public class TransformListFragment extends TransformUIFragment {

	/**
	 * Used for logging and also passed as the caller key to ImageLoader2, the adapter's bind state
	 * and PostCacheReader.cachePosts.
	 */
	private static final String TAG = TransformListFragment.class.getSimpleName();

	/**
	 * Nulled in onDestroyView, which is why every delayed runnable that touches it checks it
	 * again.
	 */
	protected SwipeToLoadLayout swipeToLoadLayout;

	private NestedScrollingListView listView;
	private TransformAdapter adapter;
	private RootHeaderView headerView;
	private View pullHeaderView;
	private in.srain.cube.image.ImageLoader imageLoader;
	/**
	 * Created in onCreate, drained in onDestroyView and nulled in onDestroy; notifyRefreshComplete
	 * uses it to close the refresh after a delay.
	 */
	private MainThreadHandler taskScheduler;
	private TextView debugInfoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskScheduler = new MainThreadHandler();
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
		// The loader is attached to this fragment as its container and given the named shape
		// handler before the adapter and header receive it.
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		// Inflated without a parent; the layout must contain the debug_info, swipe_target,
		// loadstatus, swipeToLoadLayout and ptr_header ids used below.
		View rootView = LayoutInflater.from(getHostContext()).inflate(getLayoutId(), null);

		debugInfoView = (TextView) rootView.findViewById(R.id.debug_info);

		listView = (NestedScrollingListView) rootView.findViewById(R.id.swipe_target);
		// Nested scrolling is turned on only where the device supports it; otherwise the list
		// keeps its default.
		if (DeviceUtils.supportsNestedScrolling()) {
			Logger.debug(TAG, "setNestedScrollingEnabled: true");
			listView.setNestedScrollingEnabled(true);
		}
		headerView = new RootHeaderView(getHostContext());
		// Header clicks are forwarded to headerListener only when it is set, so a fragment with no
		// listener ignores them.
		headerView.setRootHeaderInnerViewClickListener(new RootHeaderView.InnerViewClickListener() {
			@Override
			public void onExpandMoreClick(ExpandMoreData data) {
				if (headerListener != null) {
					headerListener.onExpandMoreClick(data);
				}
			}
		});

		// The header is added before setAdapter, which list views on older platforms require.
		listView.addHeaderView(headerView);

		// Every adapter option comes from the fragment's UI type, read source and transformParam
		// flags, and is set before the adapter is attached to the list.
		adapter = new TransformAdapter(context, imageLoader);
		adapter.setUIType(homeUiType);
		adapter.setReadFrom(readFrom);
		adapter.setSubscribeFrom(subscribeFrom);
		adapter.setOfflineEnable(transformParam.offlineEnable);
		adapter.setUnInterestReportEnable(transformParam.unInterestReportEnable);
		adapter.setLoadMoreEnable(transformParam.loadMoreEnable);
		adapter.setAboveHeaderTopicWithSubscribeView(transformParam.aboveHeaderSubscribeEnable);
		adapter.setListener(new EmptyTransformListener() {
			@Override
			public void onTransformClick(View view, Transform transform) {
				// A click is dispatched only while the view exists and both arguments are present;
				// readFrom is recorded first so the analytics event is attributed to this list.
				if (viewCreated && view != null && transform != null) {
					UmengReporter.setReadFrom(readFrom);
					TransformDispatcher.dispatchItem(FSMain.getInstance(), view, transform, homeUiType);
				}
			}

			@Override
			public void onPostUpdated(View view, Post post) {
			}

			@Override
			public void onTransformBound(View view, Transform transform) {
				// The key is built the same way onReturnTopRefresh builds it, so its tag check
				// passes and the list scrolls to the top and refreshes.
				if (viewCreated && view != null && transform != null) {
					UmengReporter.onEvent("Action_Recommend_More");
					onReturnTopRefresh(buildCacheKey(getObjectId()), true);
				}
			}

			@Override
			public void onPostItemAction(View view, View anchor, Post post, String fromDetail) {
				if (FSMain.getInstance() != null) {
					// On a confirmed reason the post is removed, and when getUKey is non-empty the
					// remaining rows are stored under it, so the cache matches the list; a cancel
					// changes nothing.
					DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
						@Override
						public void onReasonResult(Post post, boolean canceled) {
							if (adapter != null && !canceled) {
								adapter.removePost(post.id);
								if (!StringUtils.isEmpty(getUKey())) {
									adapter.storeTagPosts(getUKey());
								}
							}
						}
					});
				}
			}
		});
		listView.setAdapter(adapter);

		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		// Retry shows the loading state, then repeats the first-request path: cached rows first,
		// then a scheduled refresh.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				showLoading();
				getPullAction(true);
			}
		});

		swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		// The fragment itself is both listener kinds, so the layout's refresh and load-more
		// gestures land in onRefresh and onLoadMore.
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);

		// The tips view inside this header shows the result count after each refresh.
		pullHeaderView = rootView.findViewById(R.id.ptr_header);

		// Hides the result tips 10 ms after creation; pullHeaderView was just assigned, so the
		// post goes through.
		showTipsDelayed(false, 10);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (viewCreated) {
					switch (scrollState) {
					// When scrolling stops, image loading and row binding resume, load-more starts
					// at the bottom, the header's top posts refresh at the first position, and
					// visible posts are cached.
					case SCROLL_STATE_IDLE:
						Logger.debug(TAG, "SCROLL_STATE_IDLE");
						ImageLoader2.onScrollIdle(context, TAG);
						adapter.setBindOnScrollStateIdle(true, TAG);

						// 滑动到底部时加载更多
						if (!ViewCompat.canScrollVertically(view, 1)) {
							onLoadStateChanged(true);
						}

						if (adapter != null) {
							ArrayList<Post> posts = adapter.getDisplayingPosts();
							if (adapter.isAtFirstPosition()) {
								headerView.notifyRefreshHeaderTopPostsView();
							}
							if (posts != null && !posts.isEmpty()) {
								PostCacheReader.getInstance().cachePosts(posts, TAG);
							}

						}
						break;
					// Fling and touch scroll both pause binding so rows are not fully bound while
					// moving.
					case SCROLL_STATE_FLING:
						Logger.debug(TAG, "SCROLL_STATE_FLING");
						ImageLoader2.onFling(context, TAG);
						adapter.setBindOnScrollStateIdle(false, TAG);
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
						ImageLoader2.onTouchScroll(context, TAG);
						adapter.setBindOnScrollStateIdle(false, TAG);
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (viewCreated) {
					if (AppConfig.TRACE_SCROLL) {
					}

					if (adapter != null) {
						// Gives the adapter the visible window; firstVisibleItem counts the header
						// view as a position.
						adapter.setDisplayRange(firstVisibleItem, visibleItemCount);
					}

					// Title alpha follows the scroll progress only when the gradient is enabled
					// and a title bar exists.
					if (titleBarTextGradient && titleBar != null) {
						setTitleAlpha(ListScrollTracker.updateScrollProgress(view, firstVisibleItem));
					}

				}
			}
		});

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any running spinner on pause so the layout does not come back still refreshing or
		// loading.
		if (swipeToLoadLayout.isRefreshing()) {
			swipeToLoadLayout.setRefreshing(false);
		}
		if (swipeToLoadLayout.isLoadingMore()) {
			swipeToLoadLayout.setLoadingMore(false);
		}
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
					onReturnTopRefresh(buildCacheKey(getObjectId()), true);
				}
			});
		}
		// Each listener added here is removed in onDestroyView; the message listener is added only
		// for isKindThirty.
		PostCacheManager.getInstance().addClearListener(clearListener);
		InteractionManager.getInstance().addListener(postListener);
		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(messageListener);
		}
		// The header is built and loaded only when a config exists and enables it; HeaderParam
		// carries the tag, UI type, read source and topic.
		if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			headerView.buildView();
			HeaderParam headerParam = new HeaderParam();
			headerParam.tag = transformParam.tag;
			headerParam.mUIType = homeUiType;
			headerParam.mReadFrom = readFrom;
			headerParam.topic = transformParam.topic;
			headerView.load(headerParam);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Listeners go first so no callback reaches half-released views, then pending scheduler
		// messages are cancelled, then each view and adapter is detached and nulled.
		FixRateMessageManager.getInstance().removeListener(messageListener);
		InteractionManager.getInstance().removeListener(postListener);
		PostCacheManager.getInstance().removeClearListener(clearListener);

		if (isNotNull(taskScheduler)) {
			taskScheduler.removeCallbacksAndMessages(null);
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(listView)) {
			listView.setOnScrollListener(null);
			listView.setAdapter(null);
			// The header is removed after the adapter is detached and before the header itself is
			// released below.
			listView.removeHeaderView(headerView);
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
		if (isNotNull(pullHeaderView)) {
			pullHeaderView = null;
		}

		// Runs the same cleanup as hiding the exception view, which also drops exceptionFragment.
		onExceptionHidden();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener objects and scheduler outlive the view and are dropped only here; the
		// scheduler is drained again in case messages were posted after onDestroyView.
		if (isNotNull(messageListener)) {
			messageListener = null;
		}
		if (isNotNull(postListener)) {
			postListener = null;
		}
		if (isNotNull(clearListener)) {
			clearListener = null;
		}
		if (isNotNull(taskScheduler)) {
			taskScheduler.removeCallbacksAndMessages(null);
			taskScheduler = null;
		}
	}

	@Override
	protected void loadData2() {
		// First-time loading takes the same path as retry: cached rows, then a refresh.
		printUiParams("onFirstTimeDataLoading");
		getPullAction(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_fragment;
	}

	@Override
	protected void onRefreshStateChanged(boolean immediate) {
		if (swipeToLoadLayout != null) {
			// Posted with a delay, so the view may be destroyed before it runs. viewCreated and the
			// field are checked again at run time. An immediate refresh waits 10 ms, otherwise 800
			// ms.
			swipeToLoadLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewCreated && swipeToLoadLayout != null) {
						swipeToLoadLayout.setRefreshing(true);
					}
				}
			}, immediate ? 10 : 800);
		}
	}

	@Override
	protected void onLoadStateChanged(boolean loading) {
		// Same pattern as onRefreshStateChanged: runs 10 ms later when loading is true, otherwise
		// 800 ms, and checks the view again before turning on the loading state.
		if (swipeToLoadLayout != null) {
			swipeToLoadLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewCreated && swipeToLoadLayout != null) {
						swipeToLoadLayout.setLoadingMore(true);
					}
				}
			}, loading ? 10 : 800);
		}
	}

	protected void getPullAction(boolean firstRequest) {
		// Cached rows come first so the list has content at once; the network refresh follows
		// after its delay.
		loadCachedPosts();
		loadInitData(firstRequest);
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// false asks for fresh data; onLoadMore passes true to ask for older rows.
		requestTransformsData(false);
	}

	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}

	/**
	 * When the post cache is cleared the visible rows are emptied and a refresh is scheduled 800
	 * ms later.
	 */
	private PostCacheManager.CacheClearListener clearListener = new PostCacheManager.CacheClearListener() {
		@Override
		public void onClear(boolean success) {
			if (viewCreated) {
				if (null != getSecondaryTag()) {
					Logger.debug(TAG, "************ onClear -> " + getSecondaryTag().tagName + " - " + getSecondaryTag().tagId + " ************");
				}
				if (adapter != null) {
					adapter.clearTransforms();
				}
				onRefreshStateChanged(false);
			}
		}
	};

	/**
	 * Mirrors interaction events into the adapter's rows; each handler acts only while the view
	 * exists and the adapter is present.
	 */
	private InteractionManager.InteractionListenerAdapter postListener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean isLiked) {
			if (viewCreated && adapter != null) {
				adapter.updateLikeState(view, postId, isLiked);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId, boolean isPraised) {
			if (viewCreated && adapter != null) {
				// Praise changes use the same like-state update as likes.
				adapter.updateLikeState(view, postId, isPraised);
			}
		}

		@Override
		public void onCommentAdded(long postId, long commentId) {
			if (viewCreated && adapter != null) {
				adapter.updateCommentCount(postId, true);
			}
		}

		@Override
		public void onCommentDeleted(long postId, long commentId) {
			if (viewCreated && adapter != null) {
				adapter.updateCommentCount(postId, false);
			}
		}

		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (viewCreated && adapter != null) {
				adapter.removePost(postId);
				// After a removal the remaining rows are stored under getUKey when it is
				// non-empty, keeping the cache in step.
				if (!StringUtils.isEmpty(getUKey())) {
					adapter.storeTagPosts(getUKey());
				}
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas postMetas) {
			if (viewCreated) {
				Logger.debug(TAG, "onMetaInfoUpdate");
				// Meta updates are dropped while the exception view is showing, so its rows are
				// not refreshed underneath it.
				if (isExceptionState()) {
					Logger.debug(TAG, "onMetaInfoUpdate breaked. isItemRunning = " + isExceptionState());
					return;
				}
				if (adapter != null && postMetas != null) {
					adapter.updatePostMetas(postMetas);
				}
			}
		}

		@Override
		public void onTopicsLoaded(Topics topics, int req) {
			// Only for isSpecialKindB: a null or empty topic list shows the exception view, any
			// other list hides it.
			if (isSpecialKindB()) {
				if (topics == null || topics.isEmpty()) {
					showException();
				} else {
					hideException();
				}
			}
		}

		@Override
		public void onStringEvent(String type, long objectId) {
			// The type matches "tag" ignoring case; both the tag-follow and topic-follow state are
			// updated for objectId.
			if ("tag".equalsIgnoreCase(type)) {
				if (adapter != null) {
					adapter.updateTagFollow(null, objectId, true);
					adapter.updateTopicFollowing(objectId, true);
				}
			}
		}

		@Override
		public void onStringRemoved(String type, long objectId) {
			if ("tag".equalsIgnoreCase(type)) {
				if (adapter != null) {
					adapter.updateTagFollow(null, objectId, false);
					adapter.updateTopicFollowing(objectId, false);
				}
			}
		}
	};

	private FixRateMessageManager.FixRateListener messageListener = new FixRateMessageManager.FixRateListener() {
		@Override
		public void onStatUpdate(MessageStat stat, boolean hasProfit) {
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (adapter != null) {
			}
		}
	};

	@Override
	public void onConfigurationSaved(Configuration backup) {
		super.onConfigurationSaved(backup);
		// A saved configuration schedules a refresh 10 ms later.
		onRefreshStateChanged(true);
	}

	/**
	 * 从本地缓存中读取帖子类对象集合
	 */
	private void loadCachedPosts() {
		Logger.debug(TAG, "invokeInitCache");
		Logger.debug(TAG, "load posts: invokeInitCache, getUKey() = " + getUKey());
		// Reads the transforms stored under getUKey; a null result leaves the adapter as it is.
		Transforms transforms = PostCacheManager.getInstance().getCachedTransforms(getUKey());
		setTransforms(transforms);
	}

	/**
	 * 设置帖子类集合数据
	 */
	protected void setTransforms(Transforms transforms) {
		// A null argument leaves the rows untouched, but showSuccess still runs.
		if (adapter != null && transforms != null) {
			adapter.resetTransforms(transforms);
			adapter.notifyDataSetChanged();
		}
		showSuccess();
	}

	/**
	 * 初始化数据
	 */
	private void loadInitData(boolean showTips) {
		Logger.debug(TAG, "load posts: invokeInitData, tagId = " + getObjectId() + ", is CR = " + isKindThirty());
		// autoRefresh picks the delay: for example showTips false and none of the three kinds
		// gives false, so the refresh waits 800 ms instead of 10 ms.
		boolean isLoadedAny = isKindThirty() || isKindEight() || isRightLayout();
		boolean autoRefresh = showTips || isLoadedAny;
		onRefreshStateChanged(autoRefresh);
	}

	/**
	 * 设置当前为标签滚动到最上方
	 */
	@Override
	public void onReturnTop(String tag, boolean smooth) {
		super.onReturnTop(tag, smooth);
		// Acts only when the tag equals this fragment's cache key ignoring case, so broadcasts for
		// other lists are ignored.
		if (viewCreated && buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			if (smooth) {
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onReturnTopRefresh(String tag, boolean smooth) {
		super.onReturnTopRefresh(tag, smooth);
		// Scrolls to the top first, then schedules a refresh 10 ms later.
		if (viewCreated && buildCacheKey(getObjectId()).equalsIgnoreCase(tag)) {
			onReturnTop(tag, smooth);
			onRefreshStateChanged(true);
		}
	}

	/**
	 * load true requests like onRefresh, with false; load false requests like onLoadMore, with
	 * true.
	 */
	public void requestPosts(boolean load) {
		if (load) {
			requestTransformsData(false);
		} else {
			requestTransformsData(true);
		}
	}

	@Override
	protected void handlePostsResult(PostsResult result, boolean refresh) {
		super.handlePostsResult(result, refresh);

		// count stays 0 when the result, its data or its posts are null, so notifyRefreshComplete
		// shows the empty message.
		int count = 0;
		if (result != null && result.data != null && result.data.posts != null) {
			count = result.data.posts.size();
			String postDetail = count + "篇帖子";
			// The load-more placeholder is removed before merging so it never sits among new rows;
			// it is added back below only for prepend results.
			adapter.removeLoadMorePost();

			if (refresh) {
				updateLoadState(result.data.posts.size());
			}

			updateLoadState(result.data.posts.size());
			// Both spinners are stopped before the rows change.
			if (swipeToLoadLayout != null) {
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}

			// The conversion follows transformParam's insert flag and adapter UI type.
			Transforms transforms = TransformBuilder.resultToTransforms(result, transformParam.transformInsertEnable, false, transformParam.transformAdapterUIType);
			// A refresh replaces every row, a prepend adds at the top, an append adds at the
			// bottom; a result of none of these kinds changes no rows but still notifies.
			if (result.isRefreshResult()) {
				adapter.resetTransforms(transforms);
			} else if (result.isPrependResult()) {
				adapter.prependTransforms(transforms);
			} else if (result.isAppendResult()) {
				adapter.appendTransforms(transforms);
			}

			if (result.isPrependResult()) {
				adapter.addLoadMorePost(count);
			}
			adapter.notifyDataSetChanged();

			showSuccess();

			String append = "succ: " + postDetail + ", tagId = " + getObjectId() + ", append -> " + result.data.append;
			Logger.debug(TAG, append);

			// Storing runs later on a background task, so the view may be gone by then. viewCreated
			// and the adapter are checked again inside.
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					if (viewCreated && adapter != null) {
						if (!StringUtils.isEmpty(getUKey())) {
							adapter.storeTagPosts(getUKey());
						}
					}
				}
			});
		} else {
			showSuccess();
		}

		// Runs for every result, including a null one, so the tip and close always follow.
		notifyRefreshComplete(count);
	}

	@Override
	protected void handleError(VolleyError volleyError) {
		super.handleError(volleyError);
		// An error reports 0 posts, so the empty message is shown.
		notifyRefreshComplete(0);
	}

	/**
	 * INVISIBLE rather than GONE keeps the tip's space in the header; the runnable checks
	 * pullHeaderView again because it may be nulled before it runs.
	 */
	private void showTipsDelayed(final boolean show, long delay) {
		if (pullHeaderView != null) {
			pullHeaderView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pullHeaderView != null) {
						View resultView = pullHeaderView.findViewById(R.id.recommend_result_tips);
						resultView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}, delay);
		}
	}

	private void notifyRefreshComplete(int postCount) {
		if (pullHeaderView != null) {
			// For example, with the recommend engine 12 posts wait 2000 ms and 0 posts 1000 ms
			// before closing; without it the close is posted with no delay.
			int delay = postCount > 0 ? 2000 : 1000;
			int succDelay = transformParam.useRecommendEngine ? delay : 0;
			// The chosen format string is filled with postCount.
			String MsgFormat = getString(postCount > 0 ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty);
			String message = String.format(MsgFormat, postCount);
			TextView UIMessage = (TextView) pullHeaderView.findViewById(R.id.recommend_result_tips);
			UIMessage.setText(message);
			// The tip shows after 10 ms and is hidden 600 ms after the close runnable runs.
			showTipsDelayed(true, 10);

			// taskScheduler lives from onCreate to onDestroy, so it is non-null while a view
			// exists.
			taskScheduler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (viewCreated) {
						if (swipeToLoadLayout != null) {
							swipeToLoadLayout.setRefreshing(false);
						}
						showTipsDelayed(false, 600);
					}
				}
			}, succDelay);

			if (null != getSecondaryTag()) {
				String filterType = getPostCount() + "条帖子";
				String tagName = getSecondaryTag().tagName + " - " + getSecondaryTag().tagId;
				Logger.debug(TAG, "====== notifyRefreshComplete -> " + filterType + ", " + tagName + " ======");
			}
			updateDebugInfo();
			Logger.debug(TAG, "notifyRefreshComplete: tagId = " + getObjectId());
		}
	}

	@Override
	protected long getSinceId() {
		// Newer requests start from the first row's post id and older ones from the last; without
		// an adapter the base class values are used.
		return adapter != null ? adapter.getFirstPostId() : super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		return adapter != null ? adapter.getLastPostId() : super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		// The header view lies outside the adapter's count, and the placeholder row is subtracted:
		// for example 21 rows including a placeholder give 20.
		int count = 0;
		if (adapter != null) {
			count = adapter.getCount();
			if (adapter.hasLoadMorePost()) {
				--count;
			}
		}
		return count;
	}

	private void updateDebugInfo() {
		// The debug view is filled and shown only when the debug flag is on.
		if (AppConfig.SHOW_DEBUG_INFO) {
			StringBuilder builder = new StringBuilder();
			builder.append("\n");
			String totalInfo = "帖子总条数: " + getPostCount();
			builder.append(totalInfo).append("\n");
			debugInfoView.setText(builder.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Fragment createExceptionFragment() {
		// Rows are cleared first so the list behind the exception view is empty.
		if (adapter != null) {
			adapter.clearTransforms();
		}
		TransformExceptionFragment fragment = new TransformExceptionFragment();
		return fragment;
	}

	@Override
	protected void onExceptionHidden() {
		// For isSpecialKindB, hiding the exception reloads the topics and schedules a load-more.
		if (isSpecialKindB()) {
			InteractionManager.getInstance().reloadTopics();
			onLoadStateChanged(true);
		}
		if (exceptionFragment != null) {
			exceptionFragment = null;
		}
	}

	@Override
	public void setHeaderListener(RootHeaderView.InnerViewClickListener headerListener) {
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Returns false once the list is released, for example after onDestroyView.
		if (listView != null) {
			return listView.canScrollVertically(direction);
		}
		return false;
	}

	@Override
	public void onFlingOver(int dy, long duration) {
		// The remaining fling distance dy is passed on to the list as a smooth scroll.
		if (listView != null) {
			listView.smoothScrollBy(0, dy);
		}
	}

}
