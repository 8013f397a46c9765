/*
 * Shows a topic header with the cover, name, follower count and a follow toggle. setData runs the
 * base class's setData first and then applyItemTransformTo, which copies the topic into the views
 * and keeps it in mTopic. mTopic is what the follow button's listener and onAttachedToWindow read.
 * applyVisibleAutoWrap hides the whole view when the stored transform is missing or not visible.
 * mSubsFrom, set through setSubscribeFrom, is reported as the subscription source before a follow.
 */
package com.drarario.daily.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.util.Logger;

public class TransformItemStickyItemView extends TransformItemView {

	private ImageView avatarImageView;
	private TextView userNameTextView;
	private TextView mCreateTime;
	private View itemHeaderWithTopic;
	private TextView mFeedHeaderFollow;
	/**
	 * Last bound topic; null before binding.
	 */
	private Topic mTopic;
	/**
	 * Subscription source reported to analytics when the user follows from this header.
	 */
	protected String mSubsFrom;

	@SuppressLint("NewApi")
	public TransformItemStickyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemStickyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemStickyItemView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isItemViewInnerListView()) {
			try {
				// No loader is passed for the cover here; if no topic is bound yet, the exception
				// is caught and logged.
				displayItemImage(mTopic.cover, avatarImageView, 0, 0, null);
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setData(Transform data) {
		super.setData(data);
		applyItemTransformTo(data);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		// A transform without a topic leaves the header unchanged.
		Topic topic = (transform == null) ? null : transform.topic;
		if (topic != null) {
			mTopic = topic;
			String userName = topic.name;
			userNameTextView.setText(userName);
			String count = "" + mTopic.followCnt;
			// The follower count becomes text and is the single argument to the s_topic_follow_cnt
			// format string.
			String followCnt = String.format(getResources().getString(R.string.s_topic_follow_cnt), count);
			mCreateTime.setText(followCnt);
			// The follow button's selected flag shows whether the topic is already followed.
			mFeedHeaderFollow.setSelected(mTopic.isFollowed());
			displayItemImage(topic.cover, avatarImageView, 0, 0, null);
		}
	}

	@Override
	public void applyVisibleAutoWrap() {
		super.applyVisibleAutoWrap();
		// This override only hides the view; it never makes it visible again itself.
		boolean visible = mItemTransform != null && mItemTransform.isVisible();
		if (!visible) {
			setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected int placeholderImage() {
		return R.drawable.cover_default_140;
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_topic_sticky_head, null, false);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		itemHeaderWithTopic = view.findViewById(R.id.item_header_with_topic);
		mFeedHeaderFollow = (TextView) view.findViewById(R.id.feed_header_follow_tv);
		mFeedHeaderFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTopic != null) {
					// The source is reported only when the tap goes from not followed to followed.
					if (!mTopic.isFollowed()) {
						UmengReporter.setSubscribeFrom(mSubsFrom);
					}
					// Passes the current followed state rather than the desired one, along with
					// the topic id and a null callback.
					InteractionManager.getInstance().setTopicFollowed(mTopic.isFollowed(), mTopic.id, null);
				}
			}
		});
		wrapItemViewBottomLineMatchParent();
		return view;
	}

	@Override
	public void setSubscribeFrom(String subsFrom) {
		mSubsFrom = subsFrom;
	}

}
