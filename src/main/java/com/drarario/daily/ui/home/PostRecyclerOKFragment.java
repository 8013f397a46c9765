/*
 * Shows one user's posts in the same two-column staggered grid, inside a page with a transparent
 * title bar. loadData2 asks UserManager for the user, and UserPostsRequestCallback keeps it and
 * loads the first page. Pull gestures call loadUserPosts, which does nothing until a user is held.
 * UserPostsResultCallback replaces or extends the list, enables load-more from hasMore, shows the
 * content or the empty view and ends the indicators 800 ms later. An onUserLoaded call from
 * UserInfoFragment resets the page index and reruns the whole load.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.FSMain;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.home.optimize.SpacingItemDecoration;
import com.drarario.daily.ui.home.optimize.TransformAdapter2;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

public class PostRecyclerOKFragment
		extends SlidingBackFragment
		implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener,
		UserInfoFragment.UserDataListener {

	static final String TAG = PostRecyclerOKFragment.class.getSimpleName();

	private in.srain.cube.image.ImageLoader imageLoader;
	
	// UI
	private RecyclerView recyclerView;

	// Data
	TransformAdapter2 postAdapter;

	private long userId;
	
	/**
	 * Defaults to true, so without arguments the logged-in user's id is requested.
	 */
	private boolean userPrivate = true
	;
	private boolean canBack = false;
	/**
	 * Set by UserPostsRequestCallback or onUserLoaded; loadUserPosts needs it and does nothing
	 * while it is null.
	 */
	User user;
	
	// SWIP
	SwipeToLoadLayout swipeLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			userId = args.getLong("param_user_id");
			canBack = args.getBoolean("param_can_back");
			userPrivate = args.getBoolean("param_user_private");
			// Overwrites the argument read just above, so userPrivate ends as whether userId
			// belongs to the logged-in user, whatever the argument said.
			userPrivate = UserManager.getInstance().isCurrentUser(userId);
		}
	}

	@Override
	public View createContentView(ViewGroup viewGroup, Bundle savedInstanceState) {
		super.createContentView(viewGroup, savedInstanceState);

		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);

		View view = layoutInflater.inflate(R.layout.fragment_post_recycler, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry fetches the user again, which then loads the first page of posts.
		loadStatusContainer.setOnRetryListener(new UserRetryClickListener(this));
		
		// SwipeToLoadLayout
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		getResources().getColor(R.color.transparent);
		int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_center_recycler_padding);
		recyclerView.setPadding(padding, padding, padding, padding);
		SpacingItemDecoration itemDecoration = new SpacingItemDecoration(padding, 0, false);
		recyclerView.addItemDecoration(itemDecoration);
		final StaggeredGridLayoutManager staggeredGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		staggeredGridLayout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		// Same grid setup as the tag list: GAP_HANDLING_NONE plus a listener that invalidates span
		// assignments on each scroll state change.
		recyclerView.addOnScrollListener(new UserPostsScrollLoader(this, staggeredGridLayout));
		recyclerView.setLayoutManager(staggeredGridLayout);

		postAdapter = new TransformAdapter2(context, imageLoader);
		postAdapter.setHeaderView(null);
		postAdapter.setOnItemClickListener(new UserPostItemClickListener(this));
		recyclerView.setAdapter(postAdapter);
		
		// Kept apart from the added listener, so both receive scroll state changes.
		recyclerView.setOnScrollListener(new UserPostsScrollListener(this));
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Transparent title bar without its bottom line.
		this.titleBar.background(R.color.transparent);
		this.titleBar.bottomLineEnable(false);
		// With no UserInfoFragment instance, later user updates do not reach this list.
		if (UserInfoFragment.getInstance() != null) UserInfoFragment.getInstance().addUserDataListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops user updates before the view references are dropped.
		if (UserInfoFragment.getInstance() != null) UserInfoFragment.getInstance().removeUserDataListener(this);
		
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		
		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}
		
		if (isNotNull(recyclerView)) {
			recyclerView = null;
		}
		
		if (isNotNull(postAdapter)) {
			postAdapter.setHeaderView(null);
			postAdapter = null;
		}

		if (isNotNull(user)) {
			user = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// Fetches the user, which then loads the first page, and asks UserManager to refresh its
		// own user data.
		requestUserPosts();
		UserManager.getInstance().refreshUser();
	}

	// Refresh callback of SwipeToLoadLayout
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// showLoading true travels as the callback's refresh flag, so this replaces the list;
		// onLoadMore passes false and appends.
		loadUserPosts(false, true);
	}

	// Load more callback of SwipeToLoadLayout
	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		loadUserPosts(true, false);
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.debug(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
		this.user = user;
		// The page index is reset before reloading, so the reload starts from the first page.
		resetPageIndex();
		loadData2();
	}
	
	/************** Refreshing Procedure *****************/
	private void requestUserPosts() {
		// A private profile asks for the logged-in user's id; any other profile asks for the id
		// from the arguments.
		final long requestUserId = userPrivate ? UserManager.getInstance().getId() : userId;
		String token = UserManager.getInstance().getToken();
		UserManager.getInstance().requestUser(token, requestUserId, new UserPostsRequestCallback(this));
	}
	
	/************** Task Executor ***************/
	private void stopRefreshDelayed(long delayMillis) {
		if (swipeLayout != null) {
			// UserRefreshTask ends both indicators after delayMillis; nothing is posted once the
			// view is gone.
			swipeLayout.postDelayed(new UserRefreshTask(this), delayMillis);
		}
	}

	private void loadUserPosts(boolean loadMore, boolean showLoading) {
		if (user != null) {
			long initId = 0;
			// The first page uses 0; a load-more on a non-empty list passes the last post id, for
			// example 420 when the list ends at post 420.
			if (loadMore && postAdapter.hasPosts()) {
				initId = postAdapter.getLastPostId();
			}
			// Raised before the request and lowered again by the error callback.
			increasePageIndex();
			DailyApi.getUserPosts(UserManager.getInstance().getToken(), user.id, 0, initId, new UserPostsResultCallback(this, showLoading));
		}
	}

	final void stopRefreshing() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoadingMore(false);
		}
	}
	
	private Posts fillDateMills(Posts posts) {
		if (posts != null && !posts.isEmpty()) {
			for (Post post : posts) {
				// Parses each date string into dateMills in place; the same list comes back.
				post.dateMills = DateUtils.toMillis(post.date, "yyyy-MM-dd HH:mm:ss");
			}
		}
		return posts;
	}

	/************** Listeners and tasks the list hands out; each holds the fragment it serves *****************/

	static class UserRetryClickListener implements LoadStatusContainer.OnRetryListener {
		private final PostRecyclerOKFragment fragment;

		UserRetryClickListener(PostRecyclerOKFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRetry() {
			fragment.showLoading();
			fragment.requestUserPosts();
		}
	}

	/** With gap handling off, the grid recomputes its columns each time scrolling changes state. */
	static class UserPostsScrollLoader extends RecyclerView.OnScrollListener {
		private final StaggeredGridLayoutManager layoutManager;

		UserPostsScrollLoader(PostRecyclerOKFragment fragment, StaggeredGridLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			layoutManager.invalidateSpanAssignments();
		}
	}

	/** Scrolling stopped at the bottom: loads the next page. */
	static class UserPostsScrollListener extends RecyclerView.OnScrollListener {
		private final PostRecyclerOKFragment fragment;

		UserPostsScrollListener(PostRecyclerOKFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Also fires on a list shorter than the screen, since that list cannot scroll down
			// either.
			if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && fragment.swipeLayout != null) {
				fragment.swipeLayout.setLoadingMore(true);
			}
		}
	}

	static class UserPostItemClickListener implements TransformAdapter2.OnTransformItemClickListener {
		private final PostRecyclerOKFragment fragment;

		UserPostItemClickListener(PostRecyclerOKFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(View view, Transform transform) {
			// Clicks without a view or transform are ignored.
			if (view != null && transform != null) {
				TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), view, transform, fragment.homeUiType);
			}
		}

		@Override
		public void onLoadMoreClick(View view, Transform transform) {
		}
	}

	/** The user came: keeps it and loads the first page of its posts. */
	static class UserPostsRequestCallback extends ApiCallback<UserResult> {
		private final PostRecyclerOKFragment fragment;

		UserPostsRequestCallback(PostRecyclerOKFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(UserResult result) {
			// A missing user shows the error view and loads no posts.
			if (result != null && result.user != null) {
				fragment.user = result.user;
				fragment.loadUserPosts(false, true);
			} else {
				fragment.showError();
			}
		}

		@Override
		public void onError(VolleyError error) {
			fragment.showError();
		}
	}

	/** A page of the user's posts: a refresh replaces the list, a load more adds to its end. */
	static class UserPostsResultCallback extends ApiCallback<PostsResult> {
		private final PostRecyclerOKFragment fragment;
		private final boolean refresh;

		UserPostsResultCallback(PostRecyclerOKFragment fragment, boolean refresh) {
			this.fragment = fragment;
			this.refresh = refresh;
		}

		@Override
		public void onSuccess(PostsResult result) {
			// Nothing is touched once the view is gone.
			if (fragment.postAdapter == null) {
				return;
			}
			int size = 0;
			// A null page keeps size 0, which still goes to updateLoadState and still ends the
			// indicators.
			if (result != null && result.data != null && result.data.posts != null) {
				size = result.data.posts.size();
				Posts posts = fragment.fillDateMills(result.data.posts);
				if (refresh) {
					fragment.postAdapter.replaceAll(TransformBuilder.postsToTransformsDefault(posts));
				} else {
					fragment.postAdapter.addToTail(TransformBuilder.postsToTransformsDefault(posts));
				}
				// The whole list is redrawn in both cases.
				fragment.postAdapter.notifyDataSetChanged();
			}
			fragment.updateLoadState(size);
			if (fragment.swipeLayout != null) {
				fragment.swipeLayout.setLoadMoreEnabled(fragment.hasMore);
			}
			// Empty or not is judged on the whole list, so an empty load-more page keeps the posts
			// already shown.
			if (fragment.postAdapter.hasPosts()) {
				fragment.showSuccess();
			} else {
				fragment.showEmpty(null);
			}
			// The indicators end 800 ms after the page is shown.
			fragment.stopRefreshDelayed(800);
		}

		@Override
		public void onError(VolleyError error) {
			// Undoes increasePageIndex, stops the indicators at once and shows the error view only
			// when no posts are shown.
			fragment.decreasePageIndex();
			fragment.stopRefreshing();
			if (fragment.postAdapter != null && !fragment.postAdapter.hasPosts()) {
				fragment.showError();
			}
		}
	}

	static class UserRefreshTask implements Runnable {
		private final PostRecyclerOKFragment fragment;

		UserRefreshTask(PostRecyclerOKFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.stopRefreshing();
		}
	}
}
