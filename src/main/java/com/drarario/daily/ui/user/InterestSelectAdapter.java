/*
 * Binds topics into a grid of square tiles, three per row, each showing a cover, the topic name
 * and a check mark for followed topics. setTopics refills the held list in place; getView binds
 * each tile and passes taps on the cover to the OnTopicSelectListener. reportDraft sends analytics
 * events built from the topics whose selected flag is set. One image config object is shared and
 * rewritten for each tile.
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
import com.drarario.daily.util.ScreenUtils;

/**
 * 个人中心 - 感兴趣的适配器
 * */
public class InterestSelectAdapter extends BaseAdapter {

	private Topics topics = new Topics();
	private int placeholderRes = R.drawable.ic_loading_post;
	private Context context;
	private int itemSize;

	public InterestSelectAdapter(Context c) {
		context = c;
		int padding = context.getResources().getDimensionPixelSize(R.dimen.album_gridview_padding_horizontal);
		int space = context.getResources().getDimensionPixelSize(R.dimen.album_gridview_padding_horizontal);
		// Padding and spacing come from the same dimension. Example: a 1080 px screen with 20 px
		// gives (1080 - 40 - 20) / 3 = 340 px per tile.
		itemSize = (ScreenUtils.getScreenWidth(context) - 2 * padding - space) / 3;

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
	 * Empties the held list, copies in ts and records selectB as selectMode; the caller must still
	 * call notifyDataSetChanged.
	 */
	public void setTopics(Topics ts, int selectB) {
		if (topics != null) {
			topics.clear();
		}
		topics.addAll(ts);
		this.selectMode = selectB;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_interest_select_item, null);
			holder = new ViewHolder();
			holder.box = convertView.findViewById(R.id.box);
			holder.topicIcon = (ImageView) convertView.findViewById(R.id.topic_icon);
			holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.checkBox = (View) convertView.findViewById(R.id.check_box);
			holder.bottomName = (TextView) convertView.findViewById(R.id.topic_bottom_name);

			// The box layout params are edited in place once per inflated view, so recycled tiles
			// keep their square size.
			holder.box.getLayoutParams().width = itemSize;
			holder.box.getLayoutParams().height = itemSize;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Topic t = topics.get(position);

		// The icon's tag holds the last cover url loaded into it, so rebinding the same topic
		// skips a reload; a null cover skips loading entirely and leaves the tile's current image.
		if (t.cover != null && !t.cover.equals(holder.topicIcon.getTag())) {
			imageParams.tag = getClass().getName();
			imageParams.url = t.cover;
			imageParams.imageView = holder.topicIcon;
			imageParams.options = imageOptions;
			ImageLoader2.display(context, imageParams);
			holder.topicIcon.setTag(t.cover);
		}
		holder.topicName.setText(t.name);
		holder.bottomName.setText(t.name);

		// Followed: check and bottom name shown, top name hidden and check box selected. Not
		// followed: the reverse.
		holder.check.setVisibility(t.isFollowed() ? View.VISIBLE : View.GONE);
		holder.bottomName.setVisibility(t.isFollowed() ? View.VISIBLE : View.GONE);
		holder.topicName.setVisibility(!t.isFollowed() ? View.VISIBLE : View.GONE);
		holder.checkBox.setSelected(t.isFollowed());

		// Only the cover icon takes taps; the rest of the tile does not call the listener.
		holder.topicIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTopicSelected(v, t);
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
		public View box;
		public ImageView topicIcon;
		public TextView topicName;
		public ImageView check;
		public View checkBox;
		public TextView bottomName;
	}

	/**
	 * Always sends one count event first. When unlike is true it adds one event with a null
	 * reason. Otherwise it sends one event per selected topic name, or a single null-reason event
	 * if none is selected. Example: topics A and B selected give three events in total.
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

	public void setOnTopicSelectListener(OnTopicSelectListener l) {
		listener = l;
	}

	/**
	 * Null until setOnTopicSelectListener is called; taps are then ignored.
	 */
	private OnTopicSelectListener listener;
	private int selectMode;

	public interface OnTopicSelectListener {
		void onTopicSelected(View view, Topic topic);
	}
}
