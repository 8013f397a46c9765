/*
 * Compound bar that inflates its layout into itself, registers itself as click listener on the
 * four buttons and forwards each tap to one OnToolClickListener callback, chosen by comparing the
 * clicked view with the stored buttons. The flash icon and label are display only and get their
 * content from setFlashLightRes, while setButtonEnable lets the owner turn each button on or off.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.R;

/**
 * The camera screen's top bar: close, switch camera, flash (icon and mode label) and filter.
 */
public class CameraToolTitleBar extends LinearLayout implements View.OnClickListener {

	/**
	 * Callbacks for the four buttons; each receives the tapped button view.
	 */
	public interface OnToolClickListener {
		void onSwitchCameraClick(View v);

		void onFlashClick(View v);

		void onFilterClick(View v);

		void onCloseClick(View v);
	}

	private View mCloseButton;
	private View mSwitchButton;
	private View mFlashButton;
	private ImageView mFlashIcon;
	private TextView mFlashLabel;
	private View mFilterButton;
	private OnToolClickListener mListener;

	public CameraToolTitleBar(Context context) {
		super(context);
		initView();
	}

	public CameraToolTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both constructors call this, so the views exist before any setter runs; the flash icon and
	 * label get no listener of their own.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_camera_tool_title_bar, this, true);
		mCloseButton = findViewById(R.id.camera_tool_close);
		mSwitchButton = findViewById(R.id.camera_tool_switch);
		mFlashButton = findViewById(R.id.camera_tool_flash);
		mFlashIcon = (ImageView) findViewById(R.id.camera_tool_flash_icon);
		mFlashLabel = (TextView) findViewById(R.id.camera_tool_flash_label);
		mFilterButton = findViewById(R.id.camera_tool_filter);
		mCloseButton.setOnClickListener(this);
		mSwitchButton.setOnClickListener(this);
		mFlashButton.setOnClickListener(this);
		mFilterButton.setOnClickListener(this);
	}

	public void setOnToolClickListener(OnToolClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set are dropped, not queued.
		if (mListener == null) {
			return;
		}
		if (v == mCloseButton) {
			mListener.onCloseClick(v);
		} else if (v == mSwitchButton) {
			mListener.onSwitchCameraClick(v);
		} else if (v == mFlashButton) {
			mListener.onFlashClick(v);
		} else if (v == mFilterButton) {
			mListener.onFilterClick(v);
		}
	}

	public void requestFilterPerformClick() {
		// performClick runs onClick, so the listener gets onFilterClick just as for a real tap,
		// even when the filter button is disabled.
		mFilterButton.performClick();
	}

	public void setButtonEnable(boolean close, boolean switchCamera, boolean flash, boolean filter) {
		mCloseButton.setEnabled(close);
		mSwitchButton.setEnabled(switchCamera);
		mFlashButton.setEnabled(flash);
		mFilterButton.setEnabled(filter);
	}

	public void setFlashLightRes(Drawable icon, String label) {
		mFlashIcon.setImageDrawable(icon);
		mFlashLabel.setText(label);
	}
}
