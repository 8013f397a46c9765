/*
 * A list row that inflates its layout into itself when built, then on each setData fills the name,
 * description and follow label and sets the subscription checkbox from the item's topic. It also
 * passes the cover to ImageLoader2 through the inherited mDisplayConfig. A tap on the follow label
 * goes to the inherited listener's onImageClick, and a checkbox change goes to onItemToggle. The
 * mBinding flag keeps the bind's own setChecked from being reported as a user toggle. initView
 * runs in every constructor, so the views are in place before any bind uses them.
 */
package com.drarario.daily.ui.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.image.ImageLoader2;

import in.srain.cube.image.ImageLoader;

public class TopicTransformItemCheckView extends TopicTransformItemView {

	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private View mMainLayout;
	private ImageView avatarImageView;
	private TextView mMainLabel;
	private TextView mSubLabel;
	private CheckBox mTopicCheckBox;
	private Topic mTopic;
	/**
	 * True only around the setChecked call in applyItemTransformTo; the checkbox listener reads it
	 * to drop that call's change event.
	 */
	private boolean mBinding = false;
	public TextView topicFocus;
	
	public TopicTransformItemCheckView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TopicTransformItemCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public TopicTransformItemCheckView(Context context, AttributeSet attrs, int defStyle) {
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
		// A null item or null topic returns without touching any view, so a reused row keeps
		// showing its previous topic.
		Topic topic = item == null ? null : item.topic;
		if (topic != null) {
			mTopic = topic;
			mMainLabel.setText(topic.name);
			mSubLabel.setText(topic.desc);
			// The label text and its selected state both come from isFollowed, so they always
			// agree.
			if (topic.isFollowed()) {
				topicFocus.setText(mContext.getResources().getString(R.string.s_topic_focus_on));
			} else {
				topicFocus.setText(mContext.getResources().getString(R.string.s_topic_unfollow));
			}
			topicFocus.setSelected(topic.isFollowed());
			// setChecked calls the change listener set in initView when the state actually flips,
			// so mBinding marks the bind and the listener does not report it as a toggle.
			mBinding = true;
			mTopicCheckBox.setChecked(topic.isSubscribed());
			mBinding = false;
			// The display config is a shared inherited object, so each field the loader reads is
			// set again on every bind to keep an earlier row's values from leaking in.
			mDisplayConfig.type = 1;
			mDisplayConfig.url = topic.cover;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	@Override
	public void setData(TopicTransform item) {
		// The item is passed on as given, while both listeners in initView report the inherited
		// mTransform at tap time.
		super.setData(item);
		applyItemTransformTo(item);
	}

	@Override
	public void setBeenRead(boolean beenRead) {
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// With attachToRoot true the layout's views become children of this view, and the returned
		// root is this view, so the lookups below search its own subtree.
		View rootView = mInflater.inflate(R.layout.view_item_user_recommend_topic, this, true);
		mMainLayout = rootView.findViewById(R.id.itemLayout);
		avatarImageView = (ImageView) rootView.findViewById(R.id.avatar);
		mMainLabel = (TextView) rootView.findViewById(R.id.itemFunction);
		mSubLabel = (TextView) rootView.findViewById(R.id.itemResult);
		topicFocus = (TextView) rootView.findViewById(R.id.topic_focus);
		topicFocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					mOnItemViewClickListener.onImageClick(v, null, mTransform, mUIType);
				}
			}
		});
		mTopicCheckBox = (CheckBox) rootView.findViewById(R.id.topic_checked);
		mTopicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A change counts as a toggle only when it happens outside a bind and a listener
				// is set; otherwise it is ignored.
				if (!mBinding && mOnItemViewClickListener != null) {
					mOnItemViewClickListener.onItemToggle(buttonView, mTransform, isChecked);
				}
			}
		});
	}

}
