/*
 * Header for a topic page that shows the cover, name and follower count, plus a follow button
 * whose text and selected state come from Topic.isFollowed(). The button does nothing until
 * setData has run, since a click reports mTopic.id only when both a topic and a listener are set.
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
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class TopicHeaderView extends RelativeLayout {

	private Context mContext;

	Topic mTopic;
	OnTopicOperatorListener mOnTopicOperatorListener;

	private ImageView coverImageView;
	private TextView titleTextView;
	private TextView followCntTextView;
	private TextView followTextView;
	private TextView createTimeTextView;
	private LinearLayout mOperateItemBarBox;

	/**
	 * The default cover shows while loading and when loading fails.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.cover_default_170)
			.setFailResId(R.drawable.cover_default_170)
			.build();
	
	public TopicHeaderView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public TopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public TopicHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public void setData(Topic topic) {
		if (topic != null) {
			// Stored so the follow button can report this topic's id.
			mTopic = topic;
			
			titleTextView.setText(topic.name);
			
			// followCnt is turned into a string before it goes into the format resource.
			String followString = String.format(getResources().getString(R.string.s_topic_follow_cnt), "" + topic.followCnt);
			followCntTextView.setText(followString);

			if (topic.isFollowed()) {
				followTextView.setText(getResources().getString(R.string.s_followed));
			} else {
				followTextView.setText(getResources().getString(R.string.s_unfollow));
			}
			// Selected is true exactly when the topic is followed, matching the text chosen above.
			followTextView.setSelected(topic.isFollowed());

			
			ImageCacheManager.displayImage(topic.cover, coverImageView, options);
		}
	}

	protected void initView() {
		// Inflated into this view, so the findViewById calls below search the inflated children.
		LayoutInflater.from(mContext).inflate(R.layout.view_topic_header, this, true);

		coverImageView = (ImageView) findViewById(R.id.topic_pic);
		titleTextView = (TextView) findViewById(R.id.topic_name);
		followCntTextView = (TextView) findViewById(R.id.topic_follow_cnt);
		followTextView = (TextView) findViewById(R.id.topic_follow);

		followTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnTopicOperatorListener != null) {
					if (mTopic != null) {
						// Reports the id of the topic last passed to setData.
						mOnTopicOperatorListener.onOperate(mTopic.id);
					}
				}
			}
		});
	}

	/**
	 * 通过回调，将各个操作通知出去
	 */
	public static interface OnTopicOperatorListener {
		public void onOperate(long topicId);
	}

	/**
	 * 设置操作回调接口
	 * 
	 * @param l
	 */
	public void setOnTopicOperatorListener(OnTopicOperatorListener l) {
		mOnTopicOperatorListener = l;
	}
	
}
