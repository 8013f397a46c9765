/*
 * Shows the signed-in user's message list with pull-up paging. Loads go through
 * FixRateMessageManager with the user token and a since_id taken from the last message held. Each
 * response is merged into one Messages instance, and the adapter points at that same instance. A
 * page counter from the base class goes up before each request and back down on failure. The first
 * page switches auto load-more on, and the list is cleared only when a fresh first load succeeds.
 * Each row is a MessageItemView. Tapping a row sends the user to a comment page, post, video or
 * user home, depending on the message type.
 */
package com.drarario.daily.ui.msg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Message;
import com.drarario.daily.api.model.Messages;
import com.drarario.daily.api.model.MessagesResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class MessageFragment extends SlidingBackFragment {

	private static final String TAG = MessageFragment.class.getSimpleName();
	
	private LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mListView;
	private MessageAdapter mAdapter;
	/**
	 * The only store of loaded messages. The adapter is handed this same object, so clear and
	 * addAll here change what the list shows once notifyDataSetChanged runs.
	 */
	private Messages mMessages = new Messages();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requesting an options menu is done before super.onCreate, so the flag is already set
		// while the base class initialises.
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View view = layoutInflater.inflate(R.layout.fragment_user_message, null);
		
		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				showLoading();
				loadMessages(true, false);
			}
		});
		
		mLoadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		mLoadMoreContainer.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Logger.debug(TAG, "SCROLL_STATE_IDLE");
					// Each scroll state change is passed to ImageLoader2 under this fragment's
					// TAG, letting image loading react to idle, touch scroll and fling separately.
					ImageLoader2.onScrollIdle(context, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					Logger.debug(TAG, "SCROLL_STATE_TOUCH_SCROLL");
					ImageLoader2.onTouchScroll(context, TAG);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					Logger.debug(TAG, "SCROLL_STATE_FLING");
					ImageLoader2.onFling(context, TAG);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Before any data arrives, the container is told the result is not empty and more can be
		// loaded.
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				loadMessages(true, false);
			}
		});
		
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new MessageAdapter(context);
		mListView.setAdapter(mAdapter);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setTitle("消息");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Adapter over the fragment's message list. It reads mMessages only after setMessages, and
	 * getCount is 0 until then.
	 */
	private class MessageAdapter extends BaseAdapter {

		private Messages mMessages;

		private LayoutInflater mInflater = null;
		private Context mContext;

		protected ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mDisplayOptions;

		private final int VIEW_TYPE_FIRST = 0; //视图类型1
		private final int VIEW_TYPE_SECOND = 1; //视图类型2
		private final int VIEW_TYPE_THIRD = 2; //视图类型3

		public MessageAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			mDisplayOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			return mMessages == null ? 0 : mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getMessage(position);
		}
		
		public Message getMessage(int pos) {
			// Returns null only while the list is missing or empty. Any other position is passed
			// straight to get.
			return (mMessages == null || mMessages.size() == 0) ? null : mMessages.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Two types matches the two values getItemViewType can return.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * The message is dereferenced without a null check, so this is only valid for positions
		 * below getCount. The comment, follow and like types share one recycling pool, and all
		 * other types share the second.
		 */
		@Override
		public int getItemViewType(int position) {
			Message msg = this.getMessage(position);
			if ("comment".equals(msg.type) || "follow".equals(msg.type) || "like".equals(msg.type)) {
				return this.VIEW_TYPE_FIRST;
			} else {
				return this.VIEW_TYPE_SECOND;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			int type = this.getItemViewType(position);
			// Both view types bind through the same method. The split only keeps recycled views
			// within their own pool.
			switch (type) {
			case VIEW_TYPE_FIRST:
				view = bindView(position, convertView, parent);
				break;
			case VIEW_TYPE_SECOND:
				view = bindView(position, convertView, parent);
				break;
			default:
				break;
			}
			return view;
		}
		
		private View bindView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if(convertView == null) {
				view = new MessageItemView(mContext);
			} else {
				view = convertView;
			}
			// The cast holds because every view this adapter creates is a MessageItemView.
			MessageItemView itemView = (MessageItemView) view;
			itemView.setData(this.getMessage(position));
			// A new listener is attached on each bind. It captures the position and reads the
			// message again when tapped, so it acts on whatever sits at that position at click
			// time.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps that arrive after the fragment's view is torn down are ignored.
					if (!viewCreated) {
						return;
					}
					Message message = getMessage(position);
					if (message == null) {
						return;
					}
					String title = MessageFragment.this.getActivity().getString(R.string.s_ui_title_post_detail);
					// Comment and comment_up open the comment page at the message's commentId.
					// Follow opens the sender's home. Like and post_up open the post, and a like
					// on a video post opens the video screen instead. Any other type, such as
					// system, does nothing.
					if ("comment".equals(message.type)) {
						if (message.post != null) {
							UmengReporter.setReadFrom("消息列表");
							AppNavigator.showCommentPageFrom(message.post, TAG, message.commentId);
						}
					} else if ("follow".equals(message.type)) {
						if (message.user != null) {
							AppNavigator.showUserHomeById(message.user.id, true, false);
						}
					} else if ("like".equals(message.type)) {
						if (message.post == null) {
							return;
						}
						UmengReporter.setReadFrom("消息列表");
						if(message.post.isNormalPost()) {
							AppNavigator.openPostById(MessageFragment.this.getActivity(), message.post.id);
						} else if(message.post.isVideoPost()) {
							Bundle extras = new Bundle();
							AppNavigator.showVideoPost(message.post, false, extras);
						}
					} else if ("post_up".equals(message.type)) {
						if (message.post != null) {
							UmengReporter.setReadFrom("消息列表");
							AppNavigator.openPostById(MessageFragment.this.getActivity(), message.post.id);
						}
					} else if ("comment_up".equals(message.type)) {
						if (message.post != null) {
							UmengReporter.setReadFrom("消息列表");
							AppNavigator.showCommentPageFrom(message.post, TAG, message.commentId);
						}
					}
				}
			});
			return view;
		}

		public void setMessages(Messages messages) {
			this.mMessages = messages;
		}
	}

	@Override
	protected void loadData2() {
		loadMessages(false, true);
		FixRateMessageManager.getInstance().refresh();
	}

	private void loadMessages(boolean appendData, final boolean clearList) {
		// When appending to a non-empty list, since_id is the id of the last message, so a list
		// ending at id 57 requests messages after 57. Otherwise it stays 0.
		long since_id = 0;
		if (mMessages != null && !mMessages.isEmpty() && appendData) {
			Message message = mMessages.get(mMessages.size() - 1);
			since_id = message.id;
		}
		// The page index is advanced before the request and rolled back in onErrorResponse, so a
		// failed fetch does not count as a page.
		increasePageIndex();
		FixRateMessageManager.getInstance().fetchMessages(UserManager.getInstance().getToken(), since_id, new ApiCallback<MessagesResult>() {

			@Override
			public void onResponse(MessagesResult result) {
				if (!viewCreated) {
					return;
				}
				// The index was already incremented, so auto load-more turns on from the second
				// successful page onward.
				if (getPageIndex() > 1) {
					mLoadMoreContainer.setAutoLoadMore(true);
				}
				showSuccess();
				// A response without a messages list still shows the success state but leaves the
				// list and the load-more footer untouched.
				if (result != null && result.data != null && result.data.messages != null) {
					int size = result.data.messages.size();
					// The batch size goes to the base class first, and then its emptyResult and
					// hasMore fields are passed to the load-more container.
					updateLoadState(size);
					mLoadMoreContainer.loadMoreFinish(emptyResult, hasMore);
					// Clearing happens only after a successful response, so the old messages stay
					// visible while a fresh load is in flight.
					if (clearList) {
						mMessages.clear();
					}
					mMessages.addAll(result.data.messages);
					mAdapter.setMessages(mMessages);
					mAdapter.notifyDataSetChanged();
					// A batch of zero messages switches the screen to the empty-message tip.
					if (size == 0) {
						showEmpty(getString(R.string.s_status_tip_empty_msg));
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!viewCreated) {
					return;
				}
				// The page index is undone before the error state is shown, so a later retry
				// requests the same page.
				decreasePageIndex();
				showError();
				Logger.debug(TAG, "fail: " + error.toString());
			}
		});
	}
}
