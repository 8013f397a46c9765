/*
 * Subscription row that inflates view_item_transform_topic_subcribe1 and shows a topic's name,
 * latest update title, formatted update time, cover and red reminder dot. setData stores the
 * transform in the base class, then hands the same value to applyItemTransformTo, which also keeps
 * the transform and its topic in local fields. The more-operations area is hidden on every bind
 * but still gets a listener that reports onMoreClick. The chained setters at the end let callers
 * restyle the main label and background after binding.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.DateUtils;

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemSubscribeView1 extends TopicTransformItemView {
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private TopicTransform topicTransform;
	private Topic mTopic;
	private View mMainLayout;
	private TextView mMainLabel;
	private ImageView avatarImageView;
	private TextView mSubDesc;
	private TextView itemTime;
	private LinearLayout moreOperationLl;
	private ImageView moreOperationIv;
	private ImageView newTopicRedRemindIv;
	private ImageView closeRemindIv;

	public TopicTransformItemSubscribeView1(Context context) {
		super(context);
		mContext = context;
		this.initView();
	}

	public TopicTransformItemSubscribeView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.initView();
	}

	public TopicTransformItemSubscribeView1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		this.initView();
	}

	@Override
	public void setBeenRead(boolean beenRead) {
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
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
		View view = mInflater.inflate(R.layout.view_item_transform_topic_subcribe1, this, true);
		mMainLayout = view.findViewById(R.id.itemLayout);
		avatarImageView = (ImageView)view.findViewById(R.id.avatar);
		mMainLabel = (TextView) view.findViewById(R.id.itemFunction);
		mSubDesc = (TextView) view.findViewById(R.id.item_desc);
		itemTime = (TextView)view.findViewById(R.id.item_time);
		moreOperationLl = (LinearLayout)view.findViewById(R.id.more_operation_ll);
		moreOperationIv = (ImageView)view.findViewById(R.id.more_operation_iv);
		closeRemindIv = (ImageView)view.findViewById(R.id.close_remind_iv);
		newTopicRedRemindIv = (ImageView)view.findViewById(R.id.new_topic_red_remind_iv);
	}

	@Override
	public void setData(TopicTransform transform) {
		super.setData(transform);

		// mTransform is the value super.setData has just stored.
		applyItemTransformTo(mTransform);
	}

	@Override
	public void applyItemTransformTo(final TopicTransform topicTransform) {
		this.topicTransform = topicTransform;
		Topic topic = this.topicTransform == null ? null : this.topicTransform.topic;
		// A null transform or topic returns before any view changes, so the row keeps the previous
		// item's text and image.
		if (topic == null) {
			return;
		}
		mTopic = topic;

		mMainLabel.setText(topic.name);

		/*** 订阅内容 */
		mSubDesc.setText(topic.updateTitle);

		/*** 订阅内容更新时间 */
		itemTime.setText(DateUtils.formatTime(topic.updateTime));

		// Here the tag is the URL actually loaded, bigCover or else cover. A null bigCover still
		// makes the first test true, so cover reloads on every bind.
		if (topic.bigCover == null || !topic.bigCover.equals(avatarImageView.getTag())) {
			mDisplayConfig.type = 1;
			mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
			avatarImageView.setTag(topic.bigCover != null ? topic.bigCover : topic.cover);
		}

		// the close remind icon stays hidden whatever the update state
		closeRemindIv.setVisibility(topic.hasUpdate() ? View.GONE : View.GONE);

		// INVISIBLE keeps the dot's space in the layout, while setRemindShow hides it with GONE.
		newTopicRedRemindIv.setVisibility(topic.hasRedRemind() ? View.VISIBLE : View.INVISIBLE);
		moreOperationLl.setVisibility(View.GONE);
		// The listener captures this bind's transform and reports moreOperationIv as the target,
		// not the tapped layout.
		moreOperationLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					mOnItemViewClickListener.onMoreClick(moreOperationIv, topicTransform, mUIType);
				}
			}
		});
	}

	public static class ItemDescriptor {
		public int type;
		public String subtitle;
		public String title;
		public int count;

		public ItemDescriptor(int type, String subtitle, String title, int count) {
			this.type = type;
			this.subtitle = subtitle;
			this.title = title;
			this.count = count;
		}
	}

	public static class TypeConstants {
		public static final int STYLE_NORMAL = 0;
		public static final int STYLE_COMPACT = 1;
		public static final int STYLE_WIDE = 2;
		public static final int STYLE_HIDDEN = 3;
	}

	public void setRemindShow(boolean show){
		newTopicRedRemindIv.setVisibility(show?View.VISIBLE:View.GONE);
	}

	/**
	 * A resId of 0 or less is ignored, so the current background stays.
	 */
	public TopicTransformItemSubscribeView1 setMainBackground(int resId) {
		if (resId > 0) {
			mMainLayout.setBackgroundResource(resId);
		}
		return this;
	}

	public TopicTransformItemSubscribeView1 setMainLabel(String label) {
		mMainLabel.setText(label);
		return this;
	}

	public TextView getMainLabelView() {
		return mMainLabel;
	}

	public TopicTransformItemSubscribeView1 setLabelColor(int color) {
		mMainLabel.setTextColor(color);
		return this;
	}

}
