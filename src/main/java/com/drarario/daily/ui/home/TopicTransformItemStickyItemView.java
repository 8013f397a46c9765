/*
 * A topic header row that shows a topic's cover, its HTML-rendered name and a count line, plus a
 * follow button or a group entry button depending on whether the topic is special. The
 * constructors call initView, which inflates the layout into this view and wires both button
 * clicks. setData hands the item to the superclass and then to applyItemTransformTo, which caches
 * the topic in mTopic; the click handlers and onAttachedToWindow read that cached topic.
 * setFollowVisible and setSubscribeFrom only store values, so setFollowVisible has to be called
 * before data is bound for it to change the button.
 */
package com.drarario.daily.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.topic.TopicTransformItemView;
import com.drarario.daily.util.Logger;

public class TopicTransformItemStickyItemView extends TopicTransformItemView {
	private ImageView avatarImageView;
	private TextView userNameTextView;
	private TextView mCreateTime;
	private View itemHeaderWithTopic;
	private TextView mFeedHeaderFollow;
	private TextView mFeedHeaderGroup;
	private Topic mTopic;
	private String mItemParentViewName = "";

	protected String mSubsFrom;

	private boolean isFollowVisible = false;

	public TopicTransformItemStickyItemView(Context context) {
		super(context);
		initView();
	}

	public TopicTransformItemStickyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@SuppressLint("NewApi")
	public TopicTransformItemStickyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Outside the inner list the cover is loaded again on every attach; if no topic has been
		// bound yet, mTopic is null and the resulting exception is caught and only logged.
		boolean isSticky = !isItemViewInnerListView();
		if (isSticky) {
			try {
				displayItemImage(mTopic.cover, avatarImageView, 0, 0, null);
				Logger.log(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.log(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setData(TopicTransform itemify) {
		super.setData(itemify);
		applyItemTransformTo(itemify);
	}

	@Override
	public void applyItemTransformTo(TopicTransform itemify) {
		// A null item or a null topic returns early, so the previous topic, text and button states
		// stay on screen.
		Topic topic = itemify == null ? null : itemify.topic;
		if (topic == null) {
			return;
		}
		mTopic = topic;

		String name = topic.name;
		// A non-empty htmlName wins over the plain name; either one is parsed as HTML before it is
		// shown.
		if (!TextUtils.isEmpty(topic.htmlName)) {
			name = topic.htmlName;
		}
		userNameTextView.setText(Html.fromHtml(name));
		// The follower text is always built, but special topics replace it with the item count;
		// for example, a special topic with count 8 shows the special-topic string filled with
		// "8".
		String firstForamat = String.format(getResources().getString(R.string.s_topic_follow_cnt), "" + mTopic.followCnt);
		String secondFormat = topic.isSpecialTopic() ? String.format(getContext().getString(R.string.s_special_topic_follow_cnt), "" + topic.count) : firstForamat;
		mCreateTime.setText(secondFormat);

		// Special topics hide the follow button but keep its space; other topics get GONE when
		// isFollowVisible is true and VISIBLE when it is false.
		mFeedHeaderFollow.setVisibility(topic.isSpecialTopic() ? View.INVISIBLE : View.VISIBLE);
		if (!topic.isSpecialTopic()) mFeedHeaderFollow.setVisibility(isFollowVisible ? View.GONE : View.VISIBLE);
		mFeedHeaderGroup.setVisibility(topic.isSpecialTopic() ? View.VISIBLE : View.GONE);
		// The selected state mirrors the cached followed flag, so the button's look follows the
		// topic's state.
		mFeedHeaderFollow.setSelected(mTopic.isFollowed());

		displayItemImage(topic.cover, avatarImageView, 0, 0, null);
	}

	@Override
	protected int placeholderImage() {
		return R.drawable.cover_default_140;
	}

	protected View initView() {
		// The layout is attached to this view, so the returned view is this view itself.
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_topic_sticky_head_line, this, true);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		itemHeaderWithTopic = (View) view.findViewById(R.id.item_header_with_topic);

		mFeedHeaderFollow = (TextView) view.findViewById(R.id.feed_header_follow_tv); // 右上关注按钮
		mFeedHeaderFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mTopic) {
					// The subscription source is recorded only when the topic is not yet followed;
					// in both cases the current followed flag and the topic id are passed on.
					if (!mTopic.isFollowed()) {
						UmengReporter.setSubscribeFrom(mSubsFrom);
					}
					InteractionManager.getInstance().setTopicFollowed(mTopic.isFollowed(), mTopic.id, null);
				}
			}
		});
		mFeedHeaderGroup = (TextView) view.findViewById(R.id.feed_header_group_tv); // 右上小组进入按钮
		mFeedHeaderGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mTopic) {
					AppNavigator.showSpecialTopic(mTopic.id);
				}
			}
		});

		return view;
	}

	@Override
	public void setFollowVisible(boolean isFollowVisible) {
		// Only applied at the next applyItemTransformTo; a row that is already bound keeps its
		// current button state.
		this.isFollowVisible = isFollowVisible;
	}

	@Override
	public void setSubscribeFrom(String subsFrom) {
		this.mSubsFrom = subsFrom;
	}
}
