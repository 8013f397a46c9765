/*
 * On each setData, binds a topic's name, description, follower count and cover into a row inflated
 * at construction. The cover is requested from ImageLoader2 through the shared inherited display
 * config, and the avatar's view tag records the last URL so an unchanged bigCover is not loaded
 * again. A null item or topic leaves the previous content in place.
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

/**
 * Group row with cover, name, description, follower count and follow label. A tap on the label
 * goes to onImageClick.
 */
public class TopicTransformItemGroupView extends TopicTransformItemView {

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private View mMainLayout;
	private ImageView avatarImageView;
	private TextView mMainLabel;
	private TextView mSubLabel;
	/**
	 * The topic from the latest bind that had one.
	 */
	private Topic mTopic;
	private TextView topicCount;
	private TextView topicFocus;
	
	public TopicTransformItemGroupView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopicTransformItemGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TopicTransformItemGroupView(Context context, AttributeSet attrs, int defStyle) {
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
	public void applyItemTransformTo(TopicTransform item) {
		Topic topic = item == null ? null : item.topic;
		if (topic != null) {
			mTopic = topic;
			mMainLabel.setText(topic.name);
			mSubLabel.setText(topic.desc);
			// The count string is a resource format; the count is joined with "" so it is passed
			// as a String. For count 12 the argument is "12".
			String count = getContext().getString(R.string.s_special_topic_follow_cnt);
			topicCount.setText(String.format(count, topic.count+""));
			// The cover is loaded again unless bigCover is non-null and equals the tag. A topic
			// with only a small cover therefore loads it on every bind.
			if (topic.bigCover == null || !topic.bigCover.equals(avatarImageView.getTag())) {
				mDisplayConfig.type = 1;
				// Uses bigCover when present, otherwise cover.
				mDisplayConfig.url = topic.bigCover != null ? topic.bigCover : topic.cover;
				mDisplayConfig.imageView = avatarImageView;
				mDisplayConfig.options = options;
				ImageLoader2.display(getContext(), mDisplayConfig);
				// The tag matches the URL just requested, so binding the same bigCover again skips
				// the load.
				avatarImageView.setTag(topic.bigCover != null ? topic.bigCover : topic.cover);
			}
		}
	}

	@Override
	public void setData(TopicTransform item) {
		super.setData(item);
		// The item is bound as given, while the label's tap listener reports the inherited
		// mTransform.
		applyItemTransformTo(item);
	}

	@Override
	public void setBeenRead(boolean beenRead) {
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// attachToRoot is true, so the inflated views live under this row and the root returned is
		// this view.
		View rootView = mInflater.inflate(R.layout.view_item_topic_transform_group, this, true);
		mMainLayout = rootView.findViewById(R.id.itemLayout);
		avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
		mMainLabel = (TextView) rootView.findViewById(R.id.itemFunction);
		mSubLabel = (TextView) rootView.findViewById(R.id.itemResult);
		topicCount = (TextView) rootView.findViewById(R.id.topic_count);
		topicFocus = (TextView) rootView.findViewById(R.id.topic_focus);
		topicFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					// No image view goes with a tap on the label, so null stands in for it.
					mOnItemViewClickListener.onImageClick(v, null, mTransform, mUIType);
				}
			}
		});
	}

}
