/*
 * Shows the tags of an ExpandMoreData as tappable text chips in a FlowLayout, rebuilt from scratch
 * on each applyItemExpandDataTo call. Each chip's text colour and background follow the tag's
 * selectEnable flag. Tapping a chip reports its index as a sub-item click, then an item click, to
 * the listener held by ExpandMoreView. Taps on the blank area or the cancel control report an item
 * click only.
 */
package com.drarario.daily.ui.home.expandmore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.FlowLayout;

public class ExpandMoreSubTagsView extends ExpandMoreView {
	private static final String TAG = ExpandMoreSubTagsView.class.getSimpleName();

	private FlowLayout flowLayout;
	
	public ExpandMoreSubTagsView(Context context) {
		// Passes null attributes so both constructors reach initView exactly once.
		this(context, null);
	}
	
	public ExpandMoreSubTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void applyItemExpandDataTo(ExpandMoreData expandItemModel) {
		// Null data or null tags leave the previous chips in place.
		if (null != expandItemModel && null != expandItemModel.tags) {
			if (null != flowLayout) {
				// Old chips are removed first so repeated calls do not stack them.
				flowLayout.removeAllViews();
				final Tags tags = expandItemModel.tags;
				Context context = getContext();
				for (int i = 0; i < tags.size(); ++i) {
					Tag tag = tags.get(i);
					// Each chip is 25dp tall with wrap-content width, a 5dp margin on each side,
					// 15dp horizontal padding and 14sp single-line text.
					int tagHeight = ScreenUtils.dp2px(context, 25);
					ViewGroup.MarginLayoutParams listParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
					listParams.setMargins(ScreenUtils.dp2px(context, 5), 0, ScreenUtils.dp2px(context, 5), 0);
					
					// Copied into a final local so the click listener reports this chip's position
					// in tags.
					final int index = i;
					final TextView tagView = new TextView(context);
					tagView.setPadding(ScreenUtils.dp2px(context, 15), 0, ScreenUtils.dp2px(context, 15), 0);
					tagView.setGravity(Gravity.CENTER_VERTICAL);
					tagView.setLines(1);
					tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					if (tag.selectEnable) {
						tagView.setTextColor(Color.parseColor("#ffffff"));
						tagView.setBackgroundResource(R.drawable.drawable_textview_background_select_ok);
					} else {
						tagView.setTextColor(Color.parseColor("#909090"));
						tagView.setBackgroundResource(R.drawable.drawable_textview_background_select_no);
					}
					tagView.setText(tag.tagName);
					tagView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if (null != mOnItemViewClickListener) {
								// Restyles from selectEnable as it stands at tap time, before the
								// listener runs, so a flag change made by the listener shows only
								// after the data is applied again.
								if (tag.selectEnable) {
									tagView.setTextColor(Color.parseColor("#ffffff"));
									tagView.setBackgroundResource(R.drawable.drawable_textview_background_select_ok);
								} else {
									tagView.setTextColor(Color.parseColor("#909090"));
									tagView.setBackgroundResource(R.drawable.drawable_textview_background_select_no);
								}
								// The sub-item click carries the chip index, and the item click
								// follows it.
								mOnItemViewClickListener.onExpandSubItemClick(view, mExpandData, index);
								mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
							}
						}
					});
					flowLayout.addView(tagView, listParams);
				}
			}
		}
	}
	
	protected void initView() {
		// Centers the inflated content within this layout.
		setGravity(Gravity.CENTER);
		View root = LayoutInflater.from(getContext()).inflate(R.layout.view_expand_more_tags, this, true);
		flowLayout = (FlowLayout) root.findViewById(R.id.flow_layout);

		root.findViewById(R.id.root_blank).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mOnItemViewClickListener) {
					mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
				}
			}
		});
		root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != mOnItemViewClickListener) {
					mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
				}
			}
		});
		root.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true consumes each touch on the blank area, so every event of a
				// gesture reports an item click.
				if (null != mOnItemViewClickListener) {
					mOnItemViewClickListener.onExpandItemClick(view, mExpandData);
				}
				return true;
			}
		});
	}

	/**
	 * Drops all inflated children, including the flow layout, leaving the view empty.
	 */
	public void onRelease() {
		removeAllViews();
	}

}
