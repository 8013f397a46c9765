/*
 * Shows the users who follow a post in a list that can load more and can retry. The Post arrives
 * as a serialized argument. reload and the load-more handler both call loadUsers, which passes the
 * request and the first flag on to PostFollowUsersCallback. The inner UserAdapter binds rows from
 * the shared users list, and a row's follow button calls FollowManager. FollowManager reports
 * changes through followListener, which exists only while the view does, and that listener updates
 * the matching user and refreshes the list.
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

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.logic.user.FollowManager;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class PostFollowUsersFragment extends SlidingBackFragment {

	/**
	 * Bundle key for the Post argument; onCreate reads it with getSerializable, so the value
	 * stored under it must be a serializable Post.
	 */
	public static final String ARG_POST = "param_object_post";
	
	static final String TAG = PostFollowUsersFragment.class.getSimpleName();

	private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

	private static final int ANIMATION_DURATION = 1200;

	private Animation loadingAnimation = null;

	private Post post;
	
	private ListView listView;
	private static final int PAGE_SIZE = 50;
	/**
	 * Backing list for UserAdapter and the list searched by updateFollowState; the adapter reads
	 * it directly, so edits show once notifyDataSetChanged is called.
	 */
	Users users = new Users();
	UserAdapter adapter;
	private int page = 0;
	private int pageSize = 60;
	private int loadFlag = 0;
	LoadMoreListViewContainer loadMoreContainer;

	public PostFollowUsersFragment() {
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
			// Without arguments post stays null, and loadUsers then sends no request at all.
			post = (Post) getArguments().getSerializable(ARG_POST);
		}
	}

	@Override
	public View onCreateView(final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);

		View mainView = inflater.inflate(R.layout.fragment_post_follow_user, null);
		
		loadMoreContainer = (LoadMoreListViewContainer) mainView.findViewById(R.id.load_more_list_view_container);
		// Starts the footer as a non-empty list that still has more to load.
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadUsers(true, false);
			}
		});

		loadStatusContainer = (LoadStatusContainer) mainView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				reload();
			}
		});
		
		listView = (ListView) mainView.findViewById(R.id.pro_comment_list);

		// Turns two full circles (0 to 720 degrees) about the view's own centre every 1200 ms, at
		// a constant rate, restarting forever.
		loadingAnimation = new RotateAnimation(0.f, 720.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setInterpolator(LINEAR_INTERPOLATOR);
		loadingAnimation.setDuration(ANIMATION_DURATION);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setRepeatMode(Animation.RESTART);

		adapter = new UserAdapter();
		listView.setAdapter(adapter);
		
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleBar.setButtonEnable(true, false);
		titleBar.setTitle("关注该帖的人");
		
		// Added here and removed in onDestroyView, so each created view registers the listener
		// once and a destroyed view stops receiving follow changes.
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
	protected void reload() {
		// A reload is treated as a first load, not as a load-more.
		loadUsers(false, true);
	}
	
	private void loadUsers(boolean loadMore, boolean first) {
		if (post != null) {
			onStartLoading();
			// Sends the post id, the session token and the fixed argument 20; the callback
			// receives this fragment and the first flag.
			ApiClient.getPostFollowUsers(post.id, getToken(), 20, new PostFollowUsersCallback(this, first));
		}
	}

	/**
	 * Handles only type "user", in any case. It scans users for the first entry with the id, sets
	 * following to 1 or 0, refreshes the list and stops. A null or empty list, or an id not found,
	 * changes nothing. Example: follow=true for id 7 sets that row's following to 1.
	 */
	private void updateFollowState(String type, long id, boolean follow) {
		if ("user".equalsIgnoreCase(type)) {
			if (users != null && !users.isEmpty()) {
				for (User user : users) {
					if (user.id == id) {
						if (follow) {
							user.following = 1;
						} else {
							user.following = 0;
						}
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Created once per fragment by the field initializer, so the same instance is both added and
	 * removed.
	 */
	private FollowManager.FollowListener followListener = new FollowManager.FollowListener() {
		public void onFollowChange(boolean following, String type, long id) {
			updateFollowState(type, id, following);
		}
	};
	
	public class UserAdapter extends BaseAdapter {

		public UserAdapter() {
		}
		
		@Override
		public Object getItem(int position) {
			return getUser(position);
		}

		@Override
		public int getCount() {
			return users.size();
		}

		public User getUser(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are list positions, not user ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses recycled rows; this adapter only creates PostFollowUserItemView, so the cast
			// below holds.
			if (convertView == null) {
				view = new PostFollowUserItemView(context);
			}
			PostFollowUserItemView userItemView = (PostFollowUserItemView) view;
			final User user = getUser(position);
			userItemView.setData(user);
			// A new listener is set on every bind, so a recycled row acts on the user it now shows
			// and not on the one it held before.
			userItemView.setOnUserOperatorListener(new PostFollowUserItemView.OnUserOperatorListener() {
				@Override
				public void onUserOperate(boolean isAvatar, long id) {
					// Only the follow button follows; it toggles the row's own follow state.
					if (isAvatar) {
						return;
					}
					// A user who is not logged in is sent to the login page instead of following.
					if (!isLoggedIn()) {
						startPage(FSMain.loginPage());
						return;
					}

					// following == 0 gives true and any other value gives false. This code never
					// changes user.following itself; updateFollowState does that when
					// FollowManager reports the change.
					FollowManager.getInstance().follow(user.following == 0, "user", id);
				}
			});
			return view;
		}

	}

}
