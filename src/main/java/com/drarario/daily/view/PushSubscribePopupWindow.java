/*
 * Popup for one topic with two actions: switching push reminders and changing the follow state,
 * both through InteractionManager. bindTopic must run before the popup is shown or clicked. It
 * sets the push label from the topic's current state and the popup height from whether the follow
 * row is visible, and onClick later reads the same topic. A successful push switch sends the topic
 * id and the new push state to the listener, and every request closes the popup when it replies.
 */
package com.drarario.daily.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.account.InteractionManager;

public class PushSubscribePopupWindow extends PopupWindow implements View.OnClickListener {

	private View contentView;
	private Activity activity;
	private TopicTransform topic;

	private TextView pushRemindView;
	private TextView cancelFollowView;
	private LinearLayout cancelFollowSwitchLayout;

	private OnTopicChangedListener listener;

	private int popupHeight = 0;
	private int popupWidth = 0;

	@SuppressWarnings("deprecation")
	public PushSubscribePopupWindow(Activity activity) {
		super();

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.push_subscribe_popup_window_view, null);

		this.activity = activity;

		this.popupHeight = activity.getResources().getDimensionPixelOffset(R.dimen.popup_window_view_height);
		this.popupWidth = activity.getResources().getDimensionPixelOffset(R.dimen.popup_window_view_width);
		
		setContentView(contentView);
		setWidth(popupWidth);
		// This height is only a default; bindTopic replaces it with a fixed pixel height.
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		bindViews();
	}
	
	private void bindViews() {
		this.pushRemindView = (TextView) this.contentView.findViewById(R.id.push_remind_tv);
		this.cancelFollowView = (TextView) this.contentView.findViewById(R.id.cancel_follow_tv);
		this.cancelFollowSwitchLayout = (LinearLayout) this.contentView.findViewById(R.id.cancel_follow_switch_ll);
		
		this.pushRemindView.setOnClickListener(this);
		this.cancelFollowView.setOnClickListener(this);
	}
	
	/**
	 * Example: a popup_window_view_height of 200 pixels gives 200 with the follow row visible and
	 * 100 without it, using integer halving.
	 */
	public void bindTopic(TopicTransform topic, boolean showSwitchLayout) {
		this.topic = topic;
		if (this.topic.topic.isPushOn()) {
			this.pushRemindView.setText(activity.getResources().getString(R.string.s_cancel_push_remind));
		} else {
			this.pushRemindView.setText(activity.getResources().getString(R.string.s_open_push_remind));
		}
		
		this.cancelFollowSwitchLayout.setVisibility(showSwitchLayout ? View.VISIBLE : View.GONE);
		this.setHeight(showSwitchLayout ? this.popupHeight : (this.popupHeight/2));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_remind_tv:
			//true为取消提醒， false为开启提醒
			boolean pushed = this.topic.topic.isPushOn();
			// The current state is passed unchanged, and on success the listener receives !pushed,
			// the state after the switch. pushed is captured when the view is clicked, so a later
			// change to the topic doesn't alter what is reported.
			InteractionManager.getInstance().setUserPushed(pushed, this.topic.topic.id, new ApiCallback<BooleanResult>() {
				@Override
				public void onError(VolleyError error) {
					dismiss();
				}

				@Override
				public void onResponse(BooleanResult booleanResult) {
					dismiss();
					if (listener != null) {
						listener.onTopicChanged(topic.topic.id, !pushed);
					}
				}
			});
			break;
		case R.id.cancel_follow_tv:
			// setTopicFollowed takes the current state: a followed topic is unfollowed. No listener is
			// told about the result.
			boolean followed = this.topic.topic.isFollowed();
			InteractionManager.getInstance().setTopicFollowed(followed, this.topic.topic.id, new ApiCallback<BooleanResult>() {
				@Override
				public void onError(VolleyError error) {
					dismiss();
				}

				@Override
				public void onResponse(BooleanResult booleanResult) {
					dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param at
	 *            指定锚点
	 */
	public void toggleAt(View at) {
		// showAsDropDown places the popup below the anchor, shifted right by popupWidth from the
		// anchor's left edge. A second call while the popup is showing closes it.
		if (!isShowing()) {
			showAsDropDown(at, this.popupWidth, 0);
		} else {
			dismiss();
		}
	}
	
	public void setOnTopicChangedListener(OnTopicChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Called only after a successful push switch; push is the new state.
	 */
	public interface OnTopicChangedListener {
		public void onTopicChanged(long topicId, boolean push);
	}
	
}
