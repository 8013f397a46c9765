package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that lays out all its rows at their full height, for use inside a scrolling parent.
 */
public class FixHeightListview extends ListView {

	public FixHeightListview(Context context) {
		super(context);
	}

	public FixHeightListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixHeightListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the mode takes the top two bits of a measure spec, so the largest size is MAX_VALUE >> 2
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
