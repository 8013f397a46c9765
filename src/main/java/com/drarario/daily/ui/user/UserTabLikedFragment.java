/*
 * Shows the posts a user has liked as a paged list. The user comes either from the fragment
 * arguments or through onUserLoaded from UserInfoFragment, which resets paging and reloads the
 * first page. Reaching the end of the list asks for the next page through the load-more container.
 * Each response is added to the posts list, which the inner PostAdapter reads by reference and
 * renders as photo or topic rows. Views are built in onCreateView, the listener is registered in
 * onViewCreated, and both are released in onDestroyView; network callbacks touch the views only
 * while viewCreated is set.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsLikeResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class UserTabLikedFragment extends BaseFragment implements UserInfoFragment.UserDataListener {

	private static final String TAG = UserTabLikedFragment.class.getSimpleName();

	private ListView listView;
	private PostAdapter adapter;
	/**
	 * One list object that the adapter receives by reference, so clearing or appending here
	 * changes what the list shows once notifyDataSetChanged runs.
	 */
	private Posts posts = new Posts();
	private LoadMoreListViewContainer loadMoreContainer;
	private ImageLoader imageLoader;
	private User user;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are optional; without param_object_user the user stays null until onUserLoaded
		// supplies one, and loadPosts requests nothing until then.
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle b = this.getArguments();
		if (null != b) {
			this.user = (User) b.getSerializable("param_object_user");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The image loader is attached to this fragment and given the shape handler registered
		// under createpostitemshape; rows receive it through setImageLoader.
		this.imageLoader = ImageLoaderFactory.create(this.getHostContext()).tryToAttachToContainer(this);
		this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));

		// Uses the inherited layoutInflater field rather than the inflater argument, and inflates
		// with a null parent.
		View view = layoutInflater.inflate(R.layout.fragment_user_tab_liked, null);
		this.loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		// Retry reruns loadData2, which reloads from the first page.
		this.loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				loadData2();
			}
		});

		this.loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		// Each scroll state change is logged and forwarded to ImageLoader2, keyed by this class's
		// TAG.
		this.loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					Logger.log(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.log(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Logger.log(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		// Starts the footer as not empty and with more to load, so reaching the end can trigger
		// onLoadMore before any page has arrived.
		this.loadMoreContainer.loadMoreFinish(false, true);
		this.loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// A load-more is a subsequent load and never a first page, so its results are
				// appended instead of replacing the list.
				loadPosts(true, false);
			}
		});

		this.listView = (ListView) view.findViewById(R.id.listview);
		// The adapter starts empty; its posts stay null until the first successful response calls
		// setPosts.
		this.adapter = new PostAdapter(this.context);
		this.listView.setAdapter(this.adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registers only if a UserInfoFragment instance exists at this moment; the matching
		// removal is in onDestroyView.
		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().addUserDataListener(this);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}

		// The load-status container is released and every view reference is dropped; posts is
		// cleared but remains the same object, so a recreated view starts from an empty list.
		if (this.isNotNull(loadStatusContainer)) {
			loadStatusContainer.onRelease();
			loadStatusContainer = null;
		}
		this.loadMoreContainer = null;
		this.listView = null;
		this.adapter = null;

		if (this.isNotNull(posts)) {
			posts.clear();
		}

		if (this.isNotNull(user)) {
			this.user = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		this.loadPosts(false, true);
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.log(TAG, "UserCenterFragment.UserTabLikedFragment.onUserRefresh");
		this.user = user;
		this.resetPageIndex();
		this.loadData2();
	}

	/**
	 * Loads the next page of liked posts.
	 * 
	 * @param isSubsequentLoad
	 * @param isFirstPage clears the loaded posts before adding the result
	 */
	private void loadPosts(final boolean isSubsequentLoad, final boolean isFirstPage) {
		// Without a user nothing is requested, and the footer stays as it was.
		if (user != null) {
			// The page index is advanced before the request, and each page asks for 20 posts;
			// onFailure steps it back so the next attempt asks for the same page again.
			increasePageIndex();
			DailyApi.getLikedPosts(UserManager.getInstance().getToken(), user.id, getPageIndex(), 20,
					new ApiCallback<PostsLikeResult>() {

						@Override
						public void onSuccess(PostsLikeResult result) {
							// A response is applied only while the view exists and the result
							// carries a posts list.
							if (viewCreated && result != null && result.posts != null) {
								loadStatusContainer.onSuccess();

								// The page size goes to updateLoadState first; only then are the
								// inherited emptyResult and hasMore handed to the footer.
								updateLoadState(result.posts.size());
								loadMoreContainer.loadMoreFinish(emptyResult, hasMore);

								// A first-page load replaces the old rows here, after the response
								// arrives, so the previous list stays visible while the request is
								// in flight.
								if (isFirstPage) {
									posts.clear();
								}
								posts.addAll(result.posts);
								// setPosts receives the same list every time; notifyDataSetChanged
								// makes the ListView bind its rows again.
								adapter.setPosts(posts);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(VolleyError error) {
							// On failure the footer is reset so another load-more can run; the
							// error state with its retry is shown only for first-page loads, so a
							// failed next page leaves the existing rows in place.
							if (viewCreated) {
								decreasePageIndex();
								loadMoreContainer.loadMoreFinish(false, true);
								if (isFirstPage) {
									loadStatusContainer.onError();
								}
								Logger.log(TAG, "fail: " + error.toString());
							}
						}
					});
		}
	}

	/**
	 * Reads the fragment's posts list by reference and picks one of two row classes for each post;
	 * callers can also change a post's like or comment count in place.
	 */
	private class PostAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private Posts posts;
		private final int photoType = 0;
		private final int topicType = 1;
		private final int unknownType = 2;

		public PostAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// With no list set the count is zero, so the ListView asks for no rows before the
			// first successful load.
			return (posts == null) ? 0 : posts.size();
		}

		@Override
		public Object getItem(int position) {
			return getPost(position);
		}

		/**
		 * Returns null when no list is set or the list is empty; otherwise the index goes straight
		 * to the list.
		 */
		public Post getPost(int p) {
			return (posts == null || posts.size() == 0) ? null : posts.get(p);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A post whose type is exactly "photo" gets the photo row; any other type, including
			// null, gets the topic row.
			return "photo".equals(getPost(position).type) ? photoType : topicType;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			View view = null;
			switch (getItemViewType(position)) {
			case photoType:
				view = getPhotoView(position, rowView, parent);
				break;
			case topicType:
				view = getTopicView(position, rowView, parent);
				break;
			default:
				view = null;
				break;
			}

			if (view != null) {
				// A new listener is attached on every bind so it captures the current position; it
				// opens the post's url in the web post page, using the post-detail title.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Post post = getPost(position);
						if (post != null) {
							String title = context.getString(R.string.s_ui_title_post_detail);
							AppNavigator.showWebPostPage(post, post.url, title, true);
						}
					}
				});
			}
			return view;
		}

		private View getTopicView(int position, View rowView, ViewGroup parent) {
			// Rows are created once and given the shared image loader at creation; later binds
			// only call setData.
			if (rowView == null) {
				rowView = new UserTabLikedPostItemView(context);
				((UserTabLikedPostItemView) rowView).setImageLoader(imageLoader);
			}
			((UserTabLikedPostItemView) rowView).setData(getPost(position));
			return rowView;
		}

		private View getPhotoView(int position, View rowView, ViewGroup parent) {
			if (rowView == null) {
				rowView = new UserTabLikedPostItemPhotoView(context);
				((UserTabLikedPostItemPhotoView) rowView).setImageLoader(imageLoader);
			}
			((UserTabLikedPostItemPhotoView) rowView).setData(getPost(position));
			return rowView;
		}

		public void setPosts(Posts posts) {
			this.posts = posts;
		}

		/**
		 * Changes the like count of the first post with a matching id by one in either direction,
		 * then refreshes the list even when no id matched.
		 */
		public void updateLikeCount(long id, boolean increase) {
			if (posts != null) {
				for (Post post : posts) {
					if (id == post.id) {
						if (increase) {
							post.likeCnt++;
						} else {
							post.likeCnt--;
						}
						break;
					}
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Adds one to the comment count of the first post with a matching id, then refreshes the
		 * list.
		 */
		public void updateCommentCount(long id) {
			if (posts != null) {
				for (Post post : posts) {
					if (id == post.id) {
						post.commentCnt++;
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}

}
