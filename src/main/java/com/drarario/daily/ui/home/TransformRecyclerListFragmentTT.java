/*
 * Shows a vertical feed of transforms built from posts. It fills the feed first from a per-key
 * cache, then from network results that the base class hands to handlePostsResult. Pull-down,
 * pull-up and reaching the bottom while idle all lead to requestTransformsData, and each result is
 * merged into the adapter by replacing, prepending or appending. The cache is then rewritten on a
 * background task. The cache, interaction and, for one kind, fixed-rate message listeners are
 * registered in onViewCreated and removed in onDestroyView, where views and adapter are nulled, so
 * most callbacks check viewCreated or null fields first.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.share.ShareManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter3;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

/**
 * Implements the user data callback, whose handler here only logs.
 */
public class TransformRecyclerListFragmentTT extends TransformUIFragment implements UserInfoFragment.UserDataListener {

	private static final String TAG = TransformRecyclerListFragmentTT.class.getSimpleName();

	private RecyclerView recyclerView;
	private TransformAdapter3 postAdapter;
	/**
	 * Replaced only by a non-empty batch received while sharing was on; it starts as an empty list
	 * so the size check in onResume has a value to test.
	 */
	private Posts posts = new Posts();

	/**
	 * Copied from the share manager's sharing flag on every successful result; the two flags below
	 * become true only after a batch has actually been shared, and nothing in this class resets
	 * them.
	 */
	private boolean shareEnabled = false;
	private boolean lastShareEnabled = false;
	private boolean hasSharedPosts = false;
	
	private TextView debugInfoView;
	/**
	 * Created in onCreate and nulled in onDestroyView; delayed work from notifyRefreshComplete is
	 * posted here so it can be cancelled with the view.
	 */
	private MainThreadHandler taskDispatcher;
	private in.srain.cube.image.ImageLoader imageHandler;
	private Activity activity;
	private SwipeToLoadLayout swipeToLoadLayout;
	private View pullHeaderView;

	// ====================== lifecycle ======================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskDispatcher = new MainThreadHandler();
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
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		// The image loader is attached to this fragment as its container and is also handed to the
		// adapter.
		imageHandler = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);
		// onDestroyView nulls the handler, but onCreate does not run again when only the view is
		// rebuilt, so it is recreated here.
		if (taskDispatcher == null) {
			taskDispatcher = new MainThreadHandler();
		}
		
		// Inflating with a null parent means the root's layout attributes are not resolved against
		// any container.
		View mainView = LayoutInflater.from(getHostContext()).inflate(getLayoutId(), null);

		debugInfoView = (TextView) mainView.findViewById(R.id.debug_info);
		
		// == base views ==
		loadStatusContainer = (LoadStatusContainer) mainView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				// A retry shows the loading state, then reloads the cache and starts a refresh,
				// the same as the first load.
				showLoading();
				reloadData();				
			}
		});
		
		swipeToLoadLayout = (SwipeToLoadLayout) mainView.findViewById(R.id.swipeToLoadLayout);
		// The fragment itself receives both gestures; see onRefresh and onLoadMore for how each
		// maps to a request.
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		
		pullHeaderView = mainView.findViewById(R.id.ptr_header);
		// Posted 10 ms later on the header view, so the tip is hidden once the header is attached.
		showRecommendTips(false, 10);

		recyclerView = (RecyclerView) mainView.findViewById(R.id.swipe_target);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		// The feature switches below come from transformParam, which the base class provides.
		postAdapter = new TransformAdapter3(context, imageHandler);
		postAdapter.setHeaderView(null);

		// switch on/off features here
		postAdapter.setOfflineEnable(transformParam.offlineEnable);
		postAdapter.setLoadMoreEnabled(transformParam.loadMoreEnable);
		postAdapter.setUnInterestReportEnable(transformParam.unInterestReportEnable);

		postAdapter.setOnItemClickListener(new EmptyTransformListener() {

			@Override
			public void onTransformClick(View parent, Transform transform) {
				// Clicks can arrive after the view is torn down, so nothing is dispatched without
				// a live view and a bound item.
				if (!viewCreated || parent == null || transform == null) {
					return;
				}

				// The read source is set before dispatching so that the report made for this click
				// carries it.
				UmengReporter.setReadFrom(readFrom);
				TransformDispatcher.dispatchItem(FSMain.getInstance(), parent, transform, homeUiType);
			}

			@Override
			public void onTransformBound(View parent, Transform transform) {
				if (!viewCreated || parent == null || transform == null) {
					return;
				}
				
				// The key passed is this fragment's own, so the key check in onReturnTopRefresh
				// always matches: the list smooth-scrolls to position 0 and a refresh is scheduled
				// 10 ms later.
				onReturnTopRefresh(buildCacheKey(getObjectId()), true);
			}
		});

		recyclerView.setAdapter(postAdapter);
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
				
				// Idle resumes image loading and binding; dragging and settling switch the loader
				// to touch or fling mode and pause binding.
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					Logger.d(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					postAdapter.setBindOnScrollStateIdle(true, TAG);
					if (postAdapter != null) {
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
					Logger.d(TAG, "SCROLL_STATE_DRAGGING");
					ImageLoader2.onTouchScroll(context, TAG);
					postAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					Logger.d(TAG, "SCROLL_STATE_SETTLING");
					ImageLoader2.onFling(context, TAG);
					postAdapter.setBindOnScrollStateIdle(false, TAG);
					break;
				default:
					break;
				}
				
				// Direction 1 means downward, so a false result means the list is at its end. For
				// example, a fling that stops on the last item reaches IDLE with no room below,
				// and load-more is started after 10 ms.
				boolean toBottom = (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1));
				if (toBottom) {
					onLoadStateChanged(true);
				}
			}
		});

		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each listener added here is removed in onDestroyView.
		PostCacheManager.getInstance().addClearListener(clearListener);
		
		InteractionManager.getInstance().addListener(itemActionListener);
		if (isKindThirty()) {
			FixRateMessageManager.getInstance().addListener(messageListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each listener is unregistered from its manager, so the manager no longer references this
		// fragment; the fields are kept for the next view.
		FixRateMessageManager.getInstance().removeListener(messageListener);
		InteractionManager.getInstance().removeListener(itemActionListener);
		PostCacheManager.getInstance().removeClearListener(clearListener);

		// Dropping every pending message stops the delayed header reset from notifyRefreshComplete
		// from running against views nulled below.
		if (isNotNull(taskDispatcher)) {
			taskDispatcher.removeCallbacksAndMessages(null);
			taskDispatcher = null;
		}

		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}

		if (isNotNull(recyclerView)) {
			// Detaching the adapter lets the list release its item views before both references
			// are dropped.
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (isNotNull(postAdapter)) {
			postAdapter.setOnItemClickListener(null);
			postAdapter.clearAll();
			postAdapter = null;
		}

		if (isNotNull(imageHandler)) {
			imageHandler = null;
		}

		if (isNotNull(postAdapter)) {
			postAdapter.setOnItemClickListener(null);
			postAdapter.clearAll();
			postAdapter = null;
		}
		
		if (swipeToLoadLayout != null) {
			swipeToLoadLayout.setOnRefreshListener(null);
			swipeToLoadLayout.setOnLoadMoreListener(null);
			swipeToLoadLayout = null;
		}
		
		if (isNotNull(pullHeaderView)) {
			pullHeaderView = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// On every resume after a batch has been shared, the kept batch is pushed to the pending
		// platforms again.
		if (hasSharedPosts && lastShareEnabled && posts != null && posts.size() > 0) {
			ShareManager.getInstance().shareToPendingPlatforms(posts);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// ====================== common ======================

	@Override
	protected void loadData2() {
		// The first load goes through the same path as a retry.
		printUiParams("onFirstTimeDataLoading");
		reloadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_recycler;
	}

	@Override
	protected void onRefreshStateChanged(final boolean refreshing) {
		// Both the delay and the runnable are skipped once the layout is gone.
		if (swipeToLoadLayout != null) {
			Runnable actionRunnable = new Runnable() {
				
				@Override
				public void run() {
					if (viewCreated && swipeToLoadLayout != null) {
						swipeToLoadLayout.setRefreshing(true);
					}
				}
			};
			
			// The flag only chooses the delay, 10 ms or 800 ms; in both cases the layout is put
			// into the refreshing state. The runnable re-checks viewCreated because the view may
			// be destroyed during the wait.
			swipeToLoadLayout.postDelayed(actionRunnable, refreshing ? 10 : 800);
		}
	}

	@Override
	protected void onLoadStateChanged(final boolean milestone) {
		// Same pattern as onRefreshStateChanged, but for the bottom loading state; bottom-of-list
		// detection passes true for the 10 ms delay.
		if (swipeToLoadLayout != null) {
			Runnable actionRunnable = new Runnable() {
				
				@Override
				public void run() {
					if (viewCreated && swipeToLoadLayout != null) {
						swipeToLoadLayout.setLoadingMore(true);
					}
				}
			};
			
			swipeToLoadLayout.postDelayed(actionRunnable, milestone ? 10 : 800);
		}
	}

	/**
	 * Registered only when isKindThirty() holds; its callbacks currently change no state.
	 */
	private FixRateMessageManager.FixRateListener messageListener = new FixRateMessageManager.FixRateListener() {
		
		@Override
		public void onStatUpdate(MessageStat messageStat, boolean hasProfit) {
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			if (postAdapter != null) {
			}
		}
		
		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (!viewCreated) {
			}
		}
	};

	// ====== 下拉刷新 ======
	@Override
	public void onLoadMore() {
		// Pull-up passes false to requestTransformsData and onRefresh passes true; requestPosts
		// maps its show flag the opposite way.
		Logger.d(TAG, "swipe callback: onRefresh");
		requestTransformsData(false);
	}
	
	// ====== 上拉加载 ======
	@Override
	public void onRefresh() {
		Logger.d(TAG, "swipe callback: onLoadMore");
		requestTransformsData(true);
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.d(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
	}
	
	/**
	 * Replaces the whole adapter content and leaves the loading or error state for the success
	 * view.
	 */
	protected void updateTransforms(Transforms transforms) {
		if (postAdapter != null) {
			postAdapter.replaceTransforms(transforms);
			postAdapter.notifyDataSetChanged();
		}
		
		showSuccess();
	}

	private void reloadData() {
		// The cache is read first so the list can show content at once, before any network result
		// arrives.
		loadCachedPosts();
		loadInitialData();
	}

	private void loadCachedPosts() {
		Logger.d(TAG, "invokeInitCache");

		Logger.d(TAG, "load posts: invokeInitCache, getUKey() = " + getUKey());
		// Cached transforms are keyed by getUKey(); a null result leaves the list and the status
		// view as they are.
		Transforms transforms = PostCacheManager.getInstance().getCachedTransforms(getUKey());
		if (transforms != null) {
			updateTransforms(transforms);
		}
	}
	
	private void loadInitialData() {
		Logger.d(TAG, "load posts: invokeInitData, tagId = " + getObjectId() + ", is CR = " + isKindThirty());
		// The refresh is scheduled after 10 ms when isKindThirty() or isKindEight() holds, and
		// after 800 ms otherwise.
		onRefreshStateChanged(isKindThirty() || isKindEight());
	}
	
	@Override
	public void onReturnTop(String uKey, boolean uiTriggered) {
		super.onReturnTop(uKey, uiTriggered);

		if (!viewCreated) {
			return;
		}

		// The case-insensitive key match makes scroll-to-top requests meant for other keys do
		// nothing here.
		if (buildCacheKey(getObjectId()).equalsIgnoreCase(uKey)) {
			if (uiTriggered) {
				recyclerView.smoothScrollToPosition(0);
			} else {
				recyclerView.smoothScrollToPosition(0);
			}
		}
	}

	@Override
	public void onReturnTopRefresh(String uKey, boolean showTip) {
		super.onReturnTopRefresh(uKey, showTip);

		if (!viewCreated) {
			return;
		}

		if (buildCacheKey(getObjectId()).equalsIgnoreCase(uKey)) {
			onReturnTop(uKey, showTip);
			onRefreshStateChanged(true);
		}
	}

	// ====================== handle response ======================

	public void requestPosts(final boolean show, final boolean delay) {
		// show true requests with false and show false with true, the reverse of the flag's plain
		// meaning.
		if(show){
			requestTransformsData(false);
		}else{
			requestTransformsData(true);
		}
	}

	@Override
	protected void handlePostsResult(PostsResult postsResult, boolean show) {
		// The base class handles the result first; a result without a post list goes to the else
		// branch, shows success and reports 0 posts.
		super.handlePostsResult(postsResult, show);

		int postCount = 0;
		if (postsResult != null && postsResult.data != null && postsResult.data.posts != null) {
			postCount = postsResult.data.posts.size();

			// refresh info tip
			String postsTipStr = String.valueOf(postCount) + "篇帖子";
			// Any existing load-more marker is removed before merging, and only a prepend result
			// adds one back.
			postAdapter.removeLoadMorePost();

			if (show) {
				updateLoadState(postsResult.data.posts.size());
			}
			updateLoadState(postsResult.data.posts.size());
			
			if (swipeToLoadLayout != null) {
				// Both indicators are cleared here, whichever gesture started the request.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
			
			// The dates are parsed in place, so the same post objects converted below already
			// carry dateMills.
			Posts appendPosts = assignDateMills(postsResult.data.posts);
			// The result's own flags pick the merge: first load replaces everything, prepend adds
			// at the top, append adds at the bottom.
			if (postsResult.isFirstLoad()) {
				// first time
				postAdapter.replaceTransforms(TransformBuilder.postsToTransformsDefault(postsResult.data.posts));

			} else if (postsResult.isPrepend()) {
				// front
				postAdapter.prependTransforms(TransformBuilder.postsToTransformsDefault(postsResult.data.posts));
				
			} else if (postsResult.isAppend()) {
				// back
				postAdapter.appendTransforms(TransformBuilder.postsToTransformsDefault(postsResult.data.posts));
			}

			// add the load more tip to bottom end
			if (postsResult.isPrepend()) {
				// The marker is given this batch's count; getPostCount later subtracts it so it is
				// not counted as a post.
				postAdapter.addLoadMorePost(postCount);
			}

			if (show) {
				postAdapter.setHeaderRefreshed(true, true);
			}

			// debug log
			int prependPostsCount = -1;
			int appendPostsCount = -1;
			if (show) {
				prependPostsCount = appendPosts.size();
			} else {
				appendPostsCount = appendPosts.size();
			}

			// refresh ui
			postAdapter.notifyDataSetChanged();
			showSuccess();

			String logTip = "succ: " + postsTipStr + ", tagId = " + getObjectId() + ", append -> "
					+ postsResult.data.append;
			Logger.d(TAG, logTip);

			// The cache write runs off the main thread and re-checks the view and key, because the
			// fragment may be torn down before it runs.
			TaskManager.submit(new BackgroundTask() {

				@Override
				protected void execute() {
					if (viewCreated && postAdapter != null && !StringUtils.isEmpty(getUKey())) {
						postAdapter.storeTagPosts(getUKey());
					}
				}
			});

			// refresh done
			shareEnabled = ShareManager.getInstance().sharing;
			// A batch is shared only when the share manager is in sharing mode and the batch is
			// non-empty.
			if (shareEnabled) {
				posts = postsResult.data.posts;
				if (posts != null && posts.size() > 0) {
					lastShareEnabled = shareEnabled;
					ShareManager.getInstance().shareToPendingPlatforms(posts);
					hasSharedPosts = true;
					// Clearing the global flag stops the next result from being shared; the batch
					// stays in posts for onResume.
					ShareManager.getInstance().setSharing(false);
				}
			}
		} else {
			showSuccess();
		}

		// Runs on every path, including results with no posts.
		notifyRefreshComplete(postCount);
	}
	
	@Override
	protected void handleError(VolleyError error) {
		super.handleError(error);
		// An error counts as zero posts, so the header shows the empty text.
		notifyRefreshComplete(0);
	}
	
	private void showRecommendTips(final boolean show, long delay) {
		if (pullHeaderView != null) {
			pullHeaderView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (pullHeaderView != null) {
						// INVISIBLE keeps the tip's space in the header, so hiding it does not
						// shift the layout.
						pullHeaderView.findViewById(R.id.recommend_result_tips).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}, delay);
		}
	}
	
	/**
	 * Does nothing once the header view has been released.
	 */
	private void notifyRefreshComplete(int postCount) {
		if (pullHeaderView != null) {
			int delay = 0;
			int delayMillis = 0;
			
			// For example, 5 posts with the recommend engine on give 2000 ms, 0 posts give 1000
			// ms, and with the engine off the header resets at once.
			delay = (postCount > 0 ? 2000 : 1000);
			delayMillis = transformParam.useRecommendEngine ? delay : 0;
			
			// Picks the complete or empty string and formats the count into it.
			String tips = String.format(getString(postCount > 0 ? R.string.s_pull_refresh_complete : R.string.s_pull_refresh_empty), postCount);
			((TextView) pullHeaderView.findViewById(R.id.recommend_result_tips)).setText(tips);
			showRecommendTips(true, 10);

			// Posted on taskDispatcher rather than on a view, so onDestroyView can cancel it; the
			// tip then hides 600 ms after the reset.
			taskDispatcher.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (viewCreated) {
						if (swipeToLoadLayout != null) {
							swipeToLoadLayout.setRefreshing(false);
						}
						
						showRecommendTips(false, 600);
					}
				}
			}, delayMillis);

			if (getSecondaryTag() != null) {
				String tips2 = "====== notifyRefreshComplete -> " + getPostCount() + "条帖子, " + getSecondaryTag().tagName + " - "
						+ getSecondaryTag().tagId + " ======";
				Logger.d(TAG, tips2);
			}
			
			showDebugInfo();
			Logger.d(TAG, "notifyRefreshComplete: tagId = " + getObjectId());
		}
	}
	
	@Override
	public void onConfigurationSaved(Configuration savedConfiguration) {
		super.onConfigurationSaved(savedConfiguration);
		// A saved configuration triggers a refresh after 10 ms.
		onRefreshStateChanged(true);
	}

	@Override
	protected long getSinceId() {
		// These ids come from the ends of the adapter's list and fall back to the base values only
		// after the adapter is released.
		return postAdapter != null ? postAdapter.getFirstPostId() : super.getSinceId();
	}

	@Override
	protected long getMaxId() {
		return postAdapter != null ? postAdapter.getLastPostId() : super.getMaxId();
	}

	@Override
	protected int getPostCount() {
		int myPostCount = 0;
		if (postAdapter != null) {
			// The load-more marker is counted as a transform, so it is taken off: 21 transforms
			// including the marker report 20.
			myPostCount = postAdapter.getTransformCount();
			if (postAdapter.hasLoadMorePost()) {
				myPostCount--;
			}
		}

		return myPostCount;
	}

	private void showDebugInfo() {
		// Debug builds only; otherwise the view keeps its layout visibility.
		if (AppConfig.DEBUG) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");

			sb.append("帖子总条数: " + getPostCount()).append("\n");

			debugInfoView.setText(sb.toString());
			debugInfoView.setVisibility(View.VISIBLE);
		}
	}

	private PostCacheManager.CacheClearListener clearListener = new PostCacheManager.CacheClearListener() {

		@Override
		public void onClear(boolean allCleared) {
			if (viewCreated) {
				if (getSecondaryTag() != null) {
					Logger.d(TAG, "************ onClear -> " + getSecondaryTag().tagName + " - "
							+ getSecondaryTag().tagId + " ************");
				}
				
				if (postAdapter != null) {
					// After a cache clear the visible list is emptied too, and a refresh follows
					// after 800 ms.
					postAdapter.clearTransforms();
				}
	
				onRefreshStateChanged(false);
			}
		}
	};

	private InteractionManager.InteractionListenerAdapter itemActionListener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onPostMetasLoaded(PostMetas postMetas) {
			if (viewCreated) {
				Logger.d(TAG, "onMetaInfoUpdate");

				// Meta updates are dropped while the view is in an exception state, rather than
				// applied to a list that is not showing.
				if (isExceptionState()) {
					// break when post meta infos updating and the view is in
					// other states
					Logger.d(TAG, "onMetaInfoUpdate breaked. isItemRunning = " + isExceptionState());
					return;
				}

				// process update
				if (postAdapter != null && postMetas != null) {
					postAdapter.updatePostMetas(postMetas);
				}
			}
		}

		@Override
		public void onLikeChanged(TransformItemView view, long id, boolean liked) {
			if (viewCreated && postAdapter != null) {
				postAdapter.updateLikeState(view, id, liked);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long id, boolean praised) {
			if (viewCreated && postAdapter != null) {
				// Praise changes go through the same like-state update as likes.
				postAdapter.updateLikeState(view, id, praised);
			}
		}

		@Override
		public void onCommentAdded(long id, long cid) {
			if (viewCreated && postAdapter != null) {
			}
		}

		@Override
		public void onPostPublished(long id) {
		}

		@Override
		public void onPostDeleted(long id) {
			if (viewCreated && postAdapter != null) {
				// The cache is rewritten after the removal so a later loadCachedPosts does not
				// bring the deleted post back.
				postAdapter.removePost(id);
				if (!StringUtils.isEmpty(getUKey())) {
					postAdapter.storeTagPosts(getUKey());
				}
			}
		}
	};

	@Override
	protected Fragment createExceptionFragment() {
		// No exception fragment is created for this list.
		return null;
	};

	@Override
	protected void onExceptionHidden() {
	}
	
	private Posts assignDateMills(Posts posts) {
		// Null or empty input is returned unchanged; otherwise each post's date string is parsed
		// with the pattern below, and the same list is returned.
		if (posts != null && !posts.isEmpty()) {
			for (Post post : posts) {
				post.dateMills = DateUtils.toMillis(post.date, "yyyy-MM-dd HH:mm:ss");
			}
		}
		
		return posts;
	}

	@Override
	public void setHeaderListener(
			com.drarario.daily.ui.header.RootHeaderView.InnerViewClickListener headerListener) {

	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		// Returns false once the list has been released in onDestroyView.
		return (recyclerView != null && recyclerView.canScrollVertically(direction));
	}

	@Override
	public void onFlingOver(int offset, long duration) {
		if (recyclerView != null) {
			// The offset is applied as a smooth vertical scroll; the duration argument is not
			// used.
			recyclerView.smoothScrollBy(0, offset);
		}
	}
}
