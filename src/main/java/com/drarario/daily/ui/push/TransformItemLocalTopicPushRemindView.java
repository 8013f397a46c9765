/*
 * Keeps three flags in the view and reapplies them on every change. Each setter stores its flag
 * and calls applyItemTransformTo, which ignores its argument and derives the label and visibility
 * from the flags alone. setData runs the base version first and then takes the same path.
 */
package com.drarario.daily.ui.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.ui.home.TransformItemView;

/**
 * 话题列表中的本地“更新提醒”条目（帖子类型 push_remind）：文字随提醒开关变化，未订阅话题时隐藏
 */
public class TransformItemLocalTopicPushRemindView extends TransformItemView {

	private TextView remindView;
	private boolean pushState = false;
	private boolean followState = false;
	private boolean followEnabled = false;

	public TransformItemLocalTopicPushRemindView(Context context) {
		super(context);
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_local_push_remind, null, false);
		remindView = (TextView) view.findViewById(R.id.push_remind_text);
		return view;
	}

	@Override
	public void setData(Transform transform) {
		super.setData(transform);
		// Flags set before the item arrived are applied here.
		applyItemTransformTo(transform);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		// The text shows the action that is available: cancel while reminders are on, open while
		// they are off.
		remindView.setText(pushState ? R.string.s_cancel_push_remind : R.string.s_open_push_remind);
		// 未订阅的话题不能开启更新提醒
		setVisibility(followEnabled && !followState ? View.GONE : View.VISIBLE);
	}

	public void setPushState(boolean pushState) {
		this.pushState = pushState;
		// mItemTransform is passed along only to satisfy the signature; it is not read here.
		applyItemTransformTo(mItemTransform);
	}

	public void setFollowState(boolean followState, boolean followEnabled) {
		this.followState = followState;
		this.followEnabled = followEnabled;
		// The row is hidden only when followEnabled is true and followState is false; with
		// followEnabled false it always shows.
		applyItemTransformTo(mItemTransform);
	}
}
