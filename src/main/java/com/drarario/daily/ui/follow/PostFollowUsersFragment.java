/*
 * Shows the users returned by DailyApi.getLikeUsers for the Post passed in the arguments under
 * PARAM_OBJECT_POST, in a ListView wrapped by a load-more container. loadData2 fetches the first
 * page and replaces the list; reaching the end fetches the next page and appends it. Follow and
 * unfollow events from InteractionManager are mapped back onto the matching User's following flag,
 * and the list is then redrawn. The listener is registered in onViewCreated and removed in
 * onDestroyView, so events apply only while the view exists.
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
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.api.model.UsersResult;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class PostFollowUsersFragment extends SlidingBackFragment {

	public static final String PARAM_OBJECT_POST = "param_object_post";

	private static final String TAG = PostFollowUsersFragment.class.getSimpleName();
	
	/**
	 * Length of one rotateAnimation cycle, in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 1200;
	private static final Interpolator INTERPOLATOR = new LinearInterpolator();
	
	private Post post;
	
	private LoadMoreListViewContainer loadMoreContainer;
	private ListView listView;
	private PostFollowUsersAdapter adapter;
	
	private Animation rotateAnimation = null;

	/**
	 * Backing list for PostFollowUsersAdapter; it is filled only by loadUsers responses and
	 * changed in place by updateFollowState.
	 */
	private Users users = new Users();
	private static final int PAGE_SIZE = 50;
	private int pageOffset = 0;
	private int pageLimit = PAGE_SIZE+10;
	private int pageIndex = 0;

	
	/**
	 * Both callbacks route to updateFollowState, passing true for an added event and false for a
	 * removed one.
	 */
	private InteractionManager.InteractionListenerAdapter interactionListener = new InteractionManager.InteractionListenerAdapter() {
		@Override
		public void onStringEvent(String objType, long objId) {
			updateFollowState(objType, objId, true);
		}

		@Override
		public void onStringRemoved(String objType, long objId) {
			updateFollowState(objType, objId, false);
		}
	};
	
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
			// Without arguments, post stays null and loadUsers sends no request.
			post = (Post) args.getSerializable(PostFollowUsersFragment.PARAM_OBJECT_POST);
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View contentView = layoutInflater.inflate(R.layout.fragment_post_follow_user, null);
		
		loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.load_more_list_view_container);
		// Arms the footer as non-empty with more to load, so reaching the end triggers onLoadMore
		// even before any data has arrived.
		loadMoreContainer.loadMoreFinish(false, true);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreContainer) {
				// Load-more passes changePage false, so its page is appended to users rather than
				// replacing them.
				loadUsers(true, false);
			}
		});
		
		loadStatusContainer = (LoadStatusContainer) contentView.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});

		listView = (ListView) contentView.findViewById(R.id.pro_comment_list);
		adapter = new PostFollowUsersAdapter();
		listView.setAdapter(adapter);

		// Two full turns (720 degrees) around the view centre per 1200 ms cycle, i.e. 600 ms per
		// turn at constant speed, restarting forever.
		rotateAnimation = new RotateAnimation(0.0f, 2 * 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(INTERPOLATOR);
		rotateAnimation.setDuration(ANIMATION_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.titleBar.setButtonEnable(true, false);
		this.titleBar.setTitle("关注该帖的人");
		InteractionManager.getInstance().addListener(interactionListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		InteractionManager.getInstance().removeListener(interactionListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void loadData2() {
		loadUsers(false, true);
	}
	
	private void loadUsers(boolean showError, boolean changePage) {
		if (post != null) {
			// The index is raised before the request is sent and lowered again in onErrorResponse,
			// so a failed page is requested again on the next attempt. Each request asks for 20
			// users.
			increasePageIndex();

			DailyApi.getLikeUsers(UserManager.getInstance().getToken(), post.id, getPageIndex(), 20,
					new ApiCallback<UsersResult>() {

						@Override
						public void onResponse(UsersResult result) {
							// Responses that arrive after the view is gone, or that carry no user
							// list, are dropped without touching the views or the page index.
							if (!viewCreated || result == null || result.users == null) {
								return;
							}
							
							loadStatusContainer.onSuccess();
							
							// updateLoadState is given this page's size before loadMoreFinish
							// reads the inherited emptyResult and hasMore flags.
							updateLoadState(result.users.size());
							loadMoreContainer.loadMoreFinish(emptyResult, hasMore);

							// True only for the first load from loadData2, which discards the
							// pages held before.
							if (changePage) {
								users.clear();
							}
							users.addAll(result.users);
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							if (!viewCreated) {
								return;
							}

							decreasePageIndex();
							// The footer is left reporting more data, so scrolling to the end
							// again retries the same page.
							loadMoreContainer.loadMoreFinish(false, true);

							Logger.debug(TAG, "fail: " + error.toString());
						}
					});
		}
	}

	private void updateFollowState(String objType, long objId, boolean followed) {
		// Only events whose type is "user", in any letter case, apply. The first user with a
		// matching id is updated and the rest of the list is not scanned. The list is redrawn only
		// when a match is found.
		if ("user".equalsIgnoreCase(objType)) {
			if (users != null && !users.isEmpty()) {
				for (User item : users) {
					if (item.id == objId) {
						if (followed) {
							item.following = 1;
						} else {
							item.following = 0;
						}

						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	public class PostFollowUsersAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView; each bind sets the row's data and a fresh
			// listener for that position's user.
			View v = convertView;
			if (null == v) {
				v = new PostFollowUserItemView(context);
			}

			PostFollowUserItemView itemView = (PostFollowUserItemView) v;
			itemView.setData(getUser(position));
			itemView.setOnUserOperatorListener(new PostFollowUserItemView.PostFollowUserOperatorListener() {
				@Override
				public void onFollowClick(boolean isFollow, long userId) {
					// The request's callback ignores both outcomes; the row's following flag
					// changes only through updateFollowState. Users who are not logged in are sent
					// to the login screen instead.
					if (isUserLogin()) {
						InteractionManager.getInstance().setUserFollowed(isFollow, userId,
								new ApiCallback<BooleanResult>() {
									@Override
									public void onResponse(BooleanResult result) {
									}

									@Override
									public void onErrorResponse(VolleyError error) {
									}
								});
					} else {
						PostFollowUsersFragment.this.openLogin(FSMain.getInstance());
					}
				}
			});

			return v;
		}
	}

}
