/*
 * Gives touch feedback by tinting the image on press and clearing the tint when the gesture ends,
 * then leaves all handling to the superclass.
 */
package com.drarario.daily.ui.ninegrid;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.image.CubeImageView;

/**
 * One cell of a NineGridImageView; it darkens while pressed.
 */
public class GridImageView extends CubeImageView {

	public GridImageView(Context context) {
		super(context);
	}

	public GridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A black filter at alpha 0x40, about a quarter opacity, darkens the picture while the
			// finger is down.
			setColorFilter(Color.argb(0x40, 0, 0, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled too, so a gesture taken over by a parent does not leave the tint
			// on.
			clearColorFilter();
			break;
		default:
			break;
		}
		// The superclass's result is returned, so click handling is unchanged.
		return super.onTouchEvent(event);
	}
}
