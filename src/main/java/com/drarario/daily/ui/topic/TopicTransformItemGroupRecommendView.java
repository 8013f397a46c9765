/*
 * A recommended-topic group row that shows a topic's name, description and cover. setData passes
 * the inherited mTransform to applyItemTransformTo, which keeps it in topicTransform and fills the
 * views when it holds a topic. The cover is loaded through ImageLoader2 only when it differs from
 * the image last recorded in the avatar's view tag, which avoids reloading the same picture when a
 * recycled row is bound again. initView runs in every constructor and must finish before any bind.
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

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemGroupRecommendView extends TopicTransformItemView {

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private View mMainLayout;
	private ImageView avatarImageView;
	private TextView mMainLabel;
	private TextView mSubDesc;
	private TextView itemTime;
	/**
	 * The last transform bound here, including a null one.
	 */
	private TopicTransform topicTransform;
	private Topic mTopic;
	private LinearLayout moreOperationLl;
	private ImageView moreOperationIv;
	
	public TopicTransformItemGroupRecommendView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopicTransformItemGroupRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TopicTransformItemGroupRecommendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
	}


	@Override
	public void setBeenRead(boolean beenRead) {
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View rootView = mInflater.inflate(R.layout.view_item_transform_topic_group_recommend, this, true);
		mMainLayout = rootView.findViewById(R.id.itemLayout);
		avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
		mMainLabel = (TextView) rootView.findViewById(R.id.itemFunction);
		mSubDesc = (TextView) rootView.findViewById(R.id.item_desc);
		itemTime = (TextView) rootView.findViewById(R.id.item_time);
		moreOperationLl = (LinearLayout) rootView.findViewById(R.id.more_operation_ll);
		moreOperationIv = (ImageView) rootView.findViewById(R.id.more_operation_iv);
	}
	
	@Override
	public void setData(TopicTransform item) {
		super.setData(item);
		// The inherited mTransform is bound, not the argument.
		applyItemTransformTo(mTransform);
	}

	@Override
	public void applyItemTransformTo(TopicTransform item) {
		this.topicTransform = item;
		Topic topic = this.topicTransform == null ? null : this.topicTransform.topic;
		if (topic != null) {
			mTopic = topic;
			mMainLabel.setText(topic.name);
			mSubDesc.setText(topic.desc);
			// The load is skipped only when bigCover is non-null and equals the tag. If bigCover
			// is "a" and the tag is "a", nothing loads. If bigCover is null, the cover loads on
			// every bind, even when it has not changed.
			if (topic.bigCover == null || !topic.bigCover.equals(avatarImageView.getTag())) {
				mDisplayConfig.type = 1;
				// Falls back to the small cover when there is no bigCover.
				mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
				mDisplayConfig.imageView = avatarImageView;
				mDisplayConfig.options = options;
				ImageLoader2.display(getContext(), mDisplayConfig);
				// The tag is set to the same URL that was just requested, so the next bind with an
				// equal bigCover passes the check above and skips the load.
				avatarImageView.setTag(topic.bigCover != null ? topic.bigCover : topic.cover);
			}
		}
	}

}
