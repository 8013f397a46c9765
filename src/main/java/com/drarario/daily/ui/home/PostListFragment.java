/*
 * Shows one tag's feed of posts in a pull-to-refresh list with load-more paging, filling it first
 * from the cached copy and then from the network. Pull-down and the retry button go through
 * refreshPosts and loadPosts, which pick a request by the recommend-engine flag and the tag kind.
 * Every result, cached or fetched, goes to applyPostsResult, which merges the batch into the
 * adapter, updates the footer and stores network batches on a background task. Results and errors
 * both end in notifyRefreshComplete, which labels the header and closes the refresh after a delay.
 * Listeners added in onCreate and onViewCreated are removed in onDestroyView and onDestroy, where
 * view fields are nulled, so callbacks check postAdapter first.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.api.model.User;
import com.drarario.daily.util.Logger;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.head.PtrRefreshHeaderView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Registered with HomeFragment as a listener only between onViewCreated and onDestroyView.
 */
public class PostListFragment extends PostTransformFragment implements FeedStateListener {

	static final String TAG = PostListFragment.class.getSimpleName();

	RootHeaderView headerView;
	TransformAdapter postAdapter;
	ListView listView;
	PtrFrameLayout ptrFrame;
	private PtrRefreshHeaderView refreshHeaderView;
	private LoadMoreListViewContainer loadMoreContainer;
	private Activity activity;
	private TextView debugInfoView;
	private in.srain.cube.image.ImageLoader imageLoader;

	/**
	 * Carries the delayed refreshComplete calls. It is created in onCreate, so it survives view
	 * recreation, and its pending messages are dropped in onDestroyView and onDestroy so none run
	 * against a released view.
	 */
	private MainThreadHandler refreshDelayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshDelayer = new MainThreadHandler();
		// Registered in onCreate rather than with the view, so it also fires while no view exists;
		// its callbacks return early when postAdapter is null.
		InteractionManager.getInstance().addListener(tagChangeListener);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept for the TransformAdapter constructor in onCreateView.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loader is attached to this fragment, and the shape handler applies to every image it
		// loads for the list and the root header.
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		// Inflated without a parent; the framework attaches the returned view.
		final View returnView = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);

		debugInfoView = (TextView) returnView.findViewById(R.id.debug_info);

		listView = (ListView) returnView.findViewById(R.id.listview);
		headerView = new RootHeaderView(getHostContext());
		// The header is added before setAdapter, since older platform versions reject
		// addHeaderView after an adapter is set. The header takes list position 0.
		listView.addHeaderView(headerView);

		postAdapter = new TransformAdapter(activity, imageLoader);
		postAdapter.setOfflineEnable(offlineEnable);
		postAdapter.setLoadMoreEnable(loadMoreEnable);
		// Switches the status container between empty and content on each notifyDataSetChanged. It
		// is kept in dataShowObserver so onDestroyView can unregister it. It uses the raw adapter
		// count, which can include the load-more row that getPostCount subtracts.
		postAdapter.registerDataSetObserver(dataShowObserver = new DataSetObserver() {
			public void onChanged() {
				int dataShowCount = postAdapter.getCount();
				if (dataShowCount <= 0) {
					// loadStatusContainer is null after onDestroyView.
					if (loadStatusContainer != null) {
						loadStatusContainer.onEmpty(null);
					}
				} else {
					if (loadStatusContainer != null) {
						loadStatusContainer.onSuccess();
					}
				}
			}
		});
		listView.setAdapter(postAdapter);

		loadStatusContainer = (LoadStatusContainer) returnView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			public void onRetry() {
				// A retry requests the first page, the same as a pull-down.
				loadPosts(false);
			}
		});

		ptrFrame = (PtrFrameLayout) returnView.findViewById(R.id.load_more_list_view_ptr_frame);
		// The refresh indicator stays up at least 100 ms, even for an instant response.
		ptrFrame.setLoadingMinTime(100);
		ptrFrame.setPtrHandler(new PtrHandler() {
			public void onRefreshBegin(PtrFrameLayout frame) {
				// refreshPosts(true) reaches loadPosts(false), which requests the first page.
				refreshPosts(true);
			}

			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// No pull is allowed offline. Otherwise the default check allows it only when the
				// list cannot scroll further up.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					return false;
				}
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		refreshHeaderView = new PtrRefreshHeaderView(context);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		refreshHeaderView.setLayoutParams(new in.srain.cube.views.ptr.PtrFrameLayout.LayoutParams(-1, -2));
		refreshHeaderView.setUp(ptrFrame);
		refreshHeaderView.setUseRecommendEngine(useRecommendEngine);
		ptrFrame.setHeaderView(refreshHeaderView);
		// The header is set as the header view and also added as a UI handler so it receives
		// pull-progress callbacks.
		ptrFrame.addPtrUIHandler(refreshHeaderView);

		loadMoreContainer = (LoadMoreListViewContainer) returnView.findViewById(R.id.load_more_list_view_container);

		loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Starts the footer as not empty and having more, so scrolling to the end can trigger the
		// first load-more.
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// refreshPosts(false) reaches loadPosts(true), which requests the next page.
				refreshPosts(false);
			}
		});

		return returnView;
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

		PostActionManager.getInstance().addListener(recommendChangeListener);
		// The login listener is only needed by the subscribed tag, whose content depends on the
		// user.
		if (isSubscribedTag()) {
			UserManager.getInstance().addUserListener(loginChangeListener);
		}

		HomeFragment homeFragment = HomeFragment.getInstance();
		if (homeFragment != null) {
			homeFragment.addListener(this);
		}

		// headerConfig must enable the header. The header is built, then loaded with this
		// fragment's tag.
		if (null != headerView && null != headerConfig && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.setImageLoader(imageLoader);
			headerView.buildView();

			HeaderParam headerParam = new HeaderParam();
			headerParam.tag = tag;

			headerView.load(headerParam);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Listeners are removed first so no callback reaches the views released below.
		UserManager.getInstance().removeUserListener(loginChangeListener);

		PostActionManager.getInstance().removeListener(recommendChangeListener);

		HomeFragment homeFragment = HomeFragment.getInstance();
		if (homeFragment != null) {
			homeFragment.removeListener(this);
		}

		// Drops any pending refreshComplete call for this view.
		if (isNotNull(refreshDelayer)) {
			refreshDelayer.removeCallbacksAndMessages(null);
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(listView)) {
			// Needs headerView, so it runs before headerView is nulled below.
			listView.removeHeaderView(headerView);
			listView = null;
		}

		if (isNotNull(headerView)) {
			headerView.setImageLoader(null);
			headerView.releaseView();
			headerView = null;
		}

		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}

		if (isNotNull(postAdapter)) {
			// Detaching the observer first keeps releaseAdapter from calling back into this
			// fragment's status handling.
			postAdapter.unregisterDataSetObserver(dataShowObserver);
			postAdapter.releaseAdapter();
			postAdapter = null;
		}

		if (isNotNull(loadMoreContainer)) {
			loadMoreContainer.setLoadMoreHandler(null);
			loadMoreContainer = null;
		}

		if (ptrFrame != null) {
			ptrFrame.setPtrHandler(null);
			// removeView needs refreshHeaderView, which is only nulled afterwards.
			ptrFrame.removeView(refreshHeaderView);
			ptrFrame = null;
		}

		if (isNotNull(refreshHeaderView)) {
			refreshHeaderView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		InteractionManager.getInstance().removeListener(tagChangeListener);

		if (isNotNull(tagChangeListener)) {
			tagChangeListener = null;
		}

		if (isNotNull(refreshDelayer)) {
			refreshDelayer.removeCallbacksAndMessages(null);
			refreshDelayer = null;
		}
	}

	@Override
	protected void loadData2() {
		// First data load. Cached posts are shown at once, then the network refresh starts.
		logFragmentState("onFirstTimeDataLoading");

		loadCachedPosts();
		startInitialRefresh();
	}

	private void loadCachedPosts() {
		Logger.debug(TAG, "invokeInitCache");
		Logger.debug(TAG, "load posts: invokeInitCache, tagId = " + tagId);
		// The posts as the list last kept them (storeTagPosts, under the tag's cache key).
		Transforms cached = PostCacheManager.getInstance().getCachedTransforms(buildCacheKey(tagId));
		// With no cache, posts stays null and applyPostsResult only shows success. Otherwise only
		// items that carry a post are kept: 5 cached items of which 2 lack a post give 3 posts.
		Posts returnData = cached == null ? null : new Posts();
		for (int i = 0; cached != null && i < cached.size(); i++) {
			if (cached.get(i).hasPost()) {
				returnData.add(cached.get(i).post);
			}
		}
		// Marked flush so the adapter content is replaced. isFirstPage false leaves emptyResult
		// and hasMore as they were, and fromCache true skips storing the batch back and skips the
		// refresh header.
		PostsResult refreshRet = new PostsResult();
		refreshRet.data = new PostsResult().new PostsData();
		refreshRet.data.append = "flush";
		refreshRet.data.posts = returnData;
		if (refreshRet.data.posts == null) {
		}
		applyPostsResult(refreshRet, false, true);
	}

	final void startInitialRefresh() {
		Logger.debug(TAG, "load posts: invokeInitData, tagId = " + tagId + ", is CR = " + this.isSubscribedTag());
		// Subscribed and hot tags pass true as autoRefresh's first argument; other tags pass
		// false. Either way autoRefresh leads to onRefreshBegin and a first-page request.
		boolean isPullDown = isSubscribedTag() || isHotTag();
		// ptrFrame must exist, so this runs only while the view does.
		ptrFrame.autoRefresh(isPullDown, 800);
	}

	@Override
	public void onReturnTop(String tagId, boolean immediate) {
		Logger.debug(TAG, TAG + ".onReturnTop, tagid = " + tagId + ", immediately = " + immediate);
		// The incoming id is compared case-insensitively to this fragment's cache key, so only the
		// matching fragment scrolls and refreshes.
		if (buildCacheKey(this.tagId).equalsIgnoreCase(tagId)) {
			if (immediate) {
				// Position 0 is the root header, so both branches return to the very top, either
				// jumping or scrolling smoothly.
				listView.setSelection(0);
			} else {
				listView.smoothScrollToPositionFromTop(0, 0);
			}
			onTagRefresh(this.tagId);
		}
	}

	public void onTagRefresh(long refreshTagId) {
		// Offline, nothing happens and no spinner is shown.
		if (NetworkUtils.isNetworkAvailable(context)) {
			ptrFrame.autoRefresh(false, 800);
		}
	}

	// true reloads from the top, false loads the next page
	public void refreshPosts(boolean isRefresh) {
		if (isRefresh) {
			loadPosts(false);
		} else {
			loadPosts(true);
		}
	}

	private void requestRecommends(final boolean isLoadMore) {
		Logger.debug(TAG, "load posts: loadRecommends tagId = " + tagId);
		// Load-more maps to PULL_UP_VALUE and refresh to PULL_DOWN_VALUE. The same value picks the
		// reported event name and the log text.
		int refresh = isLoadMore ? TransformUIFragment.PULL_UP_VALUE : TransformUIFragment.PULL_DOWN_VALUE;

		String recommendType = refresh == TransformUIFragment.PULL_DOWN_VALUE ? "Action_Recommend_Pull_Down" : "Action_Recommend_Pull_Up";
		UmengReporter.onEvent(recommendType);
		Logger.debug(TAG, refresh == TransformUIFragment.PULL_DOWN_VALUE ? (refresh + " - PULL_DOWN") : (refresh + " - PULL_UP"));

		// The page index grows before the request, whether or not it succeeds.
		increasePageIndex();

		// The recommend tag uses the index endpoint and other tags the per-tag one. Both send
		// getPostCount(), the shown posts without the load-more row.
		if (isRecommendTag()) {
			DailyApi.getRecommendIndexPosts(UserManager.getInstance().getToken(), tagId, refresh, getPostCount(), getFilterType(), new ApiCallback<PostsResult>() {
				public void onError(VolleyError error) {
					// fromCache false, so the header shows the empty message and closes.
					onLoadError(error, false);
				}

				public void onSuccess(PostsResult result) {
					// A refresh counts as the first page, so its size feeds updateLoadState.
					applyPostsResult(result, !isLoadMore, false);
				}
			});
		} else {
			DailyApi.getRecommendPosts(UserManager.getInstance().getToken(), tagId, refresh, getPostCount(), getFilterType(), new ApiCallback<PostsResult>() {
				public void onError(VolleyError error) {
					onLoadError(error, false);
				}

				public void onSuccess(PostsResult result) {
					applyPostsResult(result, !isLoadMore, false);
				}
			});
		}
	}

	private void loadPosts(boolean isLoadMore) {
		// Unlike the other paths, the recommend path sends its request without a network check or
		// an adapter check.
		if (useRecommendEngine) {
			loadRecommendPosts(isLoadMore);
		} else {
			loadPostsByMode(isLoadMore);
		}
	}

	private void loadRecommendPosts(boolean isLoadMore) {
		requestRecommends(isLoadMore);
	}

	private void loadPostsByMode(boolean isLoadMore) {
		// The recommend tag is checked before the subscribed tag, and any other tag falls to
		// loadTagPosts.
		if (this.isRecommendTag()) {
			loadHomePosts(isLoadMore);
		} else if (this.isSubscribedTag()) {
			loadOriginalPosts(isLoadMore);
		} else {
			loadTagPosts(isLoadMore);
		}
	}

	private void loadHomePosts(final boolean isLoadMore) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			Logger.debug(TAG, "load posts: loadHomePosts");
			if (postAdapter != null) {
				// Zero means no bound, and at most one id is set. If the first shown post id is
				// 120 and the last is 80, a refresh sends maxPostId 120 and a load-more sends
				// sincePostId 80. An empty list sends both as zero.
				long maxPostId = 0;
				long sincePostId = 0;
				if (postAdapter.hasTransforms()) {
					if (isLoadMore) {
						sincePostId = postAdapter.getLastPostId();
					} else {
						maxPostId = postAdapter.getFirstPostId();
					}
				}

				increasePageIndex();

				DailyApi.getHomePosts(UserManager.getInstance().getToken(), maxPostId, sincePostId, new ApiCallback<PostsResult>() {
					public void onError(VolleyError error) {
						onLoadError(error, false);
					}

					public void onSuccess(PostsResult result) {
						applyPostsResult(result, !isLoadMore, false);
					}
				});
			}
		}
	}

	private void loadTagPosts(final boolean isLoadMore) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			Logger.debug(TAG, "load posts: loadTagPosts");
			// Same id bounds as loadHomePosts, with tagId added.
			if (postAdapter != null) {
				long maxPostId = 0;
				long sincePostId = 0;
				if (postAdapter.hasTransforms()) {
					if (isLoadMore) {
						sincePostId = postAdapter.getLastPostId();
					} else {
						maxPostId = postAdapter.getFirstPostId();
					}
				}
				increasePageIndex();
				DailyApi.getTagPosts(UserManager.getInstance().getToken(), tagId, maxPostId, sincePostId, new ApiCallback<PostsResult>() {
					public void onError(VolleyError error) {
						onLoadError(error, false);
					}

					public void onSuccess(PostsResult result) {
						applyPostsResult(result, !isLoadMore, false);
					}
				});
			}
		}
	}

	private void loadOriginalPosts(final boolean isLoadMore) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			Logger.debug(TAG, "load posts: loadOriginalPosts");
			// Same id bounds as loadHomePosts, sent to the subscribed-tag endpoint.
			if (postAdapter != null) {
				long maxPostId = 0;
				long sincePostId = 0;
				if (postAdapter.hasTransforms()) {
					if (isLoadMore) {
						sincePostId = postAdapter.getLastPostId();
					} else {
						maxPostId = postAdapter.getFirstPostId();
					}
				}

				increasePageIndex();

				DailyApi.getOriginalPosts(UserManager.getInstance().getToken(), tagId, maxPostId, sincePostId, new ApiCallback<PostsResult>() {
					public void onError(VolleyError error) {
						onLoadError(error, false);
					}

					public void onSuccess(PostsResult result) {
						applyPostsResult(result, !isLoadMore, false);
					}
				});
			}
		}
	}

	/**
	 * A null result, or one without posts, only shows success and closes the refresh with a count
	 * of 0.
	 */
	private void applyPostsResult(PostsResult result, boolean isFirstPage, final boolean fromCache) {
		if (postAdapter == null) {
			return;
		}
		int size = 0;
		if (result != null && result.data != null && result.data.posts != null) {
			size = result.data.posts.size();
			String msg = size + "篇帖子";
			// The load-more row is removed before any data change in this batch.
			postAdapter.removeLoadMorePost();
			if (isFirstPage) {
				// Only a first page updates the load state; a load-more page leaves emptyResult
				// and hasMore as the last refresh set them.
				updateLoadState(result.data.posts.size());
			}

			// emptyResult and hasMore are the fields updateLoadState sets.
			loadMoreContainer.loadMoreFinish(emptyResult, hasMore);

			// At most one branch runs. A result that is none of flush, prepend or append leaves
			// the items as they were, but the steps below still run.
			if (result.isFlush()) {
				postAdapter.resetTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isPrepend()) {
				postAdapter.prependTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
			} else if (result.isAppend()) {
				postAdapter.appendTransforms(TransformBuilder.postsToTransformsDefault(result.data.posts));
			}

			if (result.isPrepend()) {
				// After a prepend, a load-more row is added using the batch size. The next batch
				// removes it again before changing any data.
				postAdapter.addLoadMorePost(size);
			}

			// Runs once after all changes; this fires dataShowObserver, which picks the empty or
			// content view.
			postAdapter.notifyDataSetChanged();

			showSuccess();

			String log = "succ: " + msg + ", tagId = " + tagId + ", append -> " + result.data.append;
			Logger.debug(TAG, log);

			// Only network results are stored. The adapter is checked again inside the
			// task because the view may be destroyed before the task runs.
			if (!fromCache) {
				TaskManager.submit(new BackgroundTask() {
					protected void execute() {
						if (postAdapter != null) {
							postAdapter.storeTagPosts(buildCacheKey(tagId));
						}
					}
				});
			}
		} else {
			showSuccess();
		}

		// Cached batches reach here too, but notifyRefreshComplete returns early for them.
		notifyRefreshComplete(size, fromCache);
	}

	private void onLoadError(VolleyError error, boolean fromCache) {
		if (postAdapter == null) {
			return;
		}
		// An error counts as zero posts, so the header shows the empty message.
		notifyRefreshComplete(0, fromCache);
	}

	private void notifyRefreshComplete(int total, boolean fromCache) {
		Logger.debug(TAG, "notifyRefreshComplete from cache: " + fromCache);
		if (!fromCache) {
			// With the recommend engine, the header stays 2000 ms after posts arrive and 1000 ms
			// after none; without it, the delay is 0. Example: 15 posts with the engine give the
			// complete message formatted with 15, closed after 2 s.
			int delay = total > 0 ? 2000 : 1000;
			if (!useRecommendEngine) {
				delay = 0;
			}
			String info = String.format(getString(total > 0 ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty), total);
			refreshHeaderView.notifyUIRefresh(info);

			refreshDelayer.postDelayed(new Runnable() {
				public void run() {
					// The frame may be nulled before the delay ends.
					if (ptrFrame != null) {
						ptrFrame.refreshComplete();
					}
				}
			}, delay);

			// tag may be null; it is only used for the log line.
			if (tag != null) {
				String msg = "";
				msg += tag.tagName + " - " + tag.tagId;
				Logger.debug(TAG, "====== notifyRefreshComplete -> " + getPostCount() + "条帖子, " + msg + " ======");
			}

			updateDebugInfo();

			Logger.debug(TAG, "notifyRefreshComplete: tagId = " + tagId);
		}
	}

	private void updateDebugInfo() {
		// The post count is shown only when AppConfig.debug is set.
		if (AppConfig.debug) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("帖子总条数: " + getPostCount()).append("\n");
			debugInfoView.setText(sb.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}

	private int getPostCount() {
		int count = 0;
		if (postAdapter != null) {
			count = postAdapter.getCount();
			if (postAdapter.hasLoadMorePost()) {
				// The load-more row is not a post: 21 rows including that row give 20.
				count--;
			}
		}
		return count;
	}

	private DataSetObserver dataShowObserver;

	/**
	 * Handles like changes and deletions reported through InteractionManager.
	 */
	private InteractionManager.InteractionListener tagChangeListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean isLiked) {
			if (postAdapter == null) {
				return;
			}
			postAdapter.updateLikeState(view, postId, isLiked);
			showSuccess();
		}

		@Override
		public void onPostDeleted(long postId) {
			if (postAdapter == null) {
				return;
			}
			// Every item with that id is removed.
			postAdapter.removePost(postId);

			// Counts the non-null items left after removal. Zero shows the empty state instead of
			// the list.
			int dataCount = postAdapter.getCount();
			int postCount = 0;
			for (int i = 0; i < dataCount; i++) {
				Transform postItem = (Transform) postAdapter.getItem(i);
				if (postItem != null) {
					postCount += 1;
				}
			}

			postAdapter.notifyDataSetChanged();

			if (postCount == 0) {
				if (loadStatusContainer != null) {
					loadStatusContainer.onEmpty(null);
				}
			} else {
				showSuccess();
			}
		}
	};

	private PostActionManager.PostActionListener recommendChangeListener = new PostActionManager.PostActionListener() {
		// A like and a like taken back both end here. Only the recommend tag reloads.
		public void onLikePostSuccess(String postId, Post post) {
			if (isRecommendTag()) {
				onTagRefresh(tagId);
			}
		}

		public void onLikePostStart(String postId, boolean like) {
		}

		public void onLikePostFailure(String postId, boolean like, String tipMessage) {
		}

		public void onAddCommentStart(String postId, String content) {
		}

		public void onAddCommentSuccess(String postId, String content, String tipMsg) {
		}

		public void onAddCommentFailure(String postId, String tipMessage) {
		}
	};

	private UserManager.UserStateListener loginChangeListener = new UserManager.UserListenerAdapter() {
		public void onUserLoggedIn(User user) {
			// Shows the loading state, then pulls a fresh first page for the logged-in user.
			if (loadStatusContainer != null) {
				loadStatusContainer.onLoadding();
			}

			startInitialRefresh();
		}

		public void onUserLoggedOut() {
			// Only the subscribed tag clears its posts on logout. With fromCache true,
			// notifyRefreshComplete only logs, so the header is left as it is.
			if (isSubscribedTag()) {
				if (postAdapter != null) {
					postAdapter.clearTransforms();
					postAdapter.notifyDataSetChanged();
				}

				notifyRefreshComplete(0, true);
			}
		}
	};

	/**
	 * Lifecycle components passed here are ignored.
	 */
	@Override
	public void addComponent(in.srain.cube.app.lifecycle.LifeCycleComponent component) {

	}

}
