/*
 * Lists the fans of the user passed in the arguments and lets the viewer follow or unfollow each
 * of them. loadFans asks ApiClient.getFans for 20 users using the session token, and
 * FansLoadCallback replaces mFans with the parsed result. A follow tap updates the local User and
 * the list at once, then asks OperateManager to follow or unfollow. mFollowListener then reapplies
 * the state on success, or sets it back and shows a toast on failure. The listener is registered
 * in onViewCreated and removed in onDestroyView.
 */
package com.drarario.daily.ui.home;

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

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.logic.user.OperateManager;
import com.drarario.daily.logic.user.UserSession;
import com.drarario.daily.util.JsonUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class FansUsersFragment extends SlidingBackFragment {
	static final String TAG = FansUsersFragment.class.getSimpleName();

	public static final String ARG_USER = "param_object_user";

	private static final Interpolator INTERPOLATOR = new LinearInterpolator();

	private User mUser;
	FansUsersAdapter mAdapter;
	Users mFans = new Users();
	private int mPageIndex = 0;
	private static final int PAGE_SIZE = 50;

	LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mListView;
	private Animation mRotateAnimation = null;

	private static final int ANIMATION_DURATION = 1200;

	private int mMaxFans = 60;
	private int mLoadCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUser = (User) getArguments().getSerializable(ARG_USER);
		}
	}

	@Override
	public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		View layoutView = mInflater.inflate(R.layout.fragment_fans_user, null);

		mLoadMoreContainer = (LoadMoreListViewContainer) layoutView.findViewById(R.id.load_more_list_view_container);
		// Starts the container with no more pages; reaching the end calls loadFans through the
		// handler below.
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadFans(true, false);
			}
		});

		mLoadStatusContainer = (LoadStatusContainer) layoutView.findViewById(R.id.loadstatus);
		mLoadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				loadFans(false, true);
			}
		});

		mListView = (ListView) layoutView.findViewById(R.id.pro_comment_list);

		mAdapter = new FansUsersAdapter();
		mListView.setAdapter(mAdapter);

		// rotate animation
		mRotateAnimation = new RotateAnimation(0.0f, 360.0f * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(INTERPOLATOR);
		mRotateAnimation.setDuration(ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTitleBar.setButtonEnable(true, false);

		boolean isSelf = false;
		// The title uses the "me" string when the listed user is the signed-in user; otherwise it
		// fills the user's display name into the format, or an empty string when mUser is null.
		if (mUser != null && UserSession.getInstance().isCurrentUser(mUser.id)) {
			isSelf = true;
		}
		String titleFormat = getString(R.string.s_fans_user_page_title);
		String title = String.format(titleFormat, mUser == null ? "" : mUser.displayName);
		title = isSelf ? getString(R.string.s_fans_user_page_title_me) : title;
		mTitleBar.setTitle(title);

		// Paired with removeListener in onDestroyView, so follow results change the list only
		// while this fragment has a view.
		OperateManager.getInstance().addListener(mFollowListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		OperateManager.getInstance().removeListener(mFollowListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRefresh() {
		loadFans(false, true);
	}

	/***
	 * 加载数据
	 */
	private void loadFans(boolean isRefresh, boolean loadMore) {
		// Without a user there is no request, and the loading indicator is not shown.
		if (mUser == null) {
			return;
		}
		showLoading();
		// Passes "user" as the source, the same value that updateFollowState accepts.
		ApiClient.getFans(UserSession.getInstance().getToken(), "user", mUser.id, getOffset(), 20, new FansLoadCallback());
	}

	private void updateFollowState(String from, long userId, boolean isFollow) {
		// Acts only for events whose source matches "user" (ignoring case), so follow events from
		// other screens do not touch this list.
		if ("user".equalsIgnoreCase(from) && mFans != null && !mFans.isEmpty()) {
			for (User user : mFans) {
				// Changes only the first user with a matching id and refreshes the list once, then
				// stops looking.
				if (user.id == userId) {
					if (isFollow) {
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

	public class FansUsersAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		public int getCount() {
			return mFans.size();
		}

		public User getUser(int position) {
			return mFans.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = new FansUserItemView(mContext);
			}
			FansUserItemView userItemView = (FansUserItemView) view;
			User user = getUser(position);
			userItemView.setData(user);
			// A fresh listener is attached on each bind, so a recycled row reports taps for the
			// user it now shows.
			userItemView.setOnUserOperatorListener(new FansUserItemView.OnUserOperatorListener() {
				@Override
				public void onFollowOperate(boolean isFollow, long userId) {
					if (isFollow) {
						// The local state changes before the request, so the button flips at once;
						// for example, following user 42 sets following = 1 now, and
						// mFollowListener sets it back to 0 if the request fails.
						updateFollowState("user", userId, true);
						OperateManager.getInstance().followUser(userId, "user");
					} else {
						updateFollowState("user", userId, false);
						OperateManager.getInstance().unfollowUser(userId, "user");
					}
				}
			});
			return view;
		}
	}

	private class FansLoadCallback implements ApiClient.Callback {

		public FansLoadCallback() {
			super();
		}

		@Override
		public void onResponse(boolean removed, String what, String results) {
			hideLoading();
			if (removed) {
				Users users = null;
				try {
					users = JsonUtils.fromJson(results, Users.class);
				} catch (Exception e) {
					Logger.e(TAG, e);
				}
				// A parse failure leaves users null and shows the error with the API message,
				// keeping the previous list.
				if (users == null) {
					mLoadStatusContainer.onError(what);
					return;
				}
				// Replaces the whole list rather than appending, so each response sets the full
				// contents.
				mFans = users;
				if (mFans != null && mFans.isEmpty()) {
					mLoadStatusContainer.onEmpty(what);
				} else {
					mLoadStatusContainer.onSuccess();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else {
				mLoadStatusContainer.onError(what);
			}
		}
	}

	private OperateManager.OperateListener mFollowListener = new OperateManager.OperateListener() {
		@Override
		public void user2FollowEvent(boolean removed, final String from, final long userId, long objId, String what) {
			if (removed) {
				updateFollowState(from, userId, true);
			} else {
				// On a failed follow the state goes back to not following, undoing the change made
				// when the button was tapped.
				updateFollowState(from, userId, false);
				ToastUtil.show("关注用户失败");
			}
		}

		@Override
		public void user2UnFollowEvent(boolean removed, final String from, final long userId, long objId, String what) {
			if (removed) {
				updateFollowState(from, userId, false);
			} else {
				// On a failed unfollow the state goes back to following.
				updateFollowState(from, userId, true);
				ToastUtil.show("取消关注用户失败");
			}
		}
	};
}
