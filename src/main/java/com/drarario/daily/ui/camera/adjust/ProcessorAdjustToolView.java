/*
 * A bottom toolbar that inflates its own layout and turns taps on its three items into calls on
 * one listener. The first and second items are kept in fields so setEnableHead can hide or show
 * them together. The restore item is only looked up once to attach its click handler. Each handler
 * reads the listener when the tap happens, so a listener set after construction still receives the
 * clicks. A null listener makes all taps do nothing.
 */
package com.drarario.daily.ui.camera.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarario.daily.R;

/**
 * Bottom bar of the crop screens: two leading items (the "head") and a restore item.
 */
public class ProcessorAdjustToolView extends LinearLayout {

	public interface OnTabBarItemClickListener {
		void onTabFirstClick();

		void onTabSecondClick();

		void onRestoreClick();
	}

	private View firstItem;
	private View secondItem;
	private OnTabBarItemClickListener listener;

	public ProcessorAdjustToolView(Context context) {
		super(context);
		initViews();
	}

	public ProcessorAdjustToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		// Attaching to this view with true makes the inflated items its children, so findViewById
		// below can find them; both constructors call this before anything else runs.
		LayoutInflater.from(getContext()).inflate(R.layout.view_processor_adjust_tool, this, true);
		firstItem = findViewById(R.id.adjust_item_first);
		secondItem = findViewById(R.id.adjust_item_second);
		firstItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTabFirstClick();
				}
			}
		});
		secondItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTabSecondClick();
				}
			}
		});
		findViewById(R.id.adjust_item_restore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRestoreClick();
				}
			}
		});
	}

	/** Shows or hides the two leading items. */
	public void setEnableHead(boolean enable) {
		// GONE rather than INVISIBLE, so the hidden items give up their space and the restore item
		// moves over.
		firstItem.setVisibility(enable ? VISIBLE : GONE);
		secondItem.setVisibility(enable ? VISIBLE : GONE);
	}

	/**
	 * Replaces any earlier listener; null turns all three items into no-ops.
	 */
	public void setOnTabBarItemClickListener(OnTabBarItemClickListener listener) {
		this.listener = listener;
	}
}
