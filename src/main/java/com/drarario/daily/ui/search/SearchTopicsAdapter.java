/*
 * Lists topic search results as rows with a cover, a name and a follow label. The label's text and
 * selected state follow each topic's following flag, and the label is shown only when showFocus is
 * set. A tap on the cover reports onTopicOperate with the row position, and a tap on the label
 * reports onTopicClick. setTopics replaces the list and the showFocus flag together, and
 * setFollowing changes one topic's flag and redraws the list. One shared DisplayConfig is refilled
 * for every row that loads a cover.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class SearchTopicsAdapter extends BaseAdapter {

	private Topics topics = new Topics();

	/**
	 * Applies to every row. It also decides which icon the special-id topic shows.
	 */
	private boolean showFocus;

	private int loadingImageRes = R.drawable.cover_default_120;
	private Context context;
	private final int viewType = 1;

	/**
	 * Shared by all rows. getView sets its fields again right before each display call.
	 */
	protected ImageLoader2.DisplayConfig loadRequest = new ImageLoader2.DisplayConfig(viewType, loadingImageRes,
			loadingImageRes);

	protected DisplayOptions displayOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120)
			.setLoadingResId(R.drawable.cover_default_120).build();

	public interface OnTopicOperatorListener {
		public void onTopicOperate(View v, Topic topic, int position);

		public void onTopicClick(View v, Topic topic);
	}

	private OnTopicOperatorListener listener;

	/** 更新指定话题的关注状态 */
	public void setFollowing(long id, boolean following) {
		// Set when a match is found. Only the first topic with that id is updated, and the list is
		// redrawn only when there was a match.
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

	public SearchTopicsAdapter(Context context) {
		super();
		this.context = context;
	}

	public Topics getTopics() {
		return topics;
	}

	public void clear() {
		if (topics != null) {
			topics.clear();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after changing it.
	 */
	public void setTopics(Topics topics, boolean showFocus) {
		if (this.topics != null) {
			this.topics.clear();
		}
		this.topics.addAll(topics);
		this.showFocus = showFocus;
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		TopicViewHolder topicViewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_discover_hottest_item, null);
			topicViewHolder = new TopicViewHolder();
			topicViewHolder.icon = (ImageView) view.findViewById(R.id.topic_icon);
			topicViewHolder.name = (TextView) view.findViewById(R.id.topic_name);
			topicViewHolder.focus = (TextView) view.findViewById(R.id.topic_focus);
			view.setTag(topicViewHolder);
		} else {
			topicViewHolder = (TopicViewHolder) view.getTag();
		}
		final Topic topic = topics.get(position);

		// The topic with this id gets no cover load. Its icon is set to ic_topic_all only while
		// the follow label is hidden, and to the default cover otherwise.
		if (-12135L == topic.id) {
			if (!showFocus) {
				topicViewHolder.icon.setImageResource(R.drawable.ic_topic_all);
			} else {
				topicViewHolder.icon.setImageResource(loadingImageRes);
			}
		} else {

			loadRequest.tag = this.getClass().getName();
			loadRequest.url = topic.cover;
			loadRequest.imageView = topicViewHolder.icon;
			loadRequest.options = displayOptions;
			ImageLoader2.display(context, loadRequest);
		}
		topicViewHolder.name.setText(topic.name);

		// The label text and its selected state are both taken from isFollowing, so they stay in
		// step with each other.
		if (topic.isFollowing()) {
			topicViewHolder.focus.setText(this.context.getResources().getString(R.string.s_topic_focus_on));
		} else {
			topicViewHolder.focus.setText(this.context.getResources().getString(R.string.s_topic_unfollow));
		}
		topicViewHolder.focus.setSelected(topic.isFollowing());
		// GONE hides the label and also removes the space it takes up.
		topicViewHolder.focus.setVisibility(showFocus ? View.VISIBLE : View.GONE);

		// The holder is copied into a final local so the anonymous listeners can use it. Both
		// listeners are set again on each bind, so a recycled row reports its current topic and
		// position.
		final TopicViewHolder captured = topicViewHolder;
		topicViewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && topic != null) {
					listener.onTopicOperate(captured.icon, topic, position);
				}
			}
		});
		topicViewHolder.focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && topic != null) {
					listener.onTopicClick(captured.focus, topic);
				}
			}
		});
		return view;
	}

	private static class TopicViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView focus;
	}

	public void setOnTopicOperatorListener(OnTopicOperatorListener l) {
		this.listener = l;
	}

}
