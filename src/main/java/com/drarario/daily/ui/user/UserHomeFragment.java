/*
 * Shows one user's profile page: a zoomable header with that user's details above a paged list of
 * their posts, with load-more at the bottom. Loading runs as a chain: loadData2 requests the user,
 * the success callback stores and shows the user and posts a refresh, and loadPosts then fetches
 * that user's posts and resets or appends them in the adapter. Each API callback and posted
 * loading task first checks viewCreated, because onDestroyView nulls the list, adapter, header and
 * user they would touch. The header's follow button and InteractionManager events (likes,
 * comments, tags, deletions) update the shown user or the adapter in place.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.UserResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.ListScrollTracker;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.pullzoom.PullToZoomListViewEx;
import skin.loader.lib.core.manager.ThemeColors;

/**
 * Registers with UserInfoFragment in onViewCreated, so a user loaded there restarts this page's
 * loading through onUserLoaded.
 */
public class UserHomeFragment extends TransformUIFragment implements UserInfoFragment.UserDataListener {
	private static final String TAG = UserHomeFragment.class.getSimpleName();
	private SwipeToLoadLayout swipeLayout;
	private PullToZoomListViewEx listView;

	private TransformAdapter adapter = null;

	private UserHomeHeaderView headerView;
	private ZoomView zoomView;

	private long userId;
	/**
	 * Stays true when the fragment has no arguments, and loadUserInfo then requests the signed-in
	 * user's profile.
	 */
	private boolean isPrivateUser = true;
	private User user;
	private int contentHeight;
	/**
	 * Header height in pixels, status bar included; chosen in createContentView and applied to the
	 * list header's layout params.
	 */
	private int headerHeight;
	private View footerView;
	private int screenWidth;

	/**
	 * Attached to this fragment and passed to the adapter; dropped in onDestroyView.
	 */
	private in.srain.cube.image.ImageLoader imageLoader;
	private int footerHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (null != args) {
			userId = args.getLong("param_user_id");
			isPrivateUser = args.getBoolean("param_user_private");
			// The own-profile variant is decided by comparing the id with the signed-in user, so
			// it is on exactly when the id is the current user's.
			isPrivateUser = UserManager.getInstance().isCurrentUser(userId);
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(this.getHostContext()).tryToAttachToContainer(this);

		// content view
		View contentView = layoutInflater.inflate(getLayoutId(), null);

		// Own profile uses header_height2 and other users header_height1; both add the status bar
		// height.
		if (isPrivateUser) {
			headerHeight = getResources().getDimensionPixelOffset(R.dimen.user_home_header_height2) + getStatusBarHeight();
		} else {
			headerHeight = getResources().getDimensionPixelOffset(R.dimen.user_home_header_height1) + getStatusBarHeight();
		}
		footerHeight = getResources().getDimensionPixelOffset(R.dimen.footer_view_height);
		loadStatusContainer = (LoadStatusContainer) contentView.findViewById(R.id.loadstatus);
		// A retry reruns the whole chain from the user request, not just the post request.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				loadData2();
			}
		});

		swipeLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipeToLoadLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadMoreListener(this);
		// The pull gesture is off, so refreshes only come from code such as scheduleRefresh;
		// load-more is switched on or off after each page by hasMore.
		swipeLayout.setRefreshEnabled(false);

		listView = (PullToZoomListViewEx) contentView.findViewById(R.id.swipe_target);

		adapter = new TransformAdapter(context, imageLoader);
		adapter.setItemAboveHeadType(2);

		// Header and zoom views are inflated against listView without attaching, so they get the
		// list's layout params; the footer has no parent.
		headerView = (UserHomeHeaderView) layoutInflater.inflate(R.layout.view_user_home_header_box, listView, false);
		this.zoomView = (ZoomView) layoutInflater.inflate(R.layout.view_user_home_zoom_box, listView, false);
		footerView = layoutInflater.inflate(R.layout.layout_footer_view, null, false);

		headerView.setOnUserOperatorListener(new UserHomeHeaderView.OnUserOperatorListener() {
			@Override
			public void onUserOperate(User targetUser) {
				if (!viewCreated) {
					return;
				}

				// A signed-out user is sent to login and no follow request is made.
				if (!isUserLogin()) {
					openLogin(FSMain.getInstance());
					return;
				}

				if (targetUser != null) {
					// The follow state is captured before the request so the success callback
					// knows which way it toggled.
					final boolean isFollowing = targetUser.isFollowing();

					InteractionManager.getInstance().setUserFollowed(isFollowing, targetUser.id,
							new ApiCallback<BooleanResult>() {
								@Override
								public void onSuccess(BooleanResult result) {
									if (!viewCreated) {
										return;
									}

									if (result != null && result.isSuccess()) {
										// The local user is flipped against the captured state:
										// following with 10 fans becomes not following with 9, and
										// the header is redrawn from that user.
										if (isFollowing) {
											user.following = 0;
											user.fansCnt = user.fansCnt - 1;
										} else {
											user.following = 1;
											user.fansCnt = user.fansCnt + 1;
										}
										showUserInfo(user);
									}
								}

								@Override
								public void onError(VolleyError error) {
									if (!viewCreated) {
										return;
									}

									// do nothing
								}
							});
				}
			}
		});

		adapter.setListener(new TransformListener() {

			@Override
			public void onTransformClick(View view, Transform transform) {
				if (!viewCreated) {
					return;
				}

				if (view == null) {
					return;
				}

				if (transform == null) {
					return;
				}
				// Records where the read came from for analytics before opening the post's detail
				// page.
				UmengReporter.setReadFrom("\u7528\u6237\u4e2a\u4eba\u9875");
				TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), view, transform, homeUiType);
			}

			@Override
			public void onTransformBound(View view, Transform t) {
				if (!viewCreated) {
					return;
				}

				if (view == null) {
					return;
				}

				if (t == null) {
					return;
				}

			}

			@Override
			public void onPostItemAction(View view, View typeView, Post post, String actionName) {
			}

			@Override
			public void onItemExposed(View view, boolean detailPage) {
			}

			@Override
			public void onPostUpdated(View view, Post post) {
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (!viewCreated) {
					return;
				}

				switch (scrollState) {
				// Each scroll state is forwarded to ImageLoader2 under this fragment's tag.
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.log(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					if (adapter != null) {
						
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.log(TAG, "SCROLL_STATE_DRAGGING");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					Logger.log(TAG, "SCROLL_STATE_SETTLING");
					ImageLoader2.onFling(context, TAG);
					break;
				}

				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// When scrolling stops and the list cannot move further down, the layout is
					// switched into its loading-more state after 10 ms.
					if (!ViewCompat.canScrollVertically(view, 1)) {
						if (swipeLayout != null) {
							swipeLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									swipeLayout.setLoadingMore(true);
								}
							}, 10);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!viewCreated) {
					return;
				}

				if (titleBar != null) {
					// The title bar fades in with the scroll progress reported by
					// ListScrollTracker.
					float progress = ListScrollTracker.updateScrollProgress(view, firstVisibleItem);
					setTitleAlpha(progress);
				}
			}
		});

		listView.setHeaderView(headerView);
		listView.setHideHeader(false);
		listView.setZoomView(zoomView);
		listView.setLoadMoreView(footerView);
		listView.setAdapter(adapter);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The header spans the full screen width and the height chosen above.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, headerHeight);
		listView.setHeaderLayoutParams(lp);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// inner logic
		titleBar.setLeftImageRes(R.drawable.back_icon);
		titleBar.bottomLineEnable(false);
		titleBar.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
		// The title bar starts fully transparent; onScroll raises its alpha as the list moves.
		titleBar.setAlpha(0);

		// Without a UserInfoFragment instance this page is never told of users loaded there.
		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().addUserDataListener(this);
		}

		// add listeners
		InteractionManager.getInstance().addListener(eventListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// release listeners
		InteractionManager.getInstance().removeListener(eventListener);
		// eventListener is kept, because onViewCreated adds the same instance again when the view
		// is recreated.

		// release callbacks
		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}
		// After this, late callbacks return early on viewCreated, and eventListener handlers
		// return early on a null adapter.
		if (isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		if (isNotNull(imageLoader)) {
			imageLoader = null;
		}
		if (isNotNull(listView)) {
			listView.setAdapter(null);
			listView = null;
		}
		if (isNotNull(adapter)) {
			adapter.setListener(null);
			adapter.releaseAdapter();
			adapter = null;
		}
		if (isNotNull(headerView)) {
			headerView = null;
		}
		if (isNotNull(zoomView)) {
			zoomView = null;
		}
		// With user null, loadPosts does nothing until the user is fetched again.
		if (isNotNull(user)) {
			user = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Compares the decimal id as a case-insensitive string, using the loaded user's id if present,
	 * else the argument id; "42" matches id 42, and empty input returns false.
	 */
	public boolean matchesUserId(String userId) {
		if (StringUtils.isEmpty(userId)) {
			return false;
		}

		long mUserId = this.userId;
		if (null != user) {
			mUserId = user.id;
		}

		return userId.equalsIgnoreCase("" + mUserId) ? true : false;
	}

	@Override
	protected void loadData2() {
		// Posts are not requested here; loadUserInfo's success starts them.
		loadUserInfo();

		FixRateMessageManager.getInstance().refresh();
	}

	@Override
	protected void onRefreshStateChanged(boolean isFirst) {
		if (null != swipeLayout) {

			Runnable setRefreshingTask = new Runnable() {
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

			// The first state change shows the spinner after 10 ms, later ones after 800 ms; the
			// task rechecks viewCreated and swipeLayout because the view may be gone by then.
			long delayTime = (isFirst) ? (10) : (800);
			swipeLayout.postDelayed(setRefreshingTask, delayTime);
		}
	}

	@Override
	protected void onLoadStateChanged(boolean isFirst) {
		if (null != swipeLayout) {

			Runnable setLoadingMoreTask = new Runnable() {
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

			// Same delays as onRefreshStateChanged, but for the loading-more indicator.
			long delayTime = (isFirst) ? (10) : (800);
			swipeLayout.postDelayed(setLoadingMoreTask, delayTime);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_home;
	}

	@Override
	public void onRefresh() {
		Logger.log(TAG, "swipe callback: onRefresh");
		// Refresh reloads the first page and replaces the list.
		loadPosts(false, true);
	}

	@Override
	public void onLoadMore() {
		Logger.log(TAG, "swipe callback: onLoadMore");
		// Load-more asks for posts after the last post in the adapter and appends them.
		loadPosts(true, false);
	}

	@Override
	protected Fragment createExceptionFragment() {
		return null;
	}

	@Override
	protected void onExceptionHidden() {
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.log(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
		this.user = user;
		resetPageIndex();
		loadData2();
	}

	// user方法
	private void loadUserInfo() {
		long targetUserId = userId;
		// On the own profile the signed-in user's id is used, whatever id the arguments carried.
		if (isPrivateUser) {
			targetUserId = UserManager.getInstance().getId();
		}

		UserManager.getInstance().requestUser(UserManager.getInstance().getToken(), targetUserId,
				new ApiCallback<UserResult>() {
					@Override
					public void onSuccess(UserResult result) {
						if (!viewCreated) {
							return;
						}

						// A null result or user shows nothing and starts no post request.
						if (result != null && result.user != null) {
							user = result.user;
							showUserInfo(user);
							// Zero delay still posts the load to the view's message queue, so it
							// runs after this callback returns.
							scheduleRefresh(0);
						}
					}

					@Override
					public void onError(VolleyError error) {
						if (!viewCreated) {
							return;
						}

						showError();
					}
				});
	}

	private void scheduleRefresh(long delay) {
		if (null != swipeLayout) {
			Runnable refreshTask = new Runnable() {
				@Override
				public void run() {
					if (!viewCreated) {
						return;
					}
					loadPosts(false, true);
				}
			};
			swipeLayout.postDelayed(refreshTask, delay);
		}
	}

	// 显示界面
	private void showUserInfo(User u) {
		if (u != null) {
			String message = String.format(getString(R.string.s_user_home_title), u.displayName);
			if (isPrivateUser) {
				message = getString(R.string.s_user_item_main);
			}
			titleBar.setTitle(u.displayName);
			com.nineoldandroids.view.ViewHelper.setAlpha(titleBar.titleTextView(), 0.0F);
			headerView.setData(u);
			zoomView.setData(u.avatar);
		}
	}

	// 获取内容方法
	private void loadPosts(final boolean loadMore, final boolean clear) {
		long targetUserId = 0;
		long sinceId = 0;
		if (user != null) {
			targetUserId = user.id;

			// sinceId stays 0, the first page, unless loading more into a non-empty adapter.
			if (loadMore && adapter.hasTransforms()) {
				sinceId = adapter.getLastPostId();
			}

			// The page index is raised before the request and lowered again in onError.
			increasePageIndex();
			DailyApi.getUserPosts(UserManager.getInstance().getToken(), targetUserId, 0, sinceId,
					new ApiCallback<PostsResult>() {
						@Override
						public void onSuccess(PostsResult result) {
							if (!viewCreated) {
								return;
							}

							stopRefreshing();
							showSuccess();
							if (result != null && result.data != null && result.data.posts != null) {
								int size = result.data.posts.size();
								// Load-more is later enabled from hasMore, once updateLoadState
								// has seen the page size.
								updateLoadState(size);
								// A page of fewer than 20 posts hides the footer; for example, 7
								// posts hides it.
								if (size < 20 && footerView != null) {
									listView.setHideFooter(true);

									contentHeight -= footerHeight * 2;
								}
								swipeLayout.setLoadMoreEnabled(hasMore);

								Posts posts = result.data.posts;
								posts = parsePostDates(posts);

								// A refresh replaces the list with the returned page; a load-more
								// adds the page after the existing items.
								if (clear) {
									adapter.resetTransforms(TransformBuilder.postsToTransformsDefault(posts));
								} else {
									adapter.appendTransforms(TransformBuilder.postsToTransformsDefault(posts));
								}
								adapter.notifyDataSetChanged();
								// The empty message is shown whenever the returned page has no
								// posts.
								if (size == 0) {
									showEmpty(getString(R.string.s_status_tip_empty_publish));
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							if (!viewCreated) {
								return;
							}

							stopRefreshing();
							showError();
							decreasePageIndex();
							Logger.log(TAG, "fail: " + error.toString());
						}
					});
		}
	}

	/**
	 * Both indicators are cleared because the same callback serves refresh and load-more.
	 */
	private void stopRefreshing() {
		if (null != swipeLayout) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoadingMore(false);
		}
	}

	/**
	 * Fills each post's dateMills from its date string in place and returns the same list; a null
	 * or empty list comes back unchanged.
	 */
	private Posts parsePostDates(Posts posts) {
		if (posts == null || posts.isEmpty()) {
			return posts;
		}
		for (Post p : posts) {
			p.dateMills = DateUtils.parseMillis(p.date, "yyyy-MM-dd HH:mm:ss");
		}
		return posts;
	}

	/**
	 * Kept across view recreation; each handler routes an event by id into the adapter.
	 */
	private InteractionManager.InteractionListenerAdapter eventListener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onItemUpdated(TransformItemView transformItemView, long uniqueId, final boolean positive) {
			if (!viewCreated) {
				return;
			}

			if (null == adapter) {
				return;
			}

			adapter.updateLikeState(transformItemView, uniqueId, positive);
		}

		@Override
		public void onPraiseChanged(TransformItemView transformItemView, long postId, final boolean praised) {
			if (!viewCreated) {
				return;
			}

			if (null == adapter) {
				return;
			}

			adapter.updateLikeState(transformItemView, postId, praised);
		}

		@Override
		public void onCommentAdded(long postId, long commentResIdId) {
			if (!viewCreated) {
				return;
			}

			if (null == adapter) {
				return;
			}

			// true is passed for an added comment and false for a deleted one.
			adapter.updateCommentCount(postId, true);
		}

		@Override
		public void onCommentDeleted(long postId, long commentResIdId) {
			if (!viewCreated) {
				return;
			}

			if (null == adapter) {
				return;
			}

			adapter.updateCommentCount(postId, false);
		}

		@Override
		public void onStringEvent(String tagFollow, long tagId) {
			// Only events whose kind is "tag", in any case, update both the tag-follow and
			// topic-following state for that id.
			if ("tag".equalsIgnoreCase(tagFollow) && adapter != null) {
				adapter.updateTagFollow(null, tagId, true);
				adapter.updateTopicFollowing(tagId, true);
			}

		}

		@Override
		public void onStringRemoved(String tagUnFollow, long tagId) {
			if ("tag".equalsIgnoreCase(tagUnFollow) && adapter != null) {
				adapter.updateTagFollow(null, tagId, false);
				adapter.updateTopicFollowing(tagId, false);
			}

		}

		@Override
		public void onPostDeleted(long postId) {
			if (!viewCreated) {
				return;
			}

			if (null == adapter) {
				return;
			}

			adapter.removePost(postId);

			// After a removal, the remaining posts are stored under getUKey only when that key is
			// non-empty.
			if (!StringUtils.isEmpty(getUKey())) {
				adapter.storeTagPosts(getUKey());
			}
		}

		@Override
		public void onPostPublished(long newPostId) {
		}
	};
}
