/*
 * Shows a paged list of the users that a given user follows, inside a sliding-back screen. The
 * target user arrives as a serializable argument in onCreate. onCreateView builds the list, its
 * adapter over the users collection, the load-more and retry hooks and a spinning animation.
 * onViewCreated sets the title and subscribes to follow changes, and onDestroyView undoes that
 * subscription. loadUsers asks ApiClient for the next page through a UsersCallback, and follow
 * events come back through updateFollowing, which patches the matching row and redraws the list.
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
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.logic.user.FollowManager;
import com.drarario.daily.logic.user.UserSession;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.Iterator;

public class FollowUsersFragment extends SlidingBackFragment {
	static final String TAG = FollowUsersFragment.class.getSimpleName();

	/**
	 * Argument key under which the User whose follow list is shown must be stored as a
	 * Serializable.
	 */
	public static final String PARAM_OBJECT_USER = "param_object_user";
	private static final int PAGE_SIZE = 50;

	LoadMoreListViewContainer loadMoreContainer;
	private ListView listView;
	UserAdapter adapter;

	private User user;

	private static final Interpolator INTERPOLATOR = new LinearInterpolator();
	private static final int ANIMATION_DURATION = 1200;
	private Animation loadingAnimation = null;

	/**
	 * Shared by the adapter, which reads it directly, and by updateFollowing, which edits its
	 * entries in place.
	 */
	Users users = new Users();
	private int currentPage = 0;
	private int pageLimit = 60;

	private int lastUserId = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// Without arguments user stays null, which makes loadUsers do nothing and leaves the name
		// in the title blank.
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable(PARAM_OBJECT_USER);
		}
	}

	@Override
	public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		View layout = inflater.inflate(R.layout.fragment_follow_user, null);
		loadMoreContainer = (LoadMoreListViewContainer) layout.findViewById(R.id.load_more_list_view_container);
		// Per the library's signature this reports a non-empty result with more pages to come, so
		// the load-more handler can fire before any page has arrived.
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new UsersLoadMoreHandler(this));
		loadStatusContainer = (LoadStatusContainer) layout.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new RetryListener(this));

		listView = (ListView) layout.findViewById(R.id.pro_comment_list);

		adapter = new UserAdapter();
		listView.setAdapter(adapter);

		// Two full turns per 1200 ms cycle around the view's centre, at constant speed and
		// repeated forever; it is only built here, not started.
		loadingAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
		        0.5f);
		loadingAnimation.setInterpolator(INTERPOLATOR);
		loadingAnimation.setDuration(ANIMATION_DURATION);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setRepeatMode(Animation.RESTART);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.titleBar.setButtonEnable(true, false);

		// isMe stays false when no user was passed, so the formatted title is used with an empty
		// name.
		boolean isMe = false;
		if (user != null) {
			isMe = UserSession.getInstance().isCurrentUser(user.id);
		}
		String titleFormat = String.format(getString(R.string.s_follow_user_page_title),
		        user == null ? "" : user.displayName);
		String title = isMe ? getString(R.string.s_follow_user_page_title_me) : titleFormat;
		this.titleBar.setTitle(title);

		// Registered here and removed in onDestroyView; keep the two paired, or this listener
		// stays registered with FollowManager after the view is gone.
		FollowManager.getInstance().addListener(followListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		FollowManager.getInstance().removeListener(followListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void refreshUsers() {
		loadUsers(false, true);
	}

	private void loadUsers(boolean loadMore, boolean showAnimation) {
		if (this.user != null) {
			showLoadingAnimation();
			// The page is chosen by the cursor from getLastUserId(), with 20 users per request;
			// the callback gets showAnimation.
			ApiClient.getFollowUsers(UserSession.getInstance().getToken(), this.user.id, getLastUserId(), 20,
			        new UsersCallback(this, showAnimation));
		}
	}

	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		public User getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they do not stay stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			FollowUserItemView itemView;
			// Recycled rows are cast back, so every row this adapter hands out must be a
			// FollowUserItemView.
			if (view == null) {
				itemView = new FollowUserItemView(context);
			} else {
				itemView = (FollowUserItemView) view;
			}
			itemView.setData(getUser(position));
			itemView.setOnUserOperatorListener(new UserOperatorListener(this));
			return itemView;
		}
	}

	/**
	 * Built when the fragment is constructed; the same instance must go to both addListener and
	 * removeListener.
	 */
	private FollowManager.FollowListener followListener = new FollowChangeListener(this);

	/**
	 * Only events of type "user", in any case, are applied. The first entry with a matching id
	 * gets following set to 1 or 0 and the list is redrawn; later duplicates are left alone, and
	 * nothing is redrawn when no id matches. Example: ("USER", 42, true) with users [7, 42] sets
	 * user 42's following to 1.
	 */
	private void updateFollowing(String type, long user_id, boolean is_following) {
		if ("user".equalsIgnoreCase(type)) {
			if (this.users != null && this.users.isEmpty() == false) {
				Iterator<User> it = this.users.iterator();
				while (it.hasNext()) {
					User user = it.next();
					if (user.id == user_id) {
						if (is_following)
							user.following = 1;
						else
							user.following = 0;
						this.adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	// Accessors used by the listener and callback classes
	static void access$3900(FollowUsersFragment fragment, String type, long userId, boolean following) {
		fragment.updateFollowing(type, userId, following);
	}

	static void access$4000(FollowUsersFragment fragment, boolean loadMore, boolean showAnimation) {
		fragment.loadUsers(loadMore, showAnimation);
	}
}
