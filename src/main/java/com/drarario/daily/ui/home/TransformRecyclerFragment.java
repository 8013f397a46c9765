/*
 * Shows a two-column staggered grid of transforms. The grid is filled first from the post cache
 * and then from the network, and swipe gestures drive refresh and load-more. onRefresh and
 * onLoadMore call requestTransformsData. Results arriving in handlePostsResult are merged into the
 * adapter according to the result's replace, newer or older mode. That method also clears the
 * swipe indicators, shows a count tip in the header and writes the list back to the cache on a
 * background task. Listeners registered in onViewCreated update items in place and are removed in
 * onDestroyView, which also nulls the view fields, so posted runnables and callbacks check
 * viewCreated or null first.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.share.ShareManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.home.optimize.SpacingItemDecoration;
import com.drarario.daily.ui.home.optimize.TransformAdapter2;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

public class TransformRecyclerFragment extends TransformUIFragment implements UserInfoFragment.UserDataListener {

	private static final String TAG = TransformRecyclerFragment.class.getSimpleName();

	private Activity activity;

	/**
	 * Main-thread handler, not the list adapter; showRefreshResult posts the delayed tip hide on
	 * it. It is created in onCreate and again in onViewCreated if onDestroyView cleared it.
	 */
	private MainThreadHandler adapter;

	private View headerView;

	private RecyclerView recyclerView;
	private TransformAdapter2 itemAdapter;

	private SwipeToLoadLayout swipeToLoadLayout;

	private in.srain.cube.image.ImageLoader imageManager;

	/**
	 * Last batch received while ShareManager was sharing; onResume hands it to the pending
	 * platforms again.
	 */
	private Posts posts = new Posts();
	
	/**
	 * shareEnabled copies ShareManager's sharing flag at the last result. The other two flags
	 * become true once a non-empty batch was shared, and nothing here resets them, so each later
	 * onResume shares posts again.
	 */
	private boolean shareEnabled = false;
	private boolean sharePending = false;
	private boolean shareReady = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MainThreadHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private TextView debugInfoView;

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// The cube image loader is created for the host context, attached to this fragment and
		// passed to the item adapter for loading item images.
		imageManager = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);

		// The layout comes from getLayoutId so that subclasses can swap it; the group
		// list does this.
		View view = layoutInflater.inflate(getLayoutId(), null);

		debugInfoView = (TextView) view.findViewById(R.id.debug_info);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry shows the loading state, then reloads the cached posts and starts the
				// refresh indicator again.
				showLoading();
				reloadData();
			}
		});

		swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);

		headerView = view.findViewById(R.id.ptr_header);
		// Hides the result tip 10 ms after posting; showRefreshResult makes it visible again with
		// the count.
		setRecommendTipVisible(false, 10);

		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

		getResources().getColor(R.color.transparent);
		// The same pixel offset p is used both as the list padding and as the spacing between
		// items.
		int p = getResources().getDimensionPixelOffset(R.dimen.dimen_center_recycler_padding);
		recyclerView.setPadding(p, p, p, p);

		int spacing = p;
		boolean includeEdge = false;
		SpacingItemDecoration mItemDecoration = new SpacingItemDecoration(spacing, 0, includeEdge);
		recyclerView.addItemDecoration(mItemDecoration);

		// Two vertical columns. With GAP_HANDLING_NONE the manager does not fix gaps on its own,
		// so each scroll state change calls invalidateSpanAssignments and spans are reassigned on
		// the next layout.
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); 
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				layoutManager.invalidateSpanAssignments();
			}
		});
		recyclerView.setLayoutManager(layoutManager);

		itemAdapter = new TransformAdapter2(context, imageManager);
		itemAdapter.setHeaderView(null);
		// Offline, load-more and scroll behaviour of the adapter come from transformParam.
		itemAdapter.setOfflineEnable(transformParam.offlineEnable);
		itemAdapter.setLoadMoreEnabled(transformParam.loadMoreEnable);
		itemAdapter.setScrollEnabled(transformParam.unInterestReportEnable);

		itemAdapter.setOnItemClickListener(new TransformAdapter2.OnTransformItemClickListener() {

			@Override
			public void onItemClick(View v, Transform t) {
				// Clicks that arrive after the view is destroyed, or without a view or item, are
				// ignored.
				if (!viewCreated || v == null || t == null) {
					return;
				}

				// The read source is recorded before the detail opens so the report is attributed
				// to this entry.
				UmengReporter.setReadFrom(readFrom); // 设置item来源入口
				TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), v, t, homeUiType);
			}

			@Override
			public void onLoadMoreClick(View v, Transform t) {
				if (!viewCreated || v == null || t != null) {
					return;
				}
			}

		});

		recyclerView.setAdapter(itemAdapter);

		// This listener is set in addition to the one added above; both receive scroll state
		// changes.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				if (!viewCreated) {
					return;
				}

				Logger.d(TAG, "RecyclerView.onScrolled");
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (!viewCreated) {
					return;
				}

				// Image loading follows the scroll state. The adapter is told to bind items fully
				// only while the list is idle and to hold back while it is dragged or flung.
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					Logger.d(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					itemAdapter.setBindOnScrollStateIdle(true, TAG);
					if (itemAdapter != null) {
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					Logger.d(TAG, "SCROLL_STATE_DRAGGING");
					ImageLoader2.onTouchScroll(context, TAG);
					itemAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					Logger.d(TAG, "SCROLL_STATE_SETTLING");
					ImageLoader2.onFling(context, TAG);
					itemAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				}

				// When scrolling stops and the list cannot move further down
				// (canScrollVertically(1) is false), the swipe layout enters its load-more state
				// after 10 ms.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
					onLoadStateChanged(true);
				}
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

		// onDestroyView nulls the handler, so a new view on the same fragment instance needs a
		// fresh one.
		if (adapter == null) {
			adapter = new MainThreadHandler();
		}

		PostCacheManager.getInstance().addClearListener(cacheClearListener);

		InteractionManager.getInstance().addListener(itemStateListener);

		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(messageStatListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each listener is removed from its manager, so the manager keeps no reference to this
		// fragment. The listeners are kept so that onViewCreated can register them again.
		PostCacheManager.getInstance().removeClearListener(cacheClearListener);

		FixRateMessageManager.getInstance().removeListener(messageStatListener);
		
		InteractionManager.getInstance().removeListener(itemStateListener);

		if (isNotNull(adapter)) {
			// Drops pending tip-hide runnables so they do not run after the view is gone.
			adapter.removeCallbacksAndMessages(null);
			adapter = null;
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(recyclerView)) {
			// The adapter is detached from the RecyclerView before both references are dropped.
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (isNotNull(itemAdapter)) {
			itemAdapter.setOnItemClickListener(null);
			itemAdapter.clearIfHasPosts();
			itemAdapter = null;
		}

		if (isNotNull(imageManager)) {
			imageManager = null;
		}

		if (swipeToLoadLayout != null) {
			swipeToLoadLayout.setOnRefreshListener(null);
			swipeToLoadLayout.setOnLoadMoreListener(null);
			swipeToLoadLayout = null;
		}

		if (isNotNull(headerView)) {
			headerView = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Resends the stored batch on each return to the foreground once a share has been started.
		if (shareReady && sharePending && posts != null && posts.size() > 0) {
			ShareManager.getInstance().shareToPendingPlatforms(posts);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		printUiParams("onFirstTimeDataLoading");
		reloadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_recycler;
	}

	/**
	 * Posts setRefreshing(true) after 10 ms when start is true and after 800 ms otherwise; start
	 * only picks the delay. The runnable rechecks viewCreated and the field because the view can
	 * be destroyed while the task waits.
	 */
	@Override
	protected void onRefreshStateChanged(final boolean start) {
		if (swipeToLoadLayout == null) {
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!viewCreated) {
					return;
				}

				if (swipeToLoadLayout != null) {
					swipeToLoadLayout.setRefreshing(true);
				}
			}
		};
		swipeToLoadLayout.postDelayed(task, start ? 10L : 800L);
	}
	
	/**
	 * Same delay rule as onRefreshStateChanged, but for the load-more indicator.
	 */
	@Override
	protected void onLoadStateChanged(final boolean start) {
		if (swipeToLoadLayout == null) {
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (!viewCreated) {
					return;
				}
				
				if (swipeToLoadLayout != null) {
					swipeToLoadLayout.setLoadingMore(true);
				}
			}
		};
		swipeToLoadLayout.postDelayed(task, start ? 10L : 800L);
	}

	/**
	 * Cached posts are shown at once; the refresh indicator then starts, and its listener is
	 * onRefresh.
	 */
	private void reloadData() {
		loadCachedPosts();
		loadInitialPosts();
	}

	@Override
	public void onRefresh() {
		Logger.d(TAG, "swipe callback: onRefresh");
		requestTransformsData(false);
	}


	@Override
	public void onLoadMore() {
		Logger.d(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.d(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
	}

	private void loadCachedPosts() {
		Logger.d(TAG, "invokeInitCache");
		Logger.d(TAG, "load posts: invokeInitCache, getUKey() = " + getUKey());
		// The cache is keyed by getUKey(). If nothing is cached, the list is left as it is.
		Transforms mPostItems = PostCacheManager.getInstance().getCachedTransforms(getUKey());
		if (mPostItems != null) {
			loadTransforms(mPostItems);
		}
	}

	protected void loadTransforms(Transforms mPostItems) {
		if (itemAdapter != null) {
			itemAdapter.replaceAll(mPostItems);
			itemAdapter.notifyDataSetChanged();
		}

		// showSuccess runs even when the adapter is already gone.
		showSuccess();
	}

	private void loadInitialPosts() {
		Logger.d(TAG, "load posts: invokeInitData, tagId = " + getObjectId() + ", is CR = " + isKindThirty());

		boolean startRefresh = false;
		// Kinds thirty and eight start the refresh after 10 ms; every other kind waits 800 ms.
		if (isKindThirty() || isKindEight()) {
			startRefresh = true;
		}

		onRefreshStateChanged(startRefresh);
	}

	@Override
	public void onReturnTop(String tagId, boolean reselect) {
		super.onReturnTop(tagId, reselect);

		if (!viewCreated) {
			return;
		}

		// The tagId is compared case-insensitively with this fragment's cache key. Either value of
		// reselect scrolls smoothly to the top.
		if (buildCacheKey(getObjectId()).equalsIgnoreCase(tagId)) {
			if (reselect) {
				recyclerView.smoothScrollToPosition(0);
			} else {
				recyclerView.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String tagId, boolean unselect) {
		super.onReturnTopRefresh(tagId, unselect);

		if (!viewCreated) {
			return;
		}

		if (buildCacheKey(getObjectId()).equalsIgnoreCase(tagId)) {
			// Scrolls to the top first, then starts the refresh after 10 ms.
			onReturnTop(tagId, unselect);
			onRefreshStateChanged(true);
		}
	}

	public void requestPosts(boolean refresh, boolean firstTimeLoad) {
		// true asks for the newest data (requestTransformsData(false)); false pages further
		// (requestTransformsData(true)).
		if (refresh) {
			requestTransformsData(false);
		} else {
			requestTransformsData(true);
		}
	}

	@Override
	protected void handlePostsResult(PostsResult result, boolean append) {
		super.handlePostsResult(result, append);

		int sizeServer = 0;

		String succInfo = "";
		// Only a result carrying a post list changes the adapter. Otherwise the list stays as it
		// is, and the tip reports 0.
		if (result != null && result.data != null && result.data.posts != null) {
			sizeServer = result.data.posts.size();

			succInfo = sizeServer + "篇帖子";
			// The load-more footer is removed before merging so it does not end up among the
			// posts.
			itemAdapter.removeLoadMore();

			// 设置更多数据
			if (append) {
				updateLoadState(result.data.posts.size());
			}

			updateLoadState(result.data.posts.size());

			// 取消fresh与refresh
			if (swipeToLoadLayout != null) {
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}

			// 解析日期
			Posts posts = parsePublishDates(result.data.posts);

			// For example, a replace result with 20 posts leaves exactly those 20. Five newer
			// posts are put in front, and five older posts go to the end.
			if (result.isReplace()) {
				itemAdapter.replaceAll(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isLoadNewer()) {
				itemAdapter.addToHead(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isLoadOlder()) {
				itemAdapter.addToTail(TransformBuilder.postsToTransformsDefault(result.data.posts));
			}
			
			// After newer posts a footer carrying the server count is added. An append call
			// removes it again just below.
			if (result.isLoadNewer()) {
				itemAdapter.addLoadMore(sizeServer);
			}
			
			if (append) {
				itemAdapter.removeLoadMore();
			}
			
			if (!append) {
				posts.size();
			} else {
				posts.size();
			}

			// 更新数据
			itemAdapter.notifyDataSetChanged();

			showSuccess();

			String msg = "succ: " + succInfo + ", tagId = " + getObjectId() + ", append -> " + result.data.append;
			Logger.d(TAG, msg);

			// 添加到缓存
			TaskManager.submit(new BackgroundTask() {
				@Override
				protected void execute() {
					if (!viewCreated || itemAdapter == null) {
						return;
					}

					if (StringUtils.isEmpty(getUKey())) {
						return;
					}

					itemAdapter.storeTagPosts(getUKey());
				}
			});
			
			// While ShareManager is sharing, the received batch is kept and shared. The sharing
			// flag is then turned off, so only the first non-empty batch is shared this way.
			shareEnabled = ShareManager.getInstance().sharing;
			if(shareEnabled) {
				this.posts = result.data.posts;
			
				if(posts != null && posts.size() > 0) {
					sharePending = shareEnabled;
					ShareManager.getInstance().shareToPendingPlatforms(posts);
					shareReady = true;
					ShareManager.getInstance().setSharing(false);
				}
			}
		} else {
			showSuccess();
		}

		// Runs for both branches, with 0 when the result had no posts.
		showRefreshResult(sizeServer);
	}

	@Override
	protected void handleError(VolleyError error) {
		super.handleError(error);

		// A failed request shows the empty-result tip with a count of 0.
		showRefreshResult(0);
	}

	private void setRecommendTipVisible(final boolean visible, long delay) {
		if (headerView == null) {
			return;
		}

		// INVISIBLE keeps the tip's space in the header, so the header height does not change.
		headerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (headerView != null) {
					headerView.findViewById(R.id.recommend_result_tips).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}, delay);
	}

	/**
	 * With 12 posts, the complete string is formatted with 12 and the indicator stops after 2000
	 * ms. With 0 posts it shows the empty string and stops after 1000 ms. When the recommend
	 * engine is off, the delay is 0. The tip is hidden 600 ms after the indicator stops.
	 */
	private void showRefreshResult(int size) {
		if (headerView == null) {
			return;
		}

		int res = size > 0 ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty;
		int delay = size > 0 ? 2000 : 1000;
		if (!transformParam.useRecommendEngine) {
			delay = 0;
		}
		String tips = String.format(getString(res), size);
		((TextView) headerView.findViewById(R.id.recommend_result_tips)).setText(tips);
		setRecommendTipVisible(true, 10);

		adapter.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!viewCreated) {
					return;
				}

				if (swipeToLoadLayout != null) {
					swipeToLoadLayout.setRefreshing(false);
				}
				setRecommendTipVisible(false, 600);
			}
		}, delay);

		if (getSecondaryTag() != null) {
			String tagInfo = getSecondaryTag().tagName + " - " + getSecondaryTag().tagId;
			Logger.d(TAG, "====== notifyRefreshComplete -> " + getPostCount() + "条帖子, " + tagInfo + " ======");
		}

		updateDebugInfo();

		Logger.d(TAG, "notifyRefreshComplete: tagId = " + getObjectId());
	}

	@Override
	public void onConfigurationSaved(Configuration config) {
		super.onConfigurationSaved(config);

		onRefreshStateChanged(true);
	}

	@Override
	protected long getSinceId() {
		// The first shown post id becomes the since id, and the last one becomes the max id below.
		// The base class value is used only when the adapter is gone.
		if (itemAdapter != null) {
			return itemAdapter.getFirstPostId();
		}
		return super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		if (itemAdapter != null) {
			return itemAdapter.getLastPostId();
		}
		return super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		// The footer is not a post: 21 adapter items with a footer count as 20.
		int size = 0;
		if (itemAdapter != null) {
			size = itemAdapter.totalCount();

			// 减掉最后一条更多
			if (itemAdapter.hasLoadMore()) {
				size--;
			}
		}
		return size;
	}

	private void updateDebugInfo() {
		// The post count is shown only in debug builds.
		if (AppConfig.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("帖子总条数: " + getPostCount()).append("\n");
			debugInfoView.setText(sb.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// A negative direction checks upward scrolling, a positive one downward; with no list it
		// returns false.
		return recyclerView != null && recyclerView.canScrollVertically(direction);
	}

	@Override
	public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent params) {
	}

	@Override
	public void onFlingOver(int delta, long delay) {
		// Scrolls vertically by delta pixels.
		if (recyclerView != null) {
			recyclerView.smoothScrollBy(0, delta);
		}
	}

	@Override
	protected Fragment createExceptionFragment() {
		return null;
	}

	@Override
	protected void onExceptionHidden() {
	}

	private Posts parsePublishDates(Posts mPostItemsResp) {
		// A null or empty list is returned unchanged. Otherwise each post's date string is parsed
		// with this pattern, and the same list is returned.
		if (null == mPostItemsResp || mPostItemsResp.isEmpty()) {
			return mPostItemsResp;
		}

		for (Post post : mPostItemsResp) {
			post.dateMills = DateUtils.parseToMillis(post.date, "yyyy-MM-dd HH:mm:ss");
		}

		return mPostItemsResp;
	}

	/**
	 * When the cache is cleared, the shown posts are dropped and the refresh starts after 800 ms.
	 */
	private PostCacheManager.CacheClearListener cacheClearListener = new PostCacheManager.CacheClearListener() {
		@Override
		public void onClear(boolean isUser) {
			if (!viewCreated) {
				return;
			}

			if (getSecondaryTag() != null) {
				Logger.d(TAG, "************ onClear -> " + getSecondaryTag().tagName + " - " + getSecondaryTag().tagId + " ************");
			}

			if (itemAdapter != null) {
				itemAdapter.clearPosts();
			}

			onRefreshStateChanged(false);
		}
	};

	// 本地点赞或删除制定item
	private InteractionManager.InteractionListenerAdapter itemStateListener = new InteractionManager.InteractionListenerAdapter() {
		// Like and praise changes both update the item's like state.
		@Override
		public void onLikeChanged(final TransformItemView itemView, final long id, final boolean like) {
			if (!viewCreated || itemAdapter == null) {
				return;
			}
			itemAdapter.updateLike(itemView, id, like);
		}

		@Override
		public void onPraiseChanged(final TransformItemView itemView, final long id, final boolean like) {
			if (!viewCreated || itemAdapter == null) {
				return;
			}
			itemAdapter.updateLike(itemView, id, like);
		}

		@Override
		public void onCommentDeleted(final long mainPostId, long commentId) {
			if (!viewCreated || itemAdapter == null) {
				return;
			}
			// The comment count of the main post is decremented here and incremented in
			// onCommentAdded.
			itemAdapter.updateCommentCount(mainPostId, false);
		}

		@Override
		public void onCommentAdded(final long mainPostId, long commentId) {
			if (!viewCreated || itemAdapter == null) {
				return;
			}
			itemAdapter.updateCommentCount(mainPostId, true);
		}

		@Override
		public void onPostPublished(final long id) {
		}

		@Override
		public void onPostDeleted(final long id) {
			if (!viewCreated || itemAdapter == null) {
				return;
			}

			// After removal, the cache is rewritten directly in this callback so that a reload
			// does not bring the deleted post back.
			itemAdapter.removePost(id);

			// 更新缓存数据
			if (!StringUtils.isEmpty(getUKey())) {
				itemAdapter.storeTagPosts(getUKey());
			}
		}

		@Override
		public void onPostMetasLoaded(PostMetas infos) {
			if (!viewCreated) {
				return;
			}
			Logger.d(TAG, "onMetaInfoUpdate");
			// Meta updates are skipped while the fragment is in its exception state.
			if (isExceptionState()) {
				Logger.d(TAG, "onMetaInfoUpdate breaked. isItemRunning = " + isExceptionState());
				return;
			}

			if (itemAdapter != null && infos != null) {
				itemAdapter.updateMetaInfo(infos);
			}
		}
	};
	
	private FixRateMessageManager.FixRateListener messageStatListener = new FixRateMessageManager.FixRateListener() {
		@Override
		public void onStatUpdate(MessageStat stats, boolean hasProfit) {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (itemAdapter != null) {
			}
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
			}
		}
	};

}
