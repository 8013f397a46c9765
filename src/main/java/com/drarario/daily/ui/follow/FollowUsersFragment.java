/*
 * Lists the users followed by the User passed in the fragment arguments, loading them page by page
 * into a ListView inside a load-more container. loadData2 starts the first load, which clears the
 * list, while load-more and retry append the next page. Each request moves the page index forward,
 * and a failed request moves it back. The title depends on whether that user is the signed-in one.
 * While the view exists, the fragment listens to InteractionManager and flips the following flag
 * of a matching listed user; each row routes follow taps to InteractionManager and avatar taps to
 * that user's home page.
 */
package com.drarario.daily.ui.follow;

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
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.api.model.UsersResult;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class FollowUsersFragment extends SlidingBackFragment {

	private static final String TAG = FollowUsersFragment.class.getSimpleName();

	private User mUser;

	private ListView mListView;
	private FollowUserAdapter mAdapter;

	private Animation mRotateAnimation = null;
	private static final Interpolator INTERPOLATOR = new LinearInterpolator();
	private static final int ANIMATION_DURATION = 1200;

	/**
	 * Backing list for FollowUserAdapter; a first load clears it and later pages are appended.
	 */
	private Users mUsers = new Users();

	private LoadMoreListViewContainer mLoadMoreContainer;

	private int mOffset = 0;
	private static final int LOAD_LIMIT = 50;
	private int mMaxCount = LOAD_LIMIT + 10;
	private int mRequestOffset = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			// Without this argument mUser stays null, and loadUsers returns before sending any
			// request.
			mUser = (User) b.getSerializable("param_object_user");
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View rootView = layoutInflater.inflate(R.layout.fragment_follow_user, null);

		mLoadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		// Sets the container's load-more state before any page has loaded.
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadUsers(true, false);
			}
		});

		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				// Retry loads with isLoadMore true and showLoading false, so the next page is
				// appended to the current list rather than replacing it.
				loadUsers(true, false);
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.pro_comment_list);
		mAdapter = new FollowUserAdapter();
		mListView.setAdapter(mAdapter);


		// Spins two full turns (0 to 720 degrees) about its centre every 1200 ms, at a linear rate
		// and without end.
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(INTERPOLATOR);
		mRotateAnimation.setDuration(ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleBar.setButtonEnable(true, false);

		// The own-user title wins; otherwise the literal "TA" fills the title's placeholder when a
		// user is given, and an empty string fills it when not.
		boolean myself = (mUser != null && UserManager.getInstance().isCurrentUser(mUser.id));
		String to = mUser == null ? "" : "TA";
		String title = String.format(getString(R.string.s_follow_user_page_title), to);
		if (myself) {
			title = getString(R.string.s_follow_user_page_title_me);
		}
		titleBar.setTitle(title);

		// Paired with the removal in onDestroyView, so follow events reach the list only while its
		// view exists.
		InteractionManager.getInstance().addListener(mFollowChangeListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InteractionManager.getInstance().removeListener(mFollowChangeListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// The first load passes showLoading true, which clears mUsers before the page is added.
		loadUsers(false, true);

	}

	private void loadUsers(final boolean isLoadMore, final boolean showLoading) {
		if (mUser == null) {
			return;
		}

		// The page index is advanced before the request and read back for it; onErrorResponse
		// undoes this, so the next attempt asks for the same page.
		increasePageIndex();
		// Requests 20 users per page for mUser's id, using the current session token.
		DailyApi.getFollowingUsers(UserManager.getInstance().getToken(), mUser.id, getPageIndex(), 20,
				new ApiCallback<UsersResult>() {
					@Override
					public void onResponse(UsersResult result) {
						// Responses that arrive after the view is gone are dropped.
						if (viewCreated) {
							showSuccess();

							// A null result or a null user list changes neither the list nor the
							// load-more state.
							if (result == null || result.users == null) {

							} else {
								int size = result.users.size();
								// The page size feeds the load state, whose emptyResult and
								// hasMore flags then drive the load-more footer.
								updateLoadState(size);
								mLoadMoreContainer.loadMoreFinish(emptyResult, hasMore);
								if (showLoading) {
									// A first load replaces any users shown before it; later pages
									// append.
									mUsers.clear();
								}
								mUsers.addAll(result.users);
								mAdapter.notifyDataSetChanged();

								// A page with no users shows the empty-state tip.
								if (size == 0) {
									showEmpty(getString(R.string.s_status_tip_empty_follow));
								}
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						if (viewCreated) {
							decreasePageIndex();
							Logger.log(TAG, "fail: " + error.toString());
							showError();
						}
					}
				});
	}

	public class FollowUserAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		public User getUser(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows are identified by their position, not by user id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Recycled rows are reused, and setData plus a new listener rebind them to the
				// current position.
				v = new FollowUserItemView(context);
			}

			FollowUserItemView item = (FollowUserItemView) v;
			item.setData(getUser(position));
			item.setOnUserOperatorListener(new FollowUserItemView.FollowUserOperatorListener() {
				@Override
				public void onFollowClick(boolean isFollowed, long uid) {
					// A signed-out tap opens the login screen instead of changing the follow
					// state.
					if (!isUserLogin()) {
						openLogin(FSMain.getInstance());
						return;
					}

					// Both callbacks are empty, so the row changes only when mFollowChangeListener
					// receives an event.
					InteractionManager.getInstance().setUserFollowed(isFollowed, uid, new ApiCallback<BooleanResult>() {
						@Override
						public void onResponse(BooleanResult result) {
						}

						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
				}

				@Override
				public void onAvatarClick(long uid) {
					if (viewCreated) {
						AppNavigator.showUserHomeById(uid, true, false);
					}
				}

			});

			return v;
		}
	}

	private void updateFollowState(String type, long id, boolean follow) {
		// Only events whose type equals "user", ignoring case, are applied; the first user with a
		// matching id gets following set to 1 or 0, and then the loop stops.
		if ("user".equalsIgnoreCase(type)) {
			if (mUsers != null && !mUsers.isEmpty()) {
				for (final User user : mUsers) {
					if (user.id == id) {
						if (follow) {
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
	}

	private InteractionManager.InteractionListenerAdapter mFollowChangeListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String type, long id) {
			updateFollowState(type, id, true);
		}

		@Override
		public void onStringRemoved(String type, long id) {
			updateFollowState(type, id, false);
		}
	};
}
