/*
 * Popup offering two choices for a topic's push reminder, shown to the left of an anchor and
 * centred on it vertically. setTopic must be called before the first choice is clicked, because
 * that choice reads the topic's id to call InteractionManager.setUserPushed. The popup closes once
 * the request replies, whether with success or with an error. The other choice, or a tap on the
 * content background, simply closes it.
 */
package com.drarario.daily.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.TopicTransform;
import com.drarario.daily.logic.account.InteractionManager;

public class PushRemindPopupWindow extends PopupWindow implements View.OnClickListener {

	private View contentView;
	private Activity activity;
	private TopicTransform topic;

	private TextView haveRemindView;
	private TextView notRemindView;

	private int popupHeight = 0;
	private int popupWidth = 0;

	@SuppressWarnings("deprecation")
	public PushRemindPopupWindow(Activity activity) {
		super();

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.push_popup_window_view, null);

		this.activity = activity;

		this.popupHeight = activity.getResources().getDimensionPixelOffset(
				R.dimen.popup_window_view_height);
		this.popupWidth = activity.getResources().getDimensionPixelOffset(
				R.dimen.popup_window_view_width);
		
		// Width and height come from dimension resources. The transparent background lets touches
		// outside the popup close it.
		setContentView(contentView);
		setWidth(popupWidth);
		setHeight(popupHeight);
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
		this.haveRemindView = (TextView) this.contentView.findViewById(R.id.have_to_push_remind);
		this.notRemindView = (TextView) this.contentView.findViewById(R.id.not_to_push_remind);
		
		this.haveRemindView.setOnClickListener(this);
		this.notRemindView.setOnClickListener(this);
	}
	
	public void setTopic(TopicTransform topic) {
		this.topic = topic;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.have_to_push_remind:
			// Passes false whatever the topic's current push state is, and reports the result to
			// no listener.
			InteractionManager.getInstance().setUserPushed(false, topic.topic.id,
					new ApiCallback<BooleanResult>() {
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
		case R.id.not_to_push_remind:
			dismiss();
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
		// The popup's right edge lands on the anchor's left edge. Example: popupHeight 120 and an
		// anchor at y 500 with height 40 give offset_y = 500 - 40 = 460. The popup then spans 460
		// to 580 and the anchor 500 to 540, so both are centred at 520. Calling this again while
		// the popup is showing closes it.
		int locNext[] = new int[2];
		at.getLocationOnScreen(locNext);
		int offset_x = locNext[0] - this.popupWidth;
		int offset_y = locNext[1] - (this.popupHeight - at.getHeight()) / 2;

		if (!isShowing()) {
			showAtLocation(at, Gravity.NO_GRAVITY, offset_x, offset_y);
		} else {
			dismiss();
		}
	}
	
}
