package com.drarario.daily.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.PostApi;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.AccountManager;
import com.drarario.daily.logic.user.UserSessionManager;
import com.drarario.daily.ui.home.optimize.ItemSpacingDecoration;
import com.drarario.daily.ui.home.optimize.PostAdapter;
import com.drarario.daily.ui.user.UserInfoFragment;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

/**
 * Lists one user's posts in the same grid layout. The user is fetched first, and posts load only
 * once user is set.
 */
public class PostRecyclerOKFragment
		extends SlidingBackFragment
		implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener,
		UserInfoFragment.OnUserRefreshListener {

	static final String TAG = PostRecyclerOKFragment.class.getSimpleName();

	private in.srain.cube.image.ImageLoader imageLoader;
	
	// UI
	private RecyclerView recyclerView;

	// Data
	PostAdapter postAdapter;

	private long userId;
	
	private boolean userPrivate = true
	;
	private boolean canBack = false;
	User user;
	
	// SWIP
	SwipeToLoadLayout swipeLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			userId = args.getLong("param_user_id");
			canBack = args.getBoolean("param_can_back");
			userPrivate = args.getBoolean("param_user_private");
			// The argument value is always replaced: userPrivate ends up as whether userId is the
			// session user. With no arguments it stays true, so the session user is requested.
			userPrivate = UserSessionManager.getInstance().isCurrentUser(userId);
		}
	}

	@Override
	public View onCreateContentView(ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateContentView(viewGroup, savedInstanceState);

		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getHostContext()).tryToAttachToContainer(this);

		View view = inflater.inflate(R.layout.fragment_post_recycler, null);

		loadStatus = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatus.setOnRetryListener(new UserRetryClickListener(this));
		
		// SwipeToLoadLayout
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
		getResources().getColor(R.color.transparent);
		int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_center_recycler_padding);
		recyclerView.setPadding(padding, padding, padding, padding);
		ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(padding, 0, false);
		recyclerView.addItemDecoration(itemDecoration);
		final StaggeredGridLayoutManager staggeredGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		staggeredGridLayout.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.addOnScrollListener(new UserPostsScrollLoader(this, staggeredGridLayout));
		recyclerView.setLayoutManager(staggeredGridLayout);

		postAdapter = new PostAdapter(context, imageLoader);
		postAdapter.setHeaderView((View)null);
		postAdapter.setPostAdapterListener(new UserPostItemClickListener(this));
		recyclerView.setAdapter(postAdapter);
		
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
		this.titleBar.background(R.color.transparent);
		this.titleBar.bottomLineEnable(false);
		// The listener is removed again in onDestroyView, and only if a UserInfoFragment exists
		// then.
		if (UserInfoFragment.getInstance() != null) UserInfoFragment.getInstance().addOnUserRefreshListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (UserInfoFragment.getInstance() != null) UserInfoFragment.getInstance().removeOnUserRefreshListener(this);
		
		if (notNull(loadStatus)) {
			loadStatus.onRelease();
			loadStatus = null;
		}
		
		if (notNull(imageLoader)) {
			imageLoader = null;
		}
		
		if (notNull(recyclerView)) {
			recyclerView = null;
		}
		
		if (notNull(postAdapter)) {
			postAdapter.setHeaderView((View)null);
			postAdapter = null;
		}

		if (notNull(user)) {
			user = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onFirstTimeDataLoading() {
		requestUserPosts();
		AccountManager.getInstance().refresh();
	}

	// Refresh callback of SwipeToLoadLayout
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// A refresh passes showLoading = true; a load more passes false.
		loadUserPosts(false, true);
	}

	// Load more callback of SwipeToLoadLayout
	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		loadUserPosts(true, false);
	}

	@Override
	public void onUserRefresh(User user) {
		Logger.debug(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
		this.user = user;
		// Load state is reset before the first-time load repeats, which fetches the user again.
		resetLoadState();
		onFirstTimeDataLoading();
	}
	
	/************** Refreshing Procedure *****************/
	private void requestUserPosts() {
		// A private profile uses the session user's id; otherwise the id from the arguments is
		// used.
		final long requestUserId = userPrivate ? UserSessionManager.getInstance().getUserId() : userId;
		String token = UserSessionManager.getInstance().getToken();
		UserSessionManager.getInstance().requestUser(token, requestUserId, new UserPostsRequestCallback(this));
	}
	
	/************** Task Executor ***************/
	private void stopRefreshDelayed(long delayMillis) {
		if (swipeLayout != null) {
			swipeLayout.postDelayed(new UserRefreshTask(this), delayMillis);
		}
	}

	private void loadUserPosts(boolean loadMore, boolean showLoading) {
		// Swipes do nothing until the user request has set user.
		if (user != null) {
			long initId = 0;
			// Load more pages from the last post id; a refresh or an empty list sends 0.
			if (loadMore && postAdapter.hasPosts()) {
				initId = postAdapter.getLastPostId();
			}
			onDataLoadStart();
			PostApi.loadUserPosts(UserSessionManager.getInstance().getToken(), user.id, 0, initId, new UserPostsResultCallback(this, showLoading));
		}
	}

	/**
	 * Clears both the refresh and load-more indicators. It is a no-op once the view is gone.
	 */
	final void stopRefreshing() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoadingMore(false);
		}
	}
	
	private Posts fillDateMills(Posts posts) {
		if (posts != null && !posts.isEmpty()) {
			for (Post post : posts) {
				post.dateMills = DateUtils.toMillis(post.date, "yyyy-MM-dd HH:mm:ss");
			}
		}
		return posts;
	}
	
}
