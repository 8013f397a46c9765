/*
 * Lists topics, each drawn by a HottestTopicsItemView that is created only when no recycled view
 * is given and is then refilled with the topic at its position. Each row's callbacks are wrapped
 * and passed on to one listener set from outside, along with the adapter position. setFollowing
 * changes the follow flag of one topic in place and redraws the list only when it finds a match.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HottestTopicsAdapter extends BaseAdapter {

	private Topics topics = new Topics();
	private LayoutInflater inflater = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * This listener is of SearchTopicsAdapter's interface type, while the row views are given this
	 * class's own interface.
	 */
	private SearchTopicsAdapter.OnTopicOperatorListener listener;

	private Context context;
	private DisplayImageOptions displayOptions;

	/**
	 * The wrapper that getView gives to each row view implements this interface.
	 */
	public interface OnTopicOperatorListener {
		public void onTopicClick(View v, Topic topic);

		public void onTopicOperate(View v, Topic topic, int position);
	}

	public HottestTopicsAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		displayOptions = HomeImageOptions.defaultOptions();
	}

	@Override
	public int getCount() {
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	/**
	 * Returns null when the list is empty, so getView can pass null to setData.
	 */
	public Topic getTopic(int index) {
		if (topics != null && topics.size() != 0) {
			return topics.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id here is the position itself.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new HottestTopicsItemView(context);
		}
		HottestTopicsItemView itemView = (HottestTopicsItemView) convertView;
		itemView.setData(getTopic(position));
		if (itemView != null) {
			itemView.setOnTopicOperatorListener(new OnTopicOperatorListener() {
				@Override
				public void onTopicOperate(View v, Topic topic, int topicPosition) {
					if (listener != null) {
						listener.onTopicOperate(v, topic, position);
					}
				}

				@Override
				public void onTopicClick(View v, Topic topic) {
					if (listener != null) {
						listener.onTopicClick(v, topic);
					}
				}
			});
		}
		return convertView;
	}

	public void clear() {
		if (topics != null) {
			topics.clear();
		}
	}

	/**
	 * Replaces the current contents. It does not notify, so the caller must refresh the list.
	 */
	public void setTopics(Topics newTopics) {
		if (topics != null) {
			topics.clear();
			topics.addAll(newTopics);
		}
	}

	/** 更新指定话题的关注状态 */
	public void setFollowing(long id, boolean following) {
		// Set when a match is found. The loop then stops, so only the first topic with that id
		// changes. For example, following=true stores 1 and triggers one notifyDataSetChanged.
		boolean l = false;
		if (topics != null) {
			synchronized (topics) {
				for (Topic t : topics) {
					if (t != null && t.id == id) {
						t.following = following ? 1 : 0;
						l = true;
						break;
					}
				}
			}
			if (l) {
				this.notifyDataSetChanged();
			}
		}
	}

	public void setOnTopicOperatorListener(SearchTopicsAdapter.OnTopicOperatorListener l) {
		this.listener = l;
	}

}
