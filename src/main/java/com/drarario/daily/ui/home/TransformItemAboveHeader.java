/*
 * Header shown above a feed item. It holds three alternative child headers (topic, user and time),
 * built once in initView and switched so that only one is visible at a time. setData stores the
 * item through the base class. applyItemTransformTo then picks a child from mItemAboveHeadType and
 * the post's kind and tag, shows it, hides the other two and hands it the same Transform. The
 * topic and user children open the topic page or the author's home page on click. They read the
 * post from their own data, so they act on whatever the last apply gave them.
 */
package com.drarario.daily.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;

public class TransformItemAboveHeader extends TransformItemAboveHeaderItemView {

	private static final String TAG = TransformItemAboveHeader.class.getSimpleName();

	/**
	 * The three children are assigned in initView during the base constructor. They have no
	 * initializers, so those assignments are not overwritten once this class's own field
	 * initialization runs.
	 */
	private TransformItemAboveHeaderTopicView mItemHeaderTopicView;

	private TransformItemAboveHeaderUserView mItemHeaderUserView;

	private TransformItemAboveHeaderTimeView mItemHeaderTimeView;
	
	protected OnFollowClickListener mOnFollowClickListener;

	public TransformItemAboveHeader(Context context) {
		super(context);
	}

	public TransformItemAboveHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public TransformItemAboveHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setData(Transform transform) {
		super.setData(transform);
		// super.setData stores the item first, so getData already returns it when the child header
		// is chosen.
		applyItemTransformTo(transform);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		// A null transform or a null post leaves the three children's visibility and data
		// unchanged.
		Post tBean = transform == null ? null : transform.post;
		if (tBean != null) {
			// A user post or repost always gets the user header, both in TYPE_WRAP_TIME and in the
			// default branch. isTopicExist matters only in the default branch.
			boolean needShowTopic = tBean.isUserPost() || tBean.isUserRepost();
			boolean isTopicExist = !StringUtils.isEmpty(tBean.tagName) && tBean.tagId > 0;
			TransformItemAboveHeaderItemView headerView = null;
			switch (mItemAboveHeadType) {
			case TYPE_WRAP_TIME:
				if (needShowTopic) {
					headerView = applyItemAboveUserHeader();
				} else {
					headerView = applyItemAboveTimeHeader();
				}
				break;
				
			case TYPE_TIME:
				headerView = applyItemAboveTimeHeader();
				break;
				
			case TYPE_TOPIC:
				headerView = applyItemAboveTopicHeader();
				break;
				
			case TYPE_USER:
				headerView = applyItemAboveUserHeader();
				break;

			// TYPE_WRAP and unknown values land here. For example, a non-user post with a
			// non-empty tagName and tagId 12 gets the topic header, while the same post with tagId
			// 0 gets the time header.
			default:
				// TYPE_WRAP及其他类型：用户头 > 话题头 > 时间头
				if (needShowTopic) {
					headerView = applyItemAboveUserHeader();
				} else {
					if (isTopicExist) {
						headerView = applyItemAboveTopicHeader();
					} else {
						headerView = applyItemAboveTimeHeader();
					}
				}
				break;
			}
			if (headerView != null) {
				// Only the visible child receives the Transform; the hidden ones keep whatever
				// they were last given.
				headerView.setData(transform);
				Logger.log(TAG,"ItemAboveHeadType: mItemAboveHeadType = " + mItemAboveHeadType);
				Logger.log(TAG,"ItemAboveHeadType: applyItemTo " + headerView.getClass().getSimpleName());
			}
		}
	}
	
	public boolean aboveHeaderTopicVisible() {
		boolean visible = false;
		// Checks only the child's own visibility flag, not whether this header or any of its
		// parents is shown.
		if (mItemHeaderTopicView != null && mItemHeaderTopicView.getVisibility() == VISIBLE) {
			visible = true;
		}
		return visible;
	}

	public boolean aboveHeaderUserVisible() {
		boolean visible = false;
		if (mItemHeaderUserView != null && mItemHeaderUserView.getVisibility() == VISIBLE) {
			visible = true;
		}
		return visible;
	}
	
	public boolean aboveHeaderTimeVisible() {
		boolean visible = false;
		if (mItemHeaderTimeView != null && mItemHeaderTimeView.getVisibility() == VISIBLE) {
			visible = true;
		}
		return visible;
	}
	
	public boolean attachUndleLine(){
		return false;
	}

	/**
	 * 设置内部TopicHeader是否带关注view
	 * @param withSubscribe
	 */
	public void setInnerTopicHeaderWithSubscribeView(boolean withSubscribe) {
		// Dereferences the topic child without a check; it is assigned in initView while this view
		// is being constructed.
		mItemHeaderTopicView.setWithSubscribeView(withSubscribe);
	}

	private TransformItemAboveHeaderItemView applyItemAboveTopicHeader() {
		mItemHeaderTopicView.setVisibility(VISIBLE);
		mItemHeaderUserView.setVisibility(GONE);
		mItemHeaderTimeView.setVisibility(GONE);
		return mItemHeaderTopicView;
	}

	private TransformItemAboveHeaderItemView applyItemAboveUserHeader() {
		mItemHeaderTopicView.setVisibility(GONE);
		mItemHeaderUserView.setVisibility(VISIBLE);
		mItemHeaderTimeView.setVisibility(GONE);
		return mItemHeaderUserView;
	}

	private TransformItemAboveHeaderItemView applyItemAboveTimeHeader() {
		mItemHeaderTopicView.setVisibility(GONE);
		mItemHeaderUserView.setVisibility(GONE);
		mItemHeaderTimeView.setVisibility(VISIBLE);
		return mItemHeaderTimeView;
	}

	@Override
	protected View initView() {
		View itemBottomView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_above_header, null,
				false);
		mItemHeaderTopicView = (TransformItemAboveHeaderTopicView) itemBottomView
				.findViewById(R.id.item_above_header_topic);
		// initView runs inside the base constructor, so mUIType, mReadFrom and mSubsFrom are still
		// null here. The children start with null values, and later setters called on this header
		// do not reach them.
		mItemHeaderTopicView.setUIType(mUIType);
		mItemHeaderTopicView.setReadFrom(mReadFrom);
		mItemHeaderTopicView.setSubscribeFrom(mSubsFrom);
		mItemHeaderTopicView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemHeaderTopicView != null) {

					// mUIType is read when the click happens, so the analytics source reflects the
					// latest setUIType on this header.
					UmengReporter.onEventWithParams("Action_Click", AnalyticsParams
							.pvParams(AnalyticsParams.sourceAndTitleKey(mUIType, "话题详情页点击")));

					// Reads the post from the topic child itself, which holds data only if
					// applyItemTransformTo has chosen it at some point.
					Transform transform = mItemHeaderTopicView.getData();
					Post tBean = (transform == null) ? null : transform.post;
					if (tBean != null) {
						AppNavigator.showTopicPage(tBean.tagId, null);
					}
				}
			}
		});

		mItemHeaderUserView = (TransformItemAboveHeaderUserView) itemBottomView
				.findViewById(R.id.item_above_header_user);
		mItemHeaderUserView.setUIType(mUIType);
		mItemHeaderUserView.setReadFrom(mReadFrom);
		mItemHeaderUserView.setSubscribeFrom(mSubsFrom);
		mItemHeaderUserView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemHeaderUserView != null) {
					Transform transform = mItemHeaderUserView.getData();
					Post tBean = transform == null ? null : transform.post;
					if (tBean != null) {
						AppNavigator.showUserHomeById(tBean.authorId, true,false);
					}
				}
			}
		});
		
		// The time child gets no click listener here, unlike the topic and user children.
		mItemHeaderTimeView = (TransformItemAboveHeaderTimeView) itemBottomView
				.findViewById(R.id.item_above_header_time);
		mItemHeaderTimeView.setUIType(mUIType);
		mItemHeaderTimeView.setReadFrom(mReadFrom);
		mItemHeaderTimeView.setSubscribeFrom(mSubsFrom);
		return itemBottomView;
	}
	
	/**
	 * 设置关注按钮的点击事件
	 * @param listener
	 */
	public void setOnFollowClickListener(OnFollowClickListener listener) {
		mOnFollowClickListener = listener;
	}
	
	/**
	 * 关注事件回调
	 */
	public interface OnFollowClickListener {
		void onFollowClick(View v, Post post); 
	}
	
	/**
	 * TYPE_WRAP has no case of its own in applyItemTransformTo and goes through the default
	 * branch.
	 */
	public static final int TYPE_WRAP = 0;
	public static final int TYPE_WRAP_TIME = 1;
	public static final int TYPE_TIME = 2;
	public static final int TYPE_TOPIC = 3;
	public static final int TYPE_USER = 4;
}
