/*
 * Lists the posts a given user has liked, page by page, in a swipe-to-load list, and keeps the
 * rows in step with like, praise, comment, deletion and tag-follow events. The user comes from the
 * fragment arguments or from UserInfoFragment through onUserLoaded. loadData2 resets the page
 * index and, after a short delay, calls loadPosts, which fetches 20 posts per page and then either
 * replaces or appends the adapter rows. Pull-to-refresh is turned off in onViewCreated, so further
 * pages come from load-more, started by the swipe layout or when the list settles at its bottom.
 * The interaction listener and the user-data listener are registered in onViewCreated and removed
 * in onDestroyView.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsLikeResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.ui.home.optimize.TransformListener;
import com.drarario.daily.view.LoadStatusContainer;

public class UserLikesFragment extends SlidingBackFragment implements OnRefreshListener, OnLoadMoreListener,
		UserInfoFragment.UserDataListener {

	private static final String TAG = UserLikesFragment.class.getSimpleName();


	private SwipeToLoadLayout swipeLayout;
	private ListView listView;

	// data
	private User user;
	private Posts posts = new Posts();
	private in.srain.cube.image.ImageLoader imageLoader;
	private TransformAdapter postAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstances) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstances);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// When the argument is absent, user stays null and loadPosts sends no request until
			// onUserLoaded supplies a user.
			this.user = (User) bundle.getSerializable("param_object_user");
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		// A new image loader is built for each content view and given the post-item shape handler
		// before the adapter receives it.
		this.imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getAttachedActivity()).tryToAttachToContainer(this);
		this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		View rootView = layoutInflater.inflate(R.layout.fragment_user_likes, null);

		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		// Retry is ignored once the view is gone; otherwise it shows loading and goes through the
		// delayed loadData2 path.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				if (UserLikesFragment.this.viewCreated) {
					UserLikesFragment.this.showLoading();
					UserLikesFragment.this.loadData2();
				}
			}
		});

		this.swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
		this.swipeLayout.setOnRefreshListener(this);
		this.swipeLayout.setOnLoadMoreListener(this);
		this.listView = (ListView) rootView.findViewById(R.id.swipe_target);

		// The same source label is used for the adapter's read and subscribe tags and for the
		// analytics read source set on click.
		this.postAdapter = new TransformAdapter(this.context, this.imageLoader);
		this.postAdapter.setReadFrom("收藏列表");
		this.postAdapter.setSubscribeFrom("收藏列表");
		this.postAdapter.setListener(new TransformListener() {
			@Override
			public void onTransformClick(View view, Transform transform) {
				// Opening the detail needs both the clicked view and its transform; a click with
				// either missing is dropped.
				if (UserLikesFragment.this.viewCreated && view != null && transform != null) {
					UmengReporter.setReadFrom("收藏列表");
					TransformDispatcher.dispatchItemOpenDetail(FSMain.getInstance(), view, transform,
							UserLikesFragment.this.homeUiType);
				}
			}

			@Override
			public void onTransformBound(View view, Transform transform) {
				if (UserLikesFragment.this.viewCreated && view != null && transform == null) {
				}
			}

			@Override
			public void onPostItemAction(View parentView, View clickView, Post post, String action) {
			}

			@Override
			public void onItemExposed(View view, boolean exposed) {
			}

			@Override
			public void onPostUpdated(View view, Post post) {
			}
		});
		this.listView.setAdapter(this.postAdapter);

		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (UserLikesFragment.this.viewCreated) {
					Logger.debug(TAG, "RecyclerView.onScrolled");
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (UserLikesFragment.this.viewCreated) {
					switch (scrollState) {
						// When the list comes to rest, the image loader is told it is idle and the
						// adapter is allowed to bind on idle. Touch scrolling and flinging switch
						// that binding flag off and send their own notice to the image loader.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							Logger.debug(TAG, "SCROLL_STATE_IDLE");
							ImageLoader2.onScrollIdle(UserLikesFragment.this.context, TAG);
							UserLikesFragment.this.postAdapter.setBindOnScrollStateIdle(true, TAG);
							if (UserLikesFragment.this.postAdapter != null) {
							}
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							Logger.debug(TAG, "SCROLL_STATE_DRAGGING");
							ImageLoader2.onTouchScroll(UserLikesFragment.this.context, TAG);
							UserLikesFragment.this.postAdapter.setBindOnScrollStateIdle(false, TAG);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							Logger.debug(TAG, "SCROLL_STATE_SETTLING");
							ImageLoader2.onFling(UserLikesFragment.this.context, TAG);
							UserLikesFragment.this.postAdapter.setBindOnScrollStateIdle(false, TAG);
							break;

						default:
							break;
					}

					// reached the bottom while idle: trigger loading more
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// canScrollVertically(view, 1) is false when no content is left below. The
						// request is posted 10 ms later, and viewCreated is checked again because
						// the view may be destroyed in between. setLoadingMore(true) asks the
						// swipe layout to start loading more, the same way a pull-up gesture does.
						if (!ViewCompat.canScrollVertically(view, 1)) {
							if (swipeLayout != null) {
								swipeLayout.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (UserLikesFragment.this.viewCreated) {
											UserLikesFragment.this.swipeLayout.setLoadingMore(true);
										}
									}
								}, 10);
							}
						}
					}
				}
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.titleBar.setTitle(getString(R.string.s_like_user_page_title_me));

		// With refresh off, a pull-down never calls onRefresh; reloads come from loadData2, retry
		// and onUserLoaded.
		this.swipeLayout.setRefreshEnabled(false);

		// If UserInfoFragment has no instance at this point, this fragment never receives
		// onUserLoaded updates.
		InteractionManager.getInstance().addListener(this.transformListener);
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().addUserDataListener(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These removals mirror the registrations in onViewCreated. Interaction events that arrive
		// later find postAdapter null and are ignored.
		InteractionManager.getInstance().removeListener(this.transformListener);
		if (UserInfoFragment.getInstance() != null) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}

		if (isNotNull(this.loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}

		this.listView = null;

		this.postAdapter = null;

		if (isNotNull(this.posts)) {
			this.posts.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interaction listener was already unregistered in onDestroyView, so dropping it here
		// cannot leave a registration behind.
		if (isNotNull(this.transformListener)) {this.transformListener = null;}
		if (isNotNull(this.user)) {this.user = null;}

	}

	@Override
	protected void loadData2() {
		// Nothing loads when the swipe layout does not exist yet. The 800 ms delay runs first; the
		// page index is reset inside the task, right before loadPosts increments it, so the
		// request asks for the page after the reset value.
		if (this.swipeLayout != null) {
			this.swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UserLikesFragment.this.viewCreated) {
						UserLikesFragment.this.resetPageIndex();
						UserLikesFragment.this.loadPosts(false, true);
					}
				}
			}, 800);
		}
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "swipe callback: onRefresh");
		// Refresh replaces the rows and load-more appends them; neither resets the page index
		// here.
		loadPosts(false, true);
	}

	@Override
	public void onLoadMore() {
		Logger.debug(TAG, "swipe callback: onLoadMore");
		loadPosts(true, false);
	}

	/**
	 * load posts
	 */
	private void loadPosts(boolean showRefresh, final boolean reload) {
		// Without a user, no request is sent and the loading or refreshing state is left as it is.
		if (this.user != null) {
			// The index is raised before the request and lowered again in onError, so a failed
			// page is requested again on the next try.
			increasePageIndex();

			String token = UserManager.getInstance().getToken();
			// Each page asks for 20 posts for the shown user, at the current page index.
			DailyApi.getLikedPosts(token, this.user.id, getPageIndex(), 20,
					new ApiCallback<PostsLikeResult>() {
						@Override
						public void onSuccess(PostsLikeResult response) {
							if (UserLikesFragment.this.viewCreated) {
								// Both the refreshing and the loading-more indicators are stopped,
								// since either one may have started this request.
								hideRefreshing();
								showSuccess();

								if (response != null && response.posts != null) {
									int n = response.posts.size();
									updateLoadState(n);

									// Load-more follows hasMore once updateLoadState has
									// seen this page's count.
									UserLikesFragment.this.swipeLayout.setLoadMoreEnabled(hasMore);
									// Either way, the posts are converted with the default
									// TransformBuilder mapping. A reload swaps out the whole list,
									// and anything else appends to it.
									if (reload) {
										postAdapter.resetTransforms(TransformBuilder
												.postsToTransformsDefault(response.posts));
									} else {
										postAdapter.appendTransforms(TransformBuilder
												.postsToTransformsDefault(response.posts));
									}
									postAdapter.notifyDataSetChanged();
									// The empty-likes status is shown after the adapter update for
									// any page that comes back with zero posts.
									if (n == 0) {
										showEmpty(getString(R.string.s_status_tip_empty_likes));
									}
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							if (UserLikesFragment.this.viewCreated) {
								hideRefreshing();
								showError();

								decreasePageIndex();
								Logger.debug(TAG, "fail: " + error.toString());
							}
						}
					});
		}
	}

	/**
	 * Both swipe indicators are stopped here because this runs after a request that either gesture
	 * may have started.
	 */
	private void hideRefreshing() {
		if (this.swipeLayout != null) {
			this.swipeLayout.setRefreshing(false);
			this.swipeLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onUserLoaded(User resultUser) {
		Logger.debug(TAG, "UserCenterFragment.UserTabLikedFragment.onUserRefresh");
		this.user = resultUser;
		resetPageIndex();
		loadData2();
	}

	/**
	 * Forwards interaction events to the adapter so visible rows stay current. Praise changes use
	 * the same updateLikeState call as likes. The tag events are matched without regard to case
	 * and check only for a null adapter, not viewCreated.
	 */
	private InteractionManager.InteractionListener transformListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onLikeChanged(TransformItemView view, long tid, boolean liked) {
			if (UserLikesFragment.this.viewCreated && postAdapter != null) {
				postAdapter.updateLikeState(view, tid, liked);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long tid, boolean praised) {
			if (UserLikesFragment.this.viewCreated && postAdapter != null) {
				postAdapter.updateLikeState(view, tid, praised);
			}
		}

		@Override
		public void onPostDeleted(long pid) {
			if (UserLikesFragment.this.viewCreated && postAdapter != null) {
				postAdapter.removePost(pid);
			}
		}

		@Override
		public void onStringEvent(String eventLabel, long afterRecallAction) {
			// afterRecallAction goes to both updateTagFollow and updateTopicFollowing, with true
			// when the event is added and false when it is removed.
			if ("tag".equalsIgnoreCase(eventLabel)) {
				if (postAdapter != null) {
					postAdapter.updateTagFollow(null, afterRecallAction, true);
					postAdapter.updateTopicFollowing(afterRecallAction, true);
				}
			}
		}

		@Override
		public void onStringRemoved(String eventLabel, long afterRecallAction) {
			if ("tag".equalsIgnoreCase(eventLabel)) {
				if (postAdapter != null) {
					postAdapter.updateTagFollow(null, afterRecallAction, false);
					postAdapter.updateTopicFollowing(afterRecallAction, false);
				}
			}
		}

		@Override
		public void onCommentAdded(long pid, long cid) {
			// An added comment raises the post's comment count, and onCommentDeleted lowers it.
			if (UserLikesFragment.this.viewCreated && postAdapter != null) {
				postAdapter.updateCommentCount(pid, true);
			}
		}

		@Override
		public void onCommentDeleted(long pid, long cid) {
			if (UserLikesFragment.this.viewCreated && postAdapter != null) {
				postAdapter.updateCommentCount(pid, false);
			}
		}
	};
}
