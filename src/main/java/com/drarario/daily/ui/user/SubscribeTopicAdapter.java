/*
 * Lists topics with an icon, a name and a focus toggle whose selected state mirrors each topic's
 * selected flag. Unlike a replace-style setter, addTopics appends, so batches build up until clear
 * is called. Taps on the focus view go to the OnTopicFocusListener. getFollowedTopicIds and
 * reportDraft both read the same selected flag to collect ids or build analytics events.
 */
package com.drarario.daily.ui.user;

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
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

import java.util.ArrayList;

/**
 * 订阅话题适配器
 * */
public class SubscribeTopicAdapter extends BaseAdapter {

	private Topics topics = new Topics();
	private int placeholderRes = R.drawable.ic_loading_post;
	private Context context;

	public SubscribeTopicAdapter(Context c) {
		context = c;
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
	 * Appends without checking for duplicates, so a topic added twice shows twice and its id
	 * appears twice in getFollowedTopicIds; the caller must notify the view.
	 */
	public void addTopics(Topics ts) {
		if (topics != null) {
			topics.addAll(ts);
		}
	}

	/**
	 * Returns ids of selected topics in list order, or an empty list when none is selected.
	 */
	public ArrayList<Long> getFollowedTopicIds() {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (topics != null) {
			for (Topic t : topics) {
				if (t.isSelected()) {
					ids.add(t.id);
				}
			}
		}

		return ids;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_topics_view_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.topic_icon);
			holder.name = (TextView) convertView.findViewById(R.id.topic_name);
			holder.focus = (TextView) convertView.findViewById(R.id.topic_focus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Topic t = topics.get(position);

		// With no tag check here, the cover is requested on every bind, including rebinds of the
		// same topic.
		imageParams.tag = getClass().getName();
		imageParams.url = t.cover;
		imageParams.imageView = holder.icon;
		imageParams.options = imageOptions;
		ImageLoader2.display(context, imageParams);

		holder.name.setText(t.name);

		// The toggle's selected state is set on every bind, so a recycled row never keeps the
		// previous topic's state.
		holder.focus.setSelected(t.isSelected());

		// Only the focus view takes taps; a new listener per bind ties it to this row's topic.
		holder.focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the tap does nothing; the topic's selected flag is not
				// changed here.
				if (t != null && listener != null) {
					listener.onFocusClick(t);
				}
			}
		});

		return convertView;
	}

	final int type = 1;

	protected ImageLoader2.DisplayConfig imageParams = new ImageLoader2.DisplayConfig(type, placeholderRes, placeholderRes);

	protected DisplayOptions imageOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.ic_loading_post)
			.setLoadingResId(R.drawable.ic_loading_post).build();

	private static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView focus;
	}

	/**
	 * Sends one count event, then either one null-reason event when unlike is true, or one event
	 * per selected topic name with a single null-reason event when nothing is selected.
	 */
	public void reportDraft(boolean unlike) {

		UmengReporter.onEventWithParams("Action_Draft", AnalyticsParams.countOnceParamsAlt());

		if (unlike) {
			UmengReporter.onEventWithParams("Action_Draft", AnalyticsParams.unlikeReasonParams(null));
		} else {
			boolean isBlank = true;
			if (topics != null) {

				for (Topic topic : topics) {
					if (topic.isSelected()) {
						isBlank = false;
						UmengReporter.onEventWithParams("Action_Draft", AnalyticsParams.unlikeReasonParams(topic.name));
					}
				}
			}
			if (isBlank) {
				UmengReporter.onEventWithParams("Action_Draft", AnalyticsParams.unlikeReasonParams(null));
			}
		}
	}

	public void setOnTopicFocusListener(OnTopicFocusListener l) {
		listener = l;
	}

	/**
	 * Set through setOnTopicFocusListener; null until then.
	 */
	private OnTopicFocusListener listener;

	public interface OnTopicFocusListener {
		void onFocusClick(Topic topic);
	}
}
