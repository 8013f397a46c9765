/*
 * Shows the posts a user has published as a paged list, topped by a header that links to new
 * messages for the signed-in user's own page. The user comes from the fragment arguments, or later
 * from UserInfoFragment through onUserLoaded. loadData2 fetches the first page and replaces the
 * list, while the load-more footer appends further pages keyed by the last loaded post id. Every
 * reply lands in one shared Posts object that the inner adapter reads directly, drawing photo
 * posts and other posts with two item views. Replies that arrive after onDestroyView are dropped
 * by checking viewCreated.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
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
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.MessageStatView;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class UserTabPublishedFragment extends BaseFragment implements UserInfoFragment.UserDataListener {

	private static final String TAG = UserTabPublishedFragment.class.getSimpleName();

	private User user;
	private ListView listView;
	private MessageStatView messageStatView;
	private PublishedPostAdapter adapter;
	private LoadMoreListViewContainer loadMoreContainer;
	private Posts posts = new Posts();
	private in.srain.cube.image.ImageLoader imageLoader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// Without arguments the user stays null, and loadPosts sends no request until onUserLoaded
		// supplies one.
		if (null == getArguments()) {
			return;
		}
		this.user = (User) getArguments().getSerializable("param_object_user");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The cube image loader is created for this fragment and attached to it as its container;
		// the adapter hands it to each new item view.
		imageLoader = in.srain.cube.image.ImageLoaderFactory.create(getAttachedActivity()).tryToAttachToContainer(this);
		View rootView = inflater.inflate(R.layout.fragment_user_tab_published, null);

		this.loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		this.loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				loadData2();
			}
		});
		this.loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
		// Scroll state changes are reported to ImageLoader2 under this fragment's TAG, one call
		// per idle, touch-scroll or fling state.
		this.loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Marks the footer as non-empty with more to load until a reply passes the real flags.
		this.loadMoreContainer.loadMoreFinish(false, true);
		this.loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.LoadMoreHandler() {
			@Override
			public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer loadMoreContext) {
				// Requests the next page and appends it to the current list instead of replacing
				// it.
				loadPosts(true, false);
			}

		});
		this.listView = (ListView) rootView.findViewById(R.id.listview);
		// The message header is a list header kept disabled until updateMessageStat sees a
		// positive count.
		this.messageStatView = new MessageStatView(context);
		this.messageStatView.enable(false);
		this.listView.addHeaderView(this.messageStatView);
		this.adapter = new PublishedPostAdapter(context);
		this.listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// UserInfoFragment may not exist yet; then the user only comes from the arguments.
		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().addUserDataListener(this);
		}
		// Message stats are listened for only on the signed-in user's own page, so on other users'
		// pages the header stays disabled.
		if (null != this.user && UserManager.getInstance().isCurrentUser(this.user.id)) {
			FixRateMessageManager.getInstance().addListener(listener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (null != UserInfoFragment.getInstance()) {
			UserInfoFragment.getInstance().removeUserDataListener(this);
		}
		// Listener and user are kept, so the removal matches the listener added in onViewCreated.
		if (null != this.user && UserManager.getInstance().isCurrentUser(this.user.id)) {
			FixRateMessageManager.getInstance().removeListener(listener);
		}
		// Views are released and nulled, but posts is only cleared, so a recreated view reuses the
		// same Posts object.
		if (this.isNotNull(this.loadStatusContainer)) {
			this.loadStatusContainer.onRelease();
			this.loadStatusContainer = null;
		}
		if (isNotNull(this.imageLoader)) {
			this.imageLoader = null;
		}
		if (this.isNotNull(this.listView)) {
			this.listView.removeHeaderView(this.messageStatView);
			this.listView = null;
		}
		if (this.isNotNull(this.messageStatView)) {
			this.messageStatView.enable(false);
			this.messageStatView = null;
		}
		if (this.isNotNull(this.loadMoreContainer)) {
			this.loadMoreContainer = null;
		}
		if (this.isNotNull(this.adapter)) {
			this.adapter = null;
		}
		if (this.isNotNull(this.posts)) {
			this.posts.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		// Loads the first page with forceUpdate, so a successful reply replaces the list; the
		// message stats are refreshed alongside and arrive through listener.
		this.loadPosts(false, true);

		FixRateMessageManager.getInstance().refresh();
	}

	@Override
	public void onUserLoaded(User user) {
		Logger.debug(TAG, "UserCenterFragment.UserTabPublishedFragment.onUserRefresh");
		this.user = user;
		// The page index is reset before reloading, so paging starts over for the new user.
		this.resetPageIndex();
		this.loadData2();
	}

	// ********************************** 贴士
	// ************************************

	private FixRateMessageManager.FixRateListener listener = new FixRateMessageManager.FixRateListener() {
		// Only onStatUpdate does work: it posts the header update to the main looper with a 600 ms
		// delay, so the update runs on the UI thread whatever thread calls back.
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onStatUpdate(final MessageStat data, final boolean hasProfit) {
			new com.drarario.daily.handler.MainThreadHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// hasProfit is passed as the enabled flag, so a stat without profit leaves the
					// header disabled.
					updateMessageStat(hasProfit, data);
				}
			}, 600);
		}

		@Override
		public void onExtraUpdate(boolean hasExtra) {
			if (viewCreated) {

			}
		}
	};

	private void updateMessageStat(boolean enabled, MessageStat data) {
		// The delayed post can run after onDestroyView, so the update is skipped once the view is
		// gone.
		if (viewCreated) {
			if (null != this.messageStatView) {
				// The old click handler is cleared and the header disabled first, so null data or
				// a zero count leaves nothing clickable from an earlier update.
				this.messageStatView.setOnClickListener(null);
				this.messageStatView.enable(false);

				if (enabled && null != data && data.count > 0) {
					this.messageStatView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AppNavigator.showMessages();
						}
					});
					this.messageStatView.setIcon(data.userAvatar);
					// For example, a count of 3 fills the string resource's placeholder with "3".
					this.messageStatView.setTitle(String.format(getString(R.string.s_user_messages_new), "" + data.count));
					this.messageStatView.enable(true);
				}
			}
		}
	}

	// ************************************ 普通数据加载处理
	// ********************************************

	private void loadPosts(final boolean nextPage, final boolean forceUpdate) {
		// Does nothing when no user is known. For a next page the offset is the id of the last
		// loaded post, e.g. 1052 when the list ends with post 1052; a first page or an empty list
		// uses 0. The page index is raised before the request and lowered again when the reply has
		// no posts or fails, so such a request does not advance it.
		if (null != this.user) {
			long offsetId = 0;
			if (nextPage && posts != null && posts.size() > 0) {
				Post lastObj = posts.get(posts.size() - 1);
				offsetId = lastObj.id;
			}
			this.increasePageIndex();
			long maxPostCount = 0L;
			DailyApi.getUserPosts(UserManager.getInstance().getToken(), user.id, maxPostCount, offsetId, new ApiCallback<PostsResult>() {
				@Override
				public void onResponse(PostsResult data) {
					// Replies after onDestroyView are ignored, since the views used below have
					// been nulled.
					if (!viewCreated) {
						return;
					}
					// A reply without a post list still ends loading as a success with a batch
					// size of 0, and loadMoreFinish reads the inherited emptyResult and hasMore
					// flags after updateLoadState has seen that size.
					if (null == data || null == data.data || data.data.posts == null) {
						decreasePageIndex();
						loadStatusContainer.onSuccess();
						updateLoadState(0);
						loadMoreContainer.loadMoreFinish(emptyResult, hasMore);
					} else {
						loadStatusContainer.onSuccess();
						updateLoadState(data.data.posts.size());
						loadMoreContainer.loadMoreFinish(emptyResult, hasMore);

						// The list is cleared only once a new batch has arrived, so a failed
						// refresh keeps the old posts on screen.
						if (forceUpdate) {
							posts.clear();
						}

						posts.addAll(formatPostDates(data.data.posts));

						// The adapter holds this same Posts object; notifyDataSetChanged redraws
						// it with the appended batch.
						adapter.setPosts(posts);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onError(VolleyError error) {
					if (!viewCreated) {
						return;
					}
					decreasePageIndex();
					// Keeps load-more enabled so the page can be requested again by scrolling.
					// Only a failed first page puts the status container into its error state,
					// whose retry calls loadData2.
					loadMoreContainer.loadMoreFinish(false, true);
					if (!nextPage) {
						loadStatusContainer.onError();
					}
					Logger.debug(TAG, "fail: " + error.toString());
				}
			});
		}
	}

	/**
	 * Sets each post's dateMills in place by parsing its date string with the pattern below, then
	 * returns the same object; null or empty input comes back unchanged. The item views read
	 * dateMills to show the month and day.
	 */
	private Posts formatPostDates(Posts posts) {
		if (null != posts && !posts.isEmpty()) {
			for (Post post : posts) {
				long mills = DateUtils.parseMillis(post.date, "yyyy-MM-dd HH:mm:ss");
				post.dateMills = mills;
			}
		}
		return posts;
	}

	// ************************************ Adapter
	// ************************************

	private class PublishedPostAdapter extends BaseAdapter {

		/**
		 * Adapter over the fragment's Posts object, given through setPosts; until then it reports
		 * zero items.
		 */
		private LayoutInflater inflater = null;
		private Context context;
		private Posts posts;
		private final int viewTypePhoto = 0;
		private final int viewTypeTopic = 1;
		private final int viewTypeExtra = 2;

		public PublishedPostAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.posts == null ? 0 : this.posts.size();
		}

		public Object getItem(final int position) {
			return getPost(position);
		}

		/**
		 * Returns null only when the list is null or empty; any other position goes straight to
		 * posts.get.
		 */
		public Post getPost(final int position) {
			if (this.posts == null || this.posts.size() == 0) {
				return null;
			}
			return this.posts.get(position);
		}

		public long getItemId(final int index) {
			// The position doubles as the id, so ids move when the list is refreshed.
			return index;
		}

		@Override
		public int getViewTypeCount() {
			// With two view types the list recycles a photo row only into another photo post, and
			// a topic row only into another non-photo post.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Any post type other than "photo" is drawn with the topic view.
			return "photo".equals(getPost(position).type) ? viewTypePhoto : viewTypeTopic;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			View itemView = null;
			switch (getItemViewType(position)) {
			case viewTypePhoto:
				itemView = getPhotoView(position, convertView, parent);
				break;
			case viewTypeTopic:
				itemView = getTopicView(position, convertView, parent);
				break;
			default:
				break;
			}
			if (null != itemView) {
				// A new listener is set on each bind so the captured position matches the row now
				// shown; a tap opens the post's url in the web post page with the post detail
				// title.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Post post = getPost(position);
						if (null != post) {
							String title = context.getString(R.string.s_ui_title_post_detail);
							AppNavigator.showWebPostPage(post, post.url, title, true);
						}
					}
				});
			}
			return itemView;
		}

		// *********************************** 内容帖
		// ***********************************

		private View getTopicView(final int position, View convertView, final ViewGroup parent) {
			// A new item view gets the image loader only when it is created, since recycled views
			// already hold it; setData runs on every bind.
			if (convertView == null) {
				convertView = new UserTabPublishedPostItemView(context);
				((UserTabPublishedPostItemView) convertView).setImageLoader(imageLoader);
			}
			((UserTabPublishedPostItemView) convertView).setData(getPost(position));

			return convertView;
		}

		// *********************************** 照片帖
		// ***********************************

		private View getPhotoView(final int position, View convertView, final ViewGroup parent) {
			// Follows the same create-once, bind-every-time steps as getTopicView, using the photo
			// item view.
			if (convertView == null) {
				convertView = new UserTabPublishedPostItemPhotoView(context);
				((UserTabPublishedPostItemPhotoView) convertView).setImageLoader(imageLoader);
			}
			((UserTabPublishedPostItemPhotoView) convertView).setData(getPost(position));

			return convertView;
		}

		// *********************************** public
		// ***********************************

		public void setPosts(final Posts posts) {
			this.posts = posts;
		}

		/**
		 * Moves the like count of the first post with a matching id up or down by one, then
		 * redraws; the list is notified even if no post matched.
		 */
		public void updateLikeCount(long postId, boolean like) {
			if (this.posts != null) {
				for (Post post : this.posts) {
					if (postId == post.id) {
						if (like) {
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
		 * Works like updateLikeCount, but for the comment count, which only goes up.
		 */
		public void updateCommentCount(long postId) {
			if (this.posts != null) {
				for (Post post : this.posts) {
					if (postId == post.id) {
						post.commentCnt++;
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
	}
}
