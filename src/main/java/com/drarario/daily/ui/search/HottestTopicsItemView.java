package com.drarario.daily.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageLoader2;

/**
 * One hottest-topic row: cover, name and follow label, the same cells as a SearchTopicsAdapter
 * row. A tap on the cover is reported as operate, a tap on the label as topic click; the row
 * does not know its position and reports -1.
 */
public class HottestTopicsItemView extends RelativeLayout {

	private ImageView icon;
	private TextView name;
	private TextView focus;
	private Topic topic;
	private HottestTopicsAdapter.OnTopicOperatorListener listener;

	private ImageLoader2.DisplayConfig loadRequest = new ImageLoader2.DisplayConfig(1, R.drawable.cover_default_120,
			R.drawable.cover_default_120);
	private DisplayOptions displayOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120)
			.setLoadingResId(R.drawable.cover_default_120).build();

	public HottestTopicsItemView(Context context) {
		super(context);
		initView();
	}

	public HottestTopicsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_discover_hottest_item, this, true);
		icon = (ImageView) view.findViewById(R.id.topic_icon);
		name = (TextView) view.findViewById(R.id.topic_name);
		focus = (TextView) view.findViewById(R.id.topic_focus);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && topic != null) {
					listener.onTopicOperate(icon, topic, -1);
				}
			}
		});
		focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && topic != null) {
					listener.onTopicClick(focus, topic);
				}
			}
		});
	}

	/** A null topic is ignored and the row keeps what it showed. */
	public void setData(Topic topic) {
		if (topic == null) {
			return;
		}
		this.topic = topic;
		loadRequest.tag = getClass().getName();
		loadRequest.url = topic.cover;
		loadRequest.imageView = icon;
		loadRequest.options = displayOptions;
		ImageLoader2.display(getContext(), loadRequest);
		name.setText(topic.name);
		focus.setText(getResources().getString(topic.isFollowing() ? R.string.s_topic_focus_on : R.string.s_topic_unfollow));
		focus.setSelected(topic.isFollowing());
	}

	public void setOnTopicOperatorListener(HottestTopicsAdapter.OnTopicOperatorListener l) {
		this.listener = l;
	}
}
