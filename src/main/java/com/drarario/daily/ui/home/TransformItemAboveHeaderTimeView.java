/*
 * Time variant of the above-item header. setData stores the Transform and, when it carries a post,
 * writes the post's formatted date and its videofrom text into two TextViews found in initView.
 */
package com.drarario.daily.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.StringUtils;

public class TransformItemAboveHeaderTimeView extends TransformItemAboveHeaderItemView {
	
	private View itemHeaderWithTime;
	
	private TextView mCreateTimeTitle;

	/**
	 * Holds the latest post given through either applyItemTransformTo or applyItemTo.
	 */
	private Post mPost;
	
	private TextView mVideoFromTextView;
	
	public TransformItemAboveHeaderTimeView(Context context) {
			super(context);
	}
	
	public TransformItemAboveHeaderTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public TransformItemAboveHeaderTimeView(Context context, AttributeSet attrs,
			int defStyle) {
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
		// Renders right away, so the view is filled as soon as data arrives.
		applyItemTransformTo(transform);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		Post tBean = transform == null ? null : transform.post;
		if(tBean != null){
			mPost = tBean;
			applyItemTo(tBean);
		}
	}
	
	public void applyItemTo(Post post) {
		if (post != null) {
			mPost = post;
			String titleCreateTime = post.tactics;
			String userName = post.authorName;
			boolean topicExist = !StringUtils.isEmpty(userName) && post.authorId > 0;
			// The displayed text comes only from post.date; the earlier value taken from tactics
			// is replaced here.
			titleCreateTime = DateUtils.formatTime(post.date);
			mCreateTimeTitle.setText(titleCreateTime);
			
			// mPost equals post at this point, so the video source comes from the same post as the
			// date.
			String videoFrom = mPost.videofrom;
			mVideoFromTextView.setText(videoFrom);
		}
	}
	
	private void doUserClick() {
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}

	@Override
	protected View initView() {
		// Runs from the base constructor. These fields have no initializers, so the references set
		// here survive the rest of construction.
		View itemBottomView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_transform_above_header_time, null, false);
		mCreateTimeTitle = (TextView) itemBottomView.findViewById(R.id.createTimeTitle);
		itemHeaderWithTime = itemBottomView.findViewById(R.id.item_header_with_time);
		
		mVideoFromTextView = (TextView) itemBottomView.findViewById(R.id.video_from);
		return itemBottomView;
	}
}
