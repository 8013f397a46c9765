/*
 * Sets the view's height from its width times a stored ratio; setHWScale stores the ratio and
 * requests a new layout so the next measure pass uses it.
 */
package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose height follows its width by a height-to-width ratio; 0 measures normally.
 */
public class ScaleImageView extends ImageView {
	private float mHWScale = 0;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHWScale(float scale) {
		mHWScale = scale;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width from the spec whatever its mode and ignores the height spec. For
		// example, width 400 and ratio 0.75 give height 300, with the cast truncating any
		// fraction.
		if (mHWScale > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * mHWScale));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
