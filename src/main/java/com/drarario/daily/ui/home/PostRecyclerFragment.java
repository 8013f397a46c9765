/*
 * Lists a tag's posts in a two-column staggered grid under a pull-to-refresh layout. loadData2
 * pushes the cached transforms through handlePostsResult as a cache result, then InitialLoadTask
 * puts the layout into refreshing. The onRefresh and onLoadMore gestures go through
 * dispatchRequest to requestPosts, which picks one of three DailyApi calls by tagId.
 * PostsResultCallback sends each answer back to handlePostsResult, which changes the adapter,
 * stores network pages with PostsCacheTask and lets notifyRefreshComplete show a count tip and end
 * the indicators on timers. The static nested listeners and tasks reach the fragment's fields
 * directly and check postAdapter, swipeLayout or headerView for null, so they do nothing once the
 * view is gone.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.home.optimize.SpacingItemDecoration;
import com.drarario.daily.ui.home.optimize.TransformAdapter2;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

/**
 * Tag post list in a two-column staggered grid. Cached posts are shown first, and the network
 * request follows 800 ms later. The PostCacheManager listener lives for the whole fragment; the
 * InteractionManager, UserManager and HomeFragment registrations live only as long as the view.
 */
public class PostRecyclerFragment extends PostTransformFragment
		implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, FeedStateListener,
		UserInfoFragment.UserDataListener {

	static final String TAG = PostRecyclerFragment.class.getSimpleName();

	/**
	 * Created in onCreateView and tied to this fragment with tryToAttachToContainer; the adapter
	 * receives the same loader.
	 */
	private in.srain.cube.image.ImageLoader imageLoader;
	// UI
	private RecyclerView recyclerView;
	/**
	 * Filled and made visible by showDebugInfo, and only when AppConfig.DEBUG is on.
	 */
	private TextView debugInfoView;

	private Activity activity;
	
	// Data
	TransformAdapter2 postAdapter;

	// Task
	private MainThreadHandler delayedTaskQueue;

	// Event
	private PostCacheManager.CacheClearListener postsListener = new PostsChangedListener(this);
	/**
	 * Created with the fragment, set to null in onDestroyView and created again in onViewCreated
	 * when the view comes back, so each view registers its own listener object.
	 */
	private InteractionManager.InteractionListener userStateListener = new UserStateChangedListener(this);
	/**
	 * Same lifetime as userStateListener, but onViewCreated registers it only when isSubscribedTag
	 * holds (tagId 30).
	 */
	private UserManager.UserStateListener accountListener = new AccountChangedListener(this);
	
	// SWIP
	SwipeToLoadLayout swipeLayout;
	/**
	 * Pull header that holds the recommend_result_tips view; notifyRefreshComplete writes the
	 * count into it and HeaderDelayTask shows or hides it.
	 */
	View headerView;

	/**
	 * The handler and the cache listener are set up here rather than with the view, so they
	 * survive view re-creation; onDestroy takes both down, while onDestroyView only empties the
	 * handler's queue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delayedTaskQueue = new MainThreadHandler();
		PostCacheManager.getInstance().addClearListener(postsListener);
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

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);

		// No parent is given, so the root's own layout parameters from the XML are not applied.
		View view = layoutInflater.inflate(R.layout.fragment_post_recycler, null);

		debugInfoView = (TextView) view.findViewById(R.id.debug_info);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry shows the loading state and asks for a refresh, not a load-more.
		loadStatusContainer.setOnRetryListener(new RetryClickListener(this));
		
		// SwipeToLoadLayout
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		// The fragment itself answers both gestures through onRefresh and onLoadMore.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		headerView = view.findViewById(R.id.ptr_header);
		// Hides the result tip 10 ms after creation, so the header starts without a count.
		scheduleHeaderAction(false, 10);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		getResources().getColor(R.color.transparent);
		int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_center_recycler_padding);
		// The same padding goes on all four sides of the list and into the spacing decoration
		// between items.
		recyclerView.setPadding(padding, padding, padding, padding);
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(padding, 0, false);
		recyclerView.addItemDecoration(itemDecoration);
		// Two vertical columns; with GAP_HANDLING_NONE the grid does not move items between
		// columns on its own, which is why PostsScrollLoader invalidates span assignments on every
		// scroll state change.
		final StaggeredGridLayoutManager staggeredGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		staggeredGridLayout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.addOnScrollListener(new PostsScrollLoader(this, staggeredGridLayout));
		recyclerView.setLayoutManager(staggeredGridLayout);

		postAdapter = new TransformAdapter2(context, imageLoader);
		postAdapter.setHeaderView(null);
		// Both switches come from the arguments read in PostTransformFragment.onCreate.
		postAdapter.setOfflineEnable(offlineEnable);
		postAdapter.setLoadMoreEnabled(loadMoreEnable);
		postAdapter.setOnItemClickListener(new PostItemClickListener(this));
		recyclerView.setAdapter(postAdapter);
		
		// setOnScrollListener keeps one listener apart from those added with addOnScrollListener,
		// so PostsScrollLoader and PostsScrollListener both receive scroll state changes.
		recyclerView.setOnScrollListener(new PostsScrollListener(this));
		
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
	public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent component) {
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Non-null for the first view and null after an onDestroyView; recreating them lets a
		// returning view register again.
		if (userStateListener == null) userStateListener = new UserStateChangedListener(this);
		if (accountListener == null) accountListener = new AccountChangedListener(this);
		InteractionManager.getInstance().addListener(userStateListener);
		if (isSubscribedTag()) {
			UserManager.getInstance().addUserListener(accountListener);
		}
		// When no HomeFragment instance exists, this view gets no feed state callbacks.
		HomeFragment homeFragment = HomeFragment.getInstance();
		if (homeFragment != null) {
			homeFragment.addListener(this);
		}
	}
	
	/**
	 * Undoes the registrations from onViewCreated and drops every view reference. Tasks posted
	 * with swipeLayout.postDelayed or headerView.postDelayed are not removed here; they check
	 * those fields for null and do nothing once they are cleared.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UserManager.getInstance().removeUserListener(accountListener);
		if (isNotNull(accountListener)) accountListener = null;
		InteractionManager.getInstance().removeListener(userStateListener);
		if (isNotNull(userStateListener)) userStateListener = null;
		HomeFragment homeFragment = HomeFragment.getInstance();
		if (homeFragment != null) {
			homeFragment.removeListener(this);
		}

		if (isNotNull(delayedTaskQueue)) {
			// Drops any pending RefreshCompleteTask so it cannot run against the released views.
			delayedTaskQueue.removeCallbacksAndMessages(null);
		}
		
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		
		if (isNotNull(recyclerView)) {
			recyclerView = null;
		}
		
		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}
		
		if (isNotNull(postAdapter)) {
			// The click listener and the posts are cleared before the reference is dropped;
			// callbacks that check postAdapter for null then stop touching the list.
			postAdapter.setOnItemClickListener((TransformAdapter2.OnTransformItemClickListener) null);
			postAdapter.clearIfHasPosts();
			postAdapter = null;
		}

		if (swipeLayout != null) {
			swipeLayout = null;
		}

		if (isNotNull(headerView)) {
			headerView = null;
		}
	}
	
	/**
	 * After this, cache clears no longer reach the fragment and the handler itself is released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PostCacheManager.getInstance().removeClearListener(postsListener);
		if (isNotNull(postsListener)) postsListener = null;
		if (isNotNull(delayedTaskQueue)) {
			delayedTaskQueue.removeCallbacksAndMessages(null);
			delayedTaskQueue = null;
		}
	}
	
	/***************** Data *****************/
	@Override
	protected void loadData2() {
		logFragmentState("onFirstTimeDataLoading");
		// Fills the list synchronously, while loadInitialData below only schedules the refresh, so
		// no request can finish before the cached page is in the adapter.
		loadCachedPosts();
		loadInitialData();
	}

	// Refresh callback of SwipeToLoadLayout
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// false means a refresh; dispatchRequest sends nothing when useRecommendEngine is off.
		dispatchRequest(false);
	}
	
	// Load more callback of SwipeToLoadLayout
	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		// true marks a load-more, which requestPosts maps to the pull-up direction or to a
		// beforeId.
		dispatchRequest(true);
	}

	@Override
	public void onUserLoaded(User user) {
		// Only logs; user data does not change this list.
		Logger.debug(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
	}

	// Shows the cached posts of the tag before the network data arrives
	private void loadCachedPosts() {
		Logger.debug(TAG, "invokeInitCache");
		Logger.debug(TAG, "load posts: invokeInitCache, tagId = " + tagId);
		// The posts as the list last kept them (storeTagPosts, under the tag's cache key).
		Transforms cached = PostCacheManager.getInstance().getCachedTransforms(buildCacheKey(tagId));
		// Only transforms that carry a post are kept. When nothing is cached, cachedPosts stays
		// null and handlePostsResult takes its empty branch: it shows success and, because this is
		// a cache load, returns from notifyRefreshComplete early.
		Posts cachedPosts = cached == null ? null : new Posts();
		for (int i = 0; cached != null && i < cached.size(); i++) {
			if (cached.get(i).hasPost()) {
				cachedPosts.add(cached.get(i).post);
			}
		}
		PostsResult result = new PostsResult();
		// PostsData is an inner class of PostsResult, so it needs an enclosing instance; a second
		// PostsResult is built only to supply one.
		PostsResult.PostsData data = (new PostsResult()).new PostsData();
		// Marked with append "flush" and passed to handlePostsResult with fromCache true, so the
		// cached page is not written back to the cache and does not trigger the refresh-complete
		// tip.
		data.append = "flush";
		data.posts = cachedPosts;
		result.data = data;
		if (result.data.posts == null) {
		}
		handlePostsResult(result, false, true);
	}

	private void loadInitialData() {
		Logger.debug(TAG, "load posts: invokeInitData, tagId = " + tagId + ", is CR = " + isSubscribedTag());
		if (swipeLayout != null) {
			// Nothing is scheduled when the view is gone; the task only sets the layout
			// refreshing, and the layout's own callback then makes the request.
			swipeLayout.postDelayed(new InitialLoadTask(this), 800);
		}
	}

	@Override
	public void onReturnTop(String tagId, boolean requestData) {
		// Only logs; the list is neither scrolled nor reloaded.
		Logger.debug(TAG, TAG + ".onReturnTop, tagid = " + tagId + ", immediately = " + requestData);
	}
	
	public void stopRefreshDelayed(long delayMillis) {
		// Hidden fragments and destroyed views keep their indicators; otherwise ReturnTopTask ends
		// both after delayMillis.
		if (getUserVisibleHint() && swipeLayout != null) {
			swipeLayout.postDelayed(new ReturnTopTask(this), delayMillis);
		}
	}
	
	public void refreshOrLoadMore(boolean scrollToTop, boolean resetData) {
		// scrollToTop picks a refresh, false picks a load-more.
		if (scrollToTop) {
			dispatchRequest(false);
		} else {
			dispatchRequest(true);
		}
	}

	/************** Refreshing Procedure *****************/
	private void requestPosts(boolean loadMore) {
		// A hidden fragment requests nothing.
		if (getUserVisibleHint()) {
			Logger.debug(TAG, "load posts: loadRecommends tagId = " + tagId);
			// Pull-down is a refresh and pull-up a load-more, matching the event names below.
			int direction = loadMore ? TransformUIFragment.PULL_UP_VALUE : TransformUIFragment.PULL_DOWN_VALUE;
			String eventName = (direction == TransformUIFragment.PULL_DOWN_VALUE ? "Action_Recommend_Pull_Down" : "Action_Recommend_Pull_Up");
			UmengReporter.onEvent(eventName);
			Logger.debug(TAG, (direction == TransformUIFragment.PULL_DOWN_VALUE) ? ("" + direction + " - PULL_DOWN") : ("" + direction + " - PULL_UP"));

			// The page index is raised before the request; PostsResultCallback.onError lowers it
			// again, so a failed call leaves it where it was.
			increasePageIndex();
			// tagId picks the endpoint: -100 goes to the recommend index, -8 to the home feed, and
			// every other id to the tag's recommended posts. getPostCount sends how many posts are
			// shown now, not counting the load-more item.
			if (isRecommendTag()) {
				DailyApi.getRecommendIndexPosts(UserManager.getInstance().getToken(), tagId, direction, getPostCount(), getFilterType(), new PostsResultCallback(this, loadMore));
			} else if (isFollowTag()) {
				if (postAdapter != null) {
					long beforeId = 0;
					long lastId = 0;
					// An empty list sends both ids as 0. Otherwise a load-more sends the last post
					// id as beforeId and a refresh sends the first post id as lastId; for a list
					// running from post 500 down to 420, a refresh sends lastId 500 and beforeId
					// 0, and a load-more sends lastId 0 and beforeId 420.
					if (postAdapter.hasPosts()) {
						if (loadMore) {
							beforeId = postAdapter.getLastPostId();
						} else {
							lastId = postAdapter.getFirstPostId();
						}
					}
					DailyApi.getHomePosts(UserManager.getInstance().getToken(), lastId, beforeId, new PostsResultCallback(this, loadMore));
				}
			} else {
				DailyApi.getRecommendPosts(UserManager.getInstance().getToken(), tagId, direction, getPostCount(), getFilterType(), new PostsResultCallback(this, loadMore));
			}
		}
	}
	
	private void dispatchRequest(boolean loadMore) {
		// With the engine switched off in the arguments, pull gestures and retry send no request
		// at all.
		if (useRecommendEngine) {
			requestPostsNow(loadMore);
		}
	}

	private void requestPostsNow(boolean loadMore) {
		requestPosts(loadMore);
	}
	
	/************** Handle posts ***************/
	private void handlePostsResult(PostsResult result, boolean loadMore, boolean fromCache) {
		int postSum = 0;
		// A missing result, data or post list skips every adapter change and only shows success.
		if (result != null && result.data != null && result.data.posts != null) {
			postSum = result.data.posts.size();
			String countTxt = "" + postSum + "篇帖子";
			// The load-more item is removed first; it is added back below only for an insert-top
			// result.
			postAdapter.removeLoadMore();
			if (loadMore) {
				updateLoadState(result.data.posts.size());
			}
			updateLoadState(result.data.posts.size());
			
			// Load-more gestures stay allowed only while hasMore holds after updateLoadState.
			swipeLayout.setLoadMoreEnabled(hasMore);
			
			// Dates are parsed in place and the same list is returned, so datelineFilledPosts is
			// result.data.posts itself.
			Posts datelineFilledPosts = fillDateMills(result.data.posts);
			// At most one of the three adapter changes applies; a result matching none leaves the
			// adapter as it was but is still notified below.
			if (result.isFlush()) {
				postAdapter.replaceAll(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isInsertTop()) {
				postAdapter.addToHead(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isAppendBottom()) {
				postAdapter.addToTail(TransformBuilder.postsToTransformsDefault(result.data.posts));
			}
			if (result.isInsertTop()) {
				// Only an insert-top result gets the load-more item, built from this page's size.
				postAdapter.addLoadMore(postSum);
			}
			// Loading more notifies from the first appended post; otherwise it notifies from 0.
			// Either way it covers as many items as the response held; for example, 20 appended
			// posts are notified from the first of them.
			int startPosition = loadMore ? postAdapter.getItemCount() - datelineFilledPosts.size() : 0;
			int itemCount = loadMore ? datelineFilledPosts.size() : datelineFilledPosts.size();
			// getItemCount counts every row, so with 45 rows after appending 20 posts the range
			// starts at 25.
			postAdapter.notifyItemRangeChanged(startPosition, itemCount);

			showSuccess();
			String logText = "succ: " + countTxt + ", tagId = " + tagId + ", append -> " + result.data.append;
			Logger.debug(TAG, logText);

			if (!fromCache) {
				// Only network pages are stored, off the main thread, under the key that
				// loadCachedPosts reads.
				TaskManager.submit(new PostsCacheTask(this));
			}
		} else {
			showSuccess();
		}
		// Runs for both branches; for cache loads it returns at once.
		notifyRefreshComplete(postSum, fromCache);
	}
	
	private void handleRequestError(VolleyError error, boolean loadMore) {
		// A failure is reported as zero posts from the network, so the header shows the empty text
		// and the indicators end.
		notifyRefreshComplete(0, false);
	}
	
	/***************** Tasks **************/
	private void scheduleHeaderAction(boolean hasNew, long delayMillis) {
		// Does nothing once the view is destroyed.
		if (headerView != null) {
			headerView.postDelayed(new HeaderDelayTask(this, hasNew), delayMillis);
		}
	}
	
	private void notifyRefreshComplete(int recommendNum, boolean fromCache) {
		Logger.debug(TAG, "notifyRefreshComplete from cache: " + fromCache);
		// Cache loads leave the header and indicators alone, so the refresh started by
		// InitialLoadTask keeps spinning until the network answers.
		if (fromCache) return;

		// The indicators run 2000 ms when posts came and 1000 ms when none did; with the engine
		// off they end at once. For 20 posts the tip appears after about 10 ms,
		// RefreshCompleteTask ends the indicators at 2000 ms and hides the tip about 600 ms later.
		int delayMillis = recommendNum > 0 ? 2000 : 1000;
		if (!useRecommendEngine) {
			delayMillis = 0;
		}
		String tipsText = getString(recommendNum > 0 ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty);
		// The count fills the placeholder of whichever string was chosen.
		tipsText = String.format(tipsText, recommendNum);
		TextView tipsView = (TextView) headerView.findViewById(R.id.recommend_result_tips);
		tipsView.setText(tipsText);
		scheduleHeaderAction(true, 10);
		delayedTaskQueue.postDelayed(new RefreshCompleteTask(this), delayMillis);
		if (tag != null) {
			String tagTxt = tag.tagName + " - " + tag.tagId;
			Logger.debug(TAG, "====== notifyRefreshComplete -> " + getPostCount() + "条帖子, " + tagTxt + " ======");
		}
		showDebugInfo();
		Logger.debug(TAG, "notifyRefreshComplete: tagId = " + tagId);
	}
	
	private Posts fillDateMills(Posts posts) {
		if (posts != null && !posts.isEmpty()) {
			for (Post post : posts) {
				// Each post's date string is read in the given pattern into dateMills; an empty or
				// null list is returned unchanged.
				post.dateMills = DateUtils.toMillis(post.date, "yyyy-MM-dd HH:mm:ss");
			}
		}
		return posts;
	}

    private void showDebugInfo() {
    	// Only in debug builds, and shows the current post count.
    	if (AppConfig.DEBUG) {
    		StringBuilder sb = new StringBuilder();
			sb.append("\n");
			String tagIdText = "帖子总条数: " + getPostCount();
			sb.append(tagIdText).append("\n");
    		debugInfoView.setText(sb.toString());
    		debugInfoView.setVisibility(View.VISIBLE);
    	}
    }

	private int getPostCount() {
		int postCount = 0;
		if (postAdapter != null) {
			// totalCount includes the load-more item, so 21 rows with load-more present give 20
			// posts; with no adapter the count is 0.
			postCount = postAdapter.totalCount();
			// 部分ViewType不计数
			if (postAdapter.hasLoadMore()) {
				postCount -= 1;
			}
		}
		return postCount;
	}

	/************** Listeners and tasks the list hands out; each holds the fragment it serves *****************/

	/** The post cache was cleared: empties the list and pulls it again. */
	static class PostsChangedListener implements PostCacheManager.CacheClearListener {
		private final PostRecyclerFragment fragment;

		PostsChangedListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClear(boolean success) {
			// The success flag is ignored. Nothing happens after the view is gone; otherwise the
			// list is emptied at once and a fresh refresh is scheduled.
			if (fragment.postAdapter != null) {
				fragment.postAdapter.clearPosts();
				fragment.postAdapter.notifyDataSetChanged();
				fragment.loadInitialData();
			}
		}
	}

	/** Likes and deletions made elsewhere, shown on the rows of this list. */
	static class UserStateChangedListener extends InteractionManager.InteractionListenerAdapter {
		private final PostRecyclerFragment fragment;

		UserStateChangedListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean isLiked) {
			// Rows change only while the view exists; later events are dropped.
			if (fragment.postAdapter != null) {
				fragment.postAdapter.updateLike(view, postId, isLiked);
			}
		}

		@Override
		public void onPostDeleted(long postId) {
			if (fragment.postAdapter != null) {
				fragment.postAdapter.removePost(postId);
			}
		}
	}

	/** Log in reloads the subscribed list; log out empties it. */
	static class AccountChangedListener extends UserManager.UserListenerAdapter {
		private final PostRecyclerFragment fragment;

		AccountChangedListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onUserLoggedIn(User user) {
			// Shows the loading state, then schedules the same delayed refresh as a first load.
			fragment.showLoading();
			fragment.loadInitialData();
		}

		@Override
		public void onUserLoggedOut() {
			// Only while the view exists; no request follows, so the list stays empty until a
			// refresh.
			if (fragment.postAdapter != null) {
				fragment.postAdapter.clearPosts();
				fragment.postAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Retry button of the load status view.
	 */
	static class RetryClickListener implements LoadStatusContainer.OnRetryListener {
		private final PostRecyclerFragment fragment;

		RetryClickListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRetry() {
			fragment.showLoading();
			fragment.dispatchRequest(false);
		}
	}

	/** With gap handling off, the grid recomputes its columns each time scrolling changes state. */
	static class PostsScrollLoader extends RecyclerView.OnScrollListener {
		private final StaggeredGridLayoutManager layoutManager;

		PostsScrollLoader(PostRecyclerFragment fragment, StaggeredGridLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			layoutManager.invalidateSpanAssignments();
		}
	}

	/** Scrolling stopped at the bottom: loads the next page. */
	static class PostsScrollListener extends RecyclerView.OnScrollListener {
		private final PostRecyclerFragment fragment;

		PostsScrollListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// canScrollVertically(1) is also false when all items fit on screen, so a short list
			// starts loading more whenever scrolling settles. setLoadingMore(true) makes the
			// layout call onLoadMore.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && fragment.swipeLayout != null) {
				fragment.swipeLayout.setLoadingMore(true);
			}
		}
	}

	/**
	 * Opens the detail screen through TransformDispatcher with the fragment's homeUiType; clicks
	 * without a view or transform are ignored.
	 */
	static class PostItemClickListener implements TransformAdapter2.OnTransformItemClickListener {
		private final PostRecyclerFragment fragment;

		PostItemClickListener(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(View view, Transform transform) {
			if (view != null && transform != null) {
				TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), view, transform, fragment.homeUiType);
			}
		}

		@Override
		public void onLoadMoreClick(View view, Transform transform) {
		}
	}

	/** Starts the pull-down refresh, which calls onRefresh. */
	static class InitialLoadTask implements Runnable {
		private final PostRecyclerFragment fragment;

		InitialLoadTask(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Skipped when the view was destroyed during the delay.
			if (fragment.swipeLayout != null) {
				fragment.swipeLayout.setRefreshing(true);
			}
		}
	}

	/** Ends the refresh and load-more indicators. */
	static class ReturnTopTask implements Runnable {
		final PostRecyclerFragment fragment;

		ReturnTopTask(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			if (fragment.swipeLayout != null) {
				fragment.swipeLayout.setRefreshing(false);
				fragment.swipeLayout.setLoadingMore(false);
			}
		}
	}

	/** Ends the refresh and hides the header tip 600 ms later. */
	static class RefreshCompleteTask extends ReturnTopTask {
		RefreshCompleteTask(PostRecyclerFragment fragment) {
			super(fragment);
		}

		@Override
		public void run() {
			super.run();
			// Runs after the indicators stop, so the tip outlives them by 600 ms.
			fragment.scheduleHeaderAction(false, 600);
		}
	}

	/** Shows or hides the header tip that tells how many posts came. */
	static class HeaderDelayTask implements Runnable {
		private final PostRecyclerFragment fragment;
		private final boolean hasNew;

		HeaderDelayTask(PostRecyclerFragment fragment, boolean hasNew) {
			this.fragment = fragment;
			this.hasNew = hasNew;
		}

		@Override
		public void run() {
			if (fragment.headerView != null) {
				// INVISIBLE keeps the tip's space, so the header layout does not shift when it
				// hides.
				fragment.headerView.findViewById(R.id.recommend_result_tips).setVisibility(hasNew ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	static class PostsResultCallback extends ApiCallback<PostsResult> {
		private final PostRecyclerFragment fragment;
		private final boolean loadMore;

		PostsResultCallback(PostRecyclerFragment fragment, boolean loadMore) {
			this.fragment = fragment;
			this.loadMore = loadMore;
		}

		@Override
		public void onSuccess(PostsResult result) {
			// Answers that arrive after onDestroyView are dropped.
			if (fragment.postAdapter != null) {
				fragment.handlePostsResult(result, loadMore, false);
			}
		}

		@Override
		public void onError(VolleyError error) {
			if (fragment.postAdapter != null) {
				// The page index is restored only while the view exists; otherwise the failure is
				// ignored.
				fragment.decreasePageIndex();
				fragment.handleRequestError(error, loadMore);
			}
		}
	}

	/** Keeps the list for the next start, under the tag's cache key. */
	static class PostsCacheTask extends BackgroundTask {
		private final PostRecyclerFragment fragment;

		PostsCacheTask(PostRecyclerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void execute() {
			// Skipped once the view is gone; the key matches the one that loadCachedPosts reads.
			if (fragment.postAdapter != null) {
				fragment.postAdapter.storeTagPosts(fragment.buildCacheKey(fragment.tagId));
			}
		}
	}
}
