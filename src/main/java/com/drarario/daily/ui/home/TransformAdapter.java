/*
 * Feeds a RecyclerView with a list of topics, each drawn by a TransformRecommendTopicItemView. The
 * adapter owns one Topics list that callers replace, append to, clear or edit through the public
 * methods. Only clearTopics, resetTopics, a successful follow toggle and, in one case,
 * updateFollowState call notifyDataSetChanged, so after setTopics, appendTopics or removeTopic the
 * caller must notify the adapter itself. Binding wires each row's clicks to AppNavigator and sends
 * follow toggles through InteractionManager, updating the topic in place when the server reports
 * success.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.Logger;

/**
 * 首页话题列表的适配器
 */
public class TransformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String TAG = TransformAdapter.class.getSimpleName();

	/** 动态布局  */
	private static final int TYPE_TOPIC = 2;
	
	private Context mContext;
	/**
	 * Created once and only mutated afterwards; appendTopics and updateFollowState synchronize on
	 * this same instance.
	 */
	private Topics topics = new Topics(); // 数据

	private LayoutInflater mInflater = null;// 布局
	protected in.srain.cube.image.ImageLoader mImageLoader;

	private String mPageSource;
	private String mPageTag;

	public TransformAdapter(Context context, in.srain.cube.image.ImageLoader imageLoader) {
		Logger.debug(TAG, "TransformAdapter: " + getClass().getName());
		this.mContext = context;
		mImageLoader = imageLoader;
		if (mImageLoader != null) {
			// Images loaded through this loader use the shape handler registered under this key; a
			// null loader is accepted and simply skips this step.
			mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		}

		mInflater = LayoutInflater.from(context);
		topics.clear();
	}

	@Override
	public int getItemCount() {
		return getTopicCount();
	}

	public int getTopicCount() {
		return (topics == null ? 0 : topics.size());
	}

	public Topic getItem(int pos) {
		Logger.debug(TAG, "getItem pos " + pos);
		// Returns null on an empty list; on a non-empty list an out-of-range pos throws from get.
		return (topics != null && topics.size() != 0) ? topics.get(pos) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id moves to another topic whenever one is inserted or removed
		// before it.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// There is only one view type, so every holder is a TopicViewHolder and the cast in
		// bindHolder holds.
		return (TYPE_TOPIC);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		holder = new TopicViewHolder(createItemView(viewType));
		return holder;
	}

	private void bindHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		final TopicViewHolder topicHolder = (TopicViewHolder) holder;
		Topic topic = getItem(position);
		if (topicHolder != null && topicHolder.topicItemView != null) {
			try {
				// reset divider line first
				if (this.getTopicCount() > 0) {

					// The first row gets no divider and every later row does. This runs on each
					// bind because holders are recycled between positions.
					topicHolder.topicItemView.applyItemDivider((position!=0));
				}

				topicHolder.topicItemView.setData(topic);
				// A new listener is set on every bind, replacing the one left from the row's
				// previous position, so clicks act on the topic now shown.
				topicHolder.topicItemView.setOnTopicOperatorListener(new TransformRecommendTopicItemView.TopicOperatorListener() {

					@Override
					public void onTopicClick(Topic topic) {
						AppNavigator.showTopicPage(topic.id, null);
					}

					@Override
					public void onGroupFocus(Topic topic) {
						AppNavigator.showSpecialTopic(topic.id);
					}

					@Override
					public void onTopicFocus(final Topic topic) {
						if (topic != null) {
							// The current state is passed to setTopicFollowed. The subscribe
							// source is recorded only when the topic is not yet followed.
							final boolean follow = topic.isFollowing();
							if (!follow) {
								UmengReporter.setSubscribeFrom(mPageTag);
							}

							InteractionManager.getInstance().setTopicFollowed(follow, topic.id, new ApiCallback<BooleanResult>() {

								@Override
								public void onResponse(BooleanResult result) {
									if (result != null && result.isSuccess()) {
										// Flips the local flag only on success, then redraws all
										// rows; an error response leaves the topic unchanged.
										if (follow) {
											topic.following = 0;
										} else {
											topic.following = 1;
										}
										TransformAdapter.this.notifyDataSetChanged();
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
								}

							});
						}
					}
				});
			} catch (Exception e) {
				// If binding throws, the exception is printed and the row is left partly bound
				// instead of the exception propagating.
				e.printStackTrace();
			}
		}
	}

	private View createItemView(int type) {
		View convertView = null;
		convertView = this.newItemView();
		return convertView;
	}

	/** 动态item */
	private View newItemView() {
		TransformRecommendTopicItemView itemView = new TransformRecommendTopicItemView(this.mContext);
		return itemView;
	}

	public void setPageSource(String pageSource) {
		this.mPageSource = pageSource;
	}

	public void setPageTag(String pageTag) {
		this.mPageTag = pageTag;
	}

	/**
	 * Clears the list, then appends, keeping the same list object. A null or empty argument leaves
	 * the adapter empty, and no notify is sent here.
	 */
	public void setTopics(Topics topics) {
		Logger.debug(TAG, "addToBeforeFlush");
		if (this.topics != null) {
			this.topics.clear();
		}

		if (topics != null && !topics.isEmpty()) {
			this.appendTopics(topics);
		}
	}

	public void appendTopics(Topics topics) {
		Logger.debug(TAG, "addToTail");
		if (this.topics == null) {
			return;
		}

		// The empty check and addAll run under the list's lock, the same lock updateFollowState
		// takes.
		synchronized (this.topics) {
			if (topics == null || topics.isEmpty()) {
				return;
			}
			this.topics.addAll(topics);
		}
	}

	public void clearTopics() {
		if (this.hasTopics()) {
			this.topics.clear();
			this.notifyDataSetChanged();
		}
	}

	public void removeTopic(int position) {
		// Out-of-range positions, including negative ones, are ignored.
		if (position >= 0 && position < this.topics.size()) {
			this.topics.remove(position);
		}
	}

	public boolean hasTopics() {
		return this.topics != null && !this.topics.isEmpty();
	}

	public void resetTopics() {
		if (this.hasTopics()) {
			this.topics.clear();
			this.notifyDataSetChanged();
		}
	}

	public void updateFollowState(TransformItemView topicItemView, long topicid, boolean isFollowed) {
		if (this.topics != null) {
			boolean isExists = false;
			synchronized (this.topics) {
				// Only the first topic with a matching id is changed. Example: followCnt 10
				// becomes 11 on follow and 9 on unfollow; no lower bound is applied.
				for (Topic topic : this.topics) {
					if (topic != null && topicid == topic.id) {
						isExists = true;
						topic.following = isFollowed ? 1 : 0;
						if (isFollowed) {
							topic.followCnt += 1;
						} else {
							topic.followCnt -= 1;
						}
						break;
					}
				}
			}

			if (isExists) {
				// The adapter is refreshed only when no item view is passed; when a
				// TransformItemView is given, nothing is refreshed here.
				if (topicItemView == null || !(topicItemView instanceof TransformItemView)) {
					this.notifyDataSetChanged();
				}
			}
		}
	}

	public static class TopicViewHolder extends RecyclerView.ViewHolder {
		public TransformRecommendTopicItemView topicItemView;

		public TopicViewHolder(View view) {
			super(view);
			if (view != null) {
				// Any other view class would throw ClassCastException here; newItemView always
				// supplies this type.
				topicItemView = (TransformRecommendTopicItemView) view;
			}
		}
	}

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	public interface OnItemActionListener {
		public void onItemClick(View view, Post post);

		public void onItemLongClick(View view, Post post);
	}

	private OnItemActionListener listener;

}
