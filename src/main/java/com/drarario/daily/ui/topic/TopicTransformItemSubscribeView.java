/*
 * Topic row that inflates view_item_hottest_topic into itself and shows a topic's title,
 * description, follow state, follower count and cover. setData first stores the transform in the
 * base class, then calls applyItemTransformTo, which fills the views and reloads the cover only
 * when it has changed. A tap on the follow label is reported to the base listener as onImageClick,
 * with the cover ImageView attached.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemSubscribeView extends TopicTransformItemView {
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private ImageView mSpecialTopicIv;
	private TextView mSpecialTopicTitle;
	private TextView mSpecialTopicFocus;
	private TextView mSpecialTopicDesc;
	private TextView mSpecialTopicSubscribedNum;

	public TopicTransformItemSubscribeView(Context context) {
		super(context);
		mContext = context;
		this.initView();
	}

	public TopicTransformItemSubscribeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.initView();
	}

	public TopicTransformItemSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		this.initView();
	}

	/**
	 * Does nothing; the cover is loaded through ImageLoader2 with the inherited display config,
	 * not through the adapter's loader.
	 */
	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}

	@Override
	public void applyItemTransformTo(TopicTransform transform) {
		// A null transform or topic returns before any view changes, so a recycled row keeps its
		// previous content.
		Topic topic = transform == null ? null : transform.topic;
		if (topic == null) {
			return;
		}
		mSpecialTopicTitle.setText(topic.name);
		mSpecialTopicDesc.setText(topic.desc);
		mSpecialTopicFocus.setSelected(topic.isFollowing());

		String subFormat = getResources().getString(R.string.s_topic_follow_cnt);
		// The count is passed to the format as a string, e.g. 120 becomes "120".
		String subCnt = String.format(subFormat, "" + topic.followCnt);
		mSpecialTopicSubscribedNum.setText(subCnt);

		// The tag holds the last bigCover loaded, so rebinding the same topic skips the load. When
		// bigCover is null, cover is loaded on every bind and the tag is set to null.
		if (topic.bigCover == null || !topic.bigCover.equals(mSpecialTopicIv.getTag())) {
			mDisplayConfig.type = 1;
			mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
			mDisplayConfig.imageView = mSpecialTopicIv;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
			mSpecialTopicIv.setTag(topic.bigCover);
		}
	}

	@Override
	public void setData(TopicTransform transform) {
		super.setData(transform);
		applyItemTransformTo(transform);
	}

	@Override
	public void setBeenRead(boolean beenRead) {
	}

	/**
	 * 系统解析完xml后,会回调此函数(xml中的所有元素均已找到).
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);

		View view = mInflater.inflate(R.layout.view_item_hottest_topic, this, true);
		mSpecialTopicIv = (ImageView) view.findViewById(R.id.special_topic_iv);
		mSpecialTopicTitle = (TextView) view.findViewById(R.id.special_topic_title);
		mSpecialTopicFocus = (TextView) view.findViewById(R.id.special_topic_focus);
		mSpecialTopicDesc = (TextView) view.findViewById(R.id.special_topic_desc);
		mSpecialTopicSubscribedNum = (TextView) view.findViewById(R.id.special_topic_subscribed_num);

		// Follow taps go out as onImageClick with the base class's current mTransform and mUIType;
		// the adapter passes them on to its callback.
		mSpecialTopicFocus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					mOnItemViewClickListener.onImageClick(v, mSpecialTopicIv, mTransform, mUIType);
				}
			}
		});
	}

}
