/*
 * Inflates a recommended-topic card into this RelativeLayout, fixes its width at a third of the
 * screen width less side margins, and binds a Topic to its cover, name, reason and follow buttons.
 * Each constructor builds image options and then calls initView, which looks up the child views
 * that setData later fills. setData loads the cover through ImageLoader2 and sets click handlers
 * that forward to the listener given through setOnTopicOperatorListener. Group topics show the
 * group button and send icon clicks to onGroupFocus; other topics show the topic button and send
 * icon clicks to onTopicClick.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;

public class TransformRecommendTopicItemView extends RelativeLayout {
	private static final String TAG = TransformRecommendTopicItemView.class.getSimpleName();

	private TopicOperatorListener mOnTopicOperatorListener;

	private Context mContext;
	private LinearLayout topicView;
	public ImageView icon;
	public TextView name;
	public TextView reason;
	public TextView topicFocus;
	public TextView groupFocus;
	public View itemDivider;

	protected DisplayOptions options;

	/**
	 * Field initializers run after super() and before the constructor body, so margin is set by
	 * the time initView uses it.
	 */
	private int margin = getResources().getDimensionPixelOffset(R.dimen.dimen_recommend_topic_padding);
	private int screenWidth = 0;
	private int holder = R.drawable.cover_default_120;
	private final int mode = 1;
	/**
	 * One config per view, built after holder is set; setData overwrites its fields on every bind
	 * rather than making a new one.
	 */
	protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);

	public TransformRecommendTopicItemView(Context context) {
		super(context);
		// The same cover drawable shows while the image loads and if loading fails.
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120).setLoadingResId(R.drawable.cover_default_120).build();
		mContext = context;
		initView();
	}

	public TransformRecommendTopicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120).setLoadingResId(R.drawable.cover_default_120).build();
		mContext = context;
		initView();
	}

	public TransformRecommendTopicItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_120).setLoadingResId(R.drawable.cover_default_120).build();
		mContext = context;
		initView();
	}

	/**
	 * A null topic changes nothing, so the view keeps the text, image and handlers of the last
	 * topic bound.
	 */
	public void setData(final Topic topic) {
		if (null != topic) {
			mDisplayConfig.tag = getClass().getName();
			mDisplayConfig.url = topic.cover;
			mDisplayConfig.imageView = icon;
			mDisplayConfig.options = options;
			ImageLoader2.display(mContext, mDisplayConfig);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener is read when the click happens, so it may be set before or
					// after setData.
					if (null != mOnTopicOperatorListener && null != topic) {
						if (topic.isGroup()) {
							mOnTopicOperatorListener.onGroupFocus(topic);
						} else {
							mOnTopicOperatorListener.onTopicClick(topic);
						}
					}
				}
			});

			name.setText(topic.name);
			reason.setText(topic.reason);

			topicFocus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (null != mOnTopicOperatorListener && null != topic) {
						mOnTopicOperatorListener.onTopicFocus(topic);
					}
				}
			});

			// The selected state lets the button's look follow whether the topic is already
			// followed.
			topicFocus.setSelected(topic.isFocused());

			groupFocus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (null != mOnTopicOperatorListener && null != topic) {
						mOnTopicOperatorListener.onGroupFocus(topic);
					}
				}
			});

			// Exactly one of the two follow buttons is visible, chosen by isGroup.
			topicFocus.setVisibility(topic.isGroup() ? GONE : VISIBLE);
			groupFocus.setVisibility(topic.isGroup() ? VISIBLE : GONE);
		}
	}

	protected void initView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_item_post_recommend_topics_item, this, true);
		// Example: a 1080 px screen with a 30 px margin gives 1020 px, so the topic view below is
		// 340 px wide.
		screenWidth = ScreenUtils.getScreenWidth() - margin * 2;
		topicView = (LinearLayout) v.findViewById(R.id.topic_view);
		// each topic takes a third of the usable width
		LayoutParams topicParam = new LayoutParams(screenWidth/3, LayoutParams.MATCH_PARENT);
		topicView.setLayoutParams(topicParam);
		icon = (ImageView) v.findViewById(R.id.topic_icon);
		name = (TextView) v.findViewById(R.id.topic_name);
		reason = (TextView) v.findViewById(R.id.topic_reason);
		topicFocus = (TextView) v.findViewById(R.id.topic_focus);
		groupFocus = (TextView) v.findViewById(R.id.group_focus);
		itemDivider = v.findViewById(R.id.item_view_divider);
	}

	protected void applyItemDivider(boolean show) {
		// The divider is skipped when the layout has no view with that id.
		if (null != itemDivider) {
			itemDivider.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setOnTopicOperatorListener(TopicOperatorListener li) {
		mOnTopicOperatorListener = li;
	}

	public interface TopicOperatorListener {
		void onTopicClick(Topic t);

		void onTopicFocus(Topic t);

		void onGroupFocus(Topic t);
	}
}
