/*
 * Feeds a RecyclerView with one FollowHeaderItemView row per Topic in the adapter's Topics list,
 * and opens a topic's page when its row is tapped. Callers fill the list through replaceTopics or
 * appendTopics. Neither of those notifies the view, so the caller must call notifyDataSetChanged
 * itself; clearTopics and resetTopics do notify. When skipDeleted is set, each append also strips
 * topics whose id is -12135 from the whole list. Every position reports the same view type, so
 * every holder is a HeaderViewHolder.
 */
package com.drarario.daily.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.shape.ImageShapes;

import in.srain.cube.image.ImageLoader;

public class FollowTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnTopicClickListener {

		void onPostClick(View view, Post post);

		void onPostOperate(View view, Post post);
	}

	private static final String TAG = FollowTopicAdapter.class.getSimpleName();

	private static final int VIEW_TYPE_HEADER = 2;

	private Context context;
	private LayoutInflater layoutInflater = null;

	private Topics topics = new Topics();
	private OnTopicClickListener topicClickListener;

	private boolean skipDeleted = false;

	protected ImageLoader imageLoader;

	/**
	 * A null imageLoader is allowed: the shape handler is then not set, and rows receive a null
	 * loader in bindHolder.
	 */
	public FollowTopicAdapter(Context context, ImageLoader imageLoader, boolean skipDeleted) {
		Logger.debug(TAG, "TransformAdapter: " + FollowTopicAdapter.this.getClass().getName());

		this.context = context;

		this.imageLoader = imageLoader;
		if (this.imageLoader != null) {
			this.imageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
		}

		layoutInflater = LayoutInflater.from(context);

		this.skipDeleted = skipDeleted;

		topics.clear();
	}

	@Override
	public int getItemCount() {
		return getTopicCount();
	}

	public int getTopicCount() {
		return topics == null ? 0 : topics.size();
	}

	/**
	 * Returns null only when the list is empty; for a non-empty list, pos is passed straight to
	 * Topics.get.
	 */
	public Topic getTopic(int pos) {
		Logger.debug(TAG, "getItem pos " + pos);
		if (topics != null && topics.size() != 0) {
			return topics.get(pos);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = VIEW_TYPE_HEADER;
		return viewType;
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
		HeaderViewHolder vh = null;
		View view = null;
		view = getHeaderView(viewType);
		vh = new HeaderViewHolder(view);
		return vh;
	}

	/**
	 * Exceptions while filling a row are caught and printed, so a failing setData does not
	 * propagate out of onBindViewHolder.
	 */
	private void bindHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);

		HeaderViewHolder _holder = (HeaderViewHolder) holder;
		final Topic topic = getTopic(position);
		if (_holder != null) {
			try {
				if (_holder.headerView != null) {
					// Every row but the last gets a divider: with three topics, positions 0 and 1
					// pass true and position 2 passes false.
					if (getTopicCount() > 0) {
						_holder.headerView.applyItemDivider(position != (getTopicCount() - 1));
					}

					_holder.headerView.setImageLoader(imageLoader);
					_holder.headerView.setData(topic);
					// The listener captures the topic bound now, and a recycled view gets a new
					// listener on its next bind. Clicks do nothing while no FSMain instance
					// exists.
					_holder.headerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (topic != null && null != FSMain.getInstance()) {
								openTopic(FSMain.getInstance(), topic);
							}
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * host is only checked for null; navigation goes through AppNavigator with the topic id and a
	 * null second argument.
	 */
	private void openTopic(Activity host, Topic topic) {
		if (null != host) {
			AppNavigator.showTopicPage(topic.id, null);
		}
	}

	private View getHeaderView(int viewType) {
		return newHeaderView();
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public FollowHeaderItemView headerView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			if (itemView != null) {
				headerView = (FollowHeaderItemView) itemView;
			}
		}
	}

	private View newHeaderView() {
		return new FollowHeaderItemView(context);
	}

	/**
	 * Clears the current topics first, so a null or empty argument leaves the adapter empty.
	 */
	public void replaceTopics(Topics topics) {
		Logger.debug(TAG, "addToBeforeFlush");

		if (this.topics != null) {
			this.topics.clear();
		}

		if (topics != null && !topics.isEmpty()) {
			appendTopics(topics);
		}
	}

	public void appendTopics(Topics topics) {
		Logger.debug(TAG, "addToTail");

		if (this.topics != null) {
			synchronized (this.topics) {
				if (topics != null && !topics.isEmpty()) {
					this.topics.addAll(topics);
				}
			}
		}

		try {
			// The scan runs from the last index down, so removing an entry does not shift the
			// positions still to be visited. It covers the whole list, including topics appended
			// earlier.
			if (skipDeleted) {
				// drop entries carrying the reserved id -12135
				for (int index = this.topics.size() - 1; index >= 0; index--) {
					long id = this.topics.get(index).id;
					Topic tmp = this.topics.get(index);
					if (id == -12135L) {
						this.topics.remove(index);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearTopics() {
		if (hasTopics()) {
			topics.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Out-of-range positions are ignored, and no change notification is sent.
	 */
	public void removeTopic(int posisiton) {
		if (posisiton >= 0 && posisiton < topics.size()) {
			topics.remove(posisiton);
		}
	}

	public boolean hasTopics() {
		return topics != null && !topics.isEmpty();
	}

	public void resetTopics() {
		if (hasTopics()) {
			topics.clear();
			notifyDataSetChanged();
		}
	}

	public void setTopicClickListener(OnTopicClickListener topicClickListener) {
		this.topicClickListener = topicClickListener;
	}

}
