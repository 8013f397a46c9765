/*
 * Shows a paged list of the fans of the User passed in the fragment arguments, loading pages of 20
 * from DailyApi.getFansList. loadData2, also used by the retry button, replaces the list on
 * success, while load-more scrolling appends to it. The page index is advanced before each request
 * and moved back on error, so a failed page is requested again the next time. Between
 * onViewCreated and onDestroyView an InteractionManager listener updates the following flag of
 * matching rows, and rows pass follow taps to InteractionManager only when someone is logged in.
 */
package com.drarario.daily.ui.fans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.api.model.UsersResult;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class FansUsersFragment extends SlidingBackFragment {
	private static final String TAG = FansUsersFragment.class.getSimpleName();

	private static final int ROTATE_DURATION = 1200;
	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
	private static final int ITEM_LIMIT = 50;
	/**
	 * Whose fans are listed; stays null without arguments, and then loadUsers sends no request.
	 */
	private User user;
	private LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mListView;
	private UsersAdapter mAdapter;
	private Animation mRotateAnimation = null;
	/**
	 * Backing list of the adapter, changed by the load callbacks and by updateFollowState; never
	 * null.
	 */
	private Users mUsers = new Users();
	private int mNextOffset = 0;
	private int mRefreshInterval = 60;
	private int mLoadedCount = 0;

	public FansUsersFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The caller must store the User under this exact key.
			user = (User) getArguments().getSerializable("param_object_user");
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_fans_user, null);

		mLoadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		// Marks the list as not empty with more to come, so reaching the end calls the load-more
		// handler.
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Appends the next page; showLoading false keeps the current rows, and loadMore
				// true keeps a failure from replacing the list with the error page.
				loadUsers(true, false);
			}
		});

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Reloads through loadData2, which clears the rows once the response succeeds.
				loadData2();
			}
		});

		mListView = (ListView)view.findViewById(R.id.pro_comment_list);
		mAdapter = new UsersAdapter();
		mListView.setAdapter(mAdapter);

		mRotateAnimation = new RotateAnimation(0.0f, 360.0f * 2, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		mRotateAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATE_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(true, false);
		// A user id that matches the logged-in account gets the "me" title; any other gets the
		// general title with the prefix, and a null user gets it with an empty prefix.
		boolean isCurUser = user != null && UserManager.getInstance().isCurrentUser(user.id);
		String prefix = user == null ? "" : "TA";
		String title = String.format(getString(R.string.s_fans_user_page_title), prefix);
		String str = isCurUser ? getString(R.string.s_fans_user_page_title_me) : title;
		titleBar.setTitle(str);
		// Removed again in onDestroyView, so follow events stop reaching this list once its view
		// is gone.
		InteractionManager.getInstance().addListener(mFollowListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InteractionManager.getInstance().removeListener(mFollowListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// First load: showLoading true makes a successful response clear the rows before adding
		// the page.
		loadUsers(false, true);
	}

	private void loadUsers(final boolean loadMore, final boolean showLoading) {
		if (user != null) {
			// Advanced before the request and undone in onError, so a failed page is asked for
			// again on the next load.
			increasePageIndex();
			DailyApi.getFansList(UserManager.getInstance().getToken(), "user", user.id, getPageIndex(), 20, new ApiCallback<UsersResult>() {
				@Override
				public void onSuccess(UsersResult result) {
					// Responses that arrive after the view is destroyed are ignored.
					if (viewCreated) {
						showSuccess();
						// A null result or a null user list leaves the rows and the load-more
						// footer as they were.
						if (result != null && result.users != null) {
							int length = result.users.size();
							updateLoadState(length);
							// emptyResult and hasMore are passed to the footer after
							// updateLoadState has seen this page's length.
							mLoadMoreContainer.loadMoreFinish(emptyResult, hasMore);
							if (showLoading) {
								mUsers.clear();
							}
							mUsers.addAll(result.users);
							mAdapter.notifyDataSetChanged();
							// A page with zero users shows the empty-fans status.
							if (length == 0) {
								showEmpty(getString(R.string.s_status_tip_empty_fans));
							}
						}
					}
				}
				@Override
				public void onError(VolleyError error) {
					if (viewCreated) {
						decreasePageIndex();
						// Resets the footer to not empty with more pages, so scrolling to the end
						// again retries.
						mLoadMoreContainer.loadMoreFinish(false, true);
						// Only a first load or retry shows the error page; a failed load-more
						// keeps the rows on screen.
						if (!loadMore) {
							showError();
						}
						Logger.error(TAG, "fail: " + error.toString());
					}
				}
			});
		}
	}

	/**
	 * Reads mUsers directly, so changes to it appear after notifyDataSetChanged; item ids are
	 * positions.
	 */
	public class UsersAdapter extends BaseAdapter {
		@Override
		public Object getItem(int location) {
			return getUser(location);
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		public User getUser(int location) {
			return mUsers.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView;
			// A row is built only when no view is recycled; either way it is rebound below with
			// the user and a new listener.
			if (cell == null) {
				cell = new FansUserItemView(context);
			}

			FansUserItemView v = (FansUserItemView) cell;
			v.setData(getUser(position));
			v.setOnUserOperatorListener(new FansUserItemView.OnUserOperatorListener() {
				@Override
				public void onUserClick(long userId) {
					if (viewCreated) {
						AppNavigator.showUserHomeById(userId, true, false);
					}
				}

				@Override
				public void onFollowClick(boolean isFollowed, long userId) {
					// Without a login, the login screen opens instead of sending the follow
					// request.
					if (!isUserLogin()) {
						openLogin(FSMain.getInstance());
					} else {
						// Both callbacks are empty; rows change only when mFollowListener receives
						// an event.
						InteractionManager.getInstance().setUserFollowed(isFollowed, userId, new ApiCallback<BooleanResult>() {
							@Override
							public void onSuccess(BooleanResult result) {
							}
							@Override
							public void onError(VolleyError error) {
							}
						});
					}
				}
			});

			return cell;
		}
	}

	/**
	 * Scans for the first user with objectId and sets following to 1 or 0, then refreshes; e.g.
	 * ("USER", 42, true) marks user 42 as followed, while any other object type does nothing.
	 */
	private void updateFollowState(String objectType, long objectId, boolean isFollowOrUnfollow) {
		if ("user".equalsIgnoreCase(objectType) && mUsers != null && !mUsers.isEmpty()) {
			for (User user : mUsers) {
				if (user.id == objectId) {
					if (isFollowOrUnfollow) {
						user.following = 1;
					} else {
						user.following = 0;
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * onStringEvent marks the user followed and onStringRemoved marks them unfollowed.
	 */
	private InteractionManager.InteractionListenerAdapter mFollowListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String objectType, long objectId) {
			updateFollowState(objectType, objectId, true);
		}
		@Override
		public void onStringRemoved(String objectType, long objectId) {
			updateFollowState(objectType, objectId, false);
		}
	};
}
