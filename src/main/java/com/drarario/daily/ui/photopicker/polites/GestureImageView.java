/*
 * Zoom and pan scale and translate the view itself, not an image matrix. Touch events feed both a
 * scale detector and a gesture detector. Both send size changes through setScale, which clamps the
 * scale and recentres the view when it returns to 1x.
 */
package com.drarario.daily.ui.photopicker.polites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 4x), pans while zoomed and goes back to 1x on a
 * double tap. A single tap is a click.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale factors multiply: two pinches of 1.5 take the scale from 1 to 2.25.
				setScale(scale * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScale(1f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only while zoomed. The scroll distance is the finger motion
				// reversed, so subtracting it moves the view with the finger.
				if (scale > 1f) {
					setTranslationX(getTranslationX() - distanceX);
					setTranslationY(getTranslationY() - distanceY);
				}
				return true;
			}
		});
	}

	private void setScale(float value) {
		// A pinch to 5x is stored as 4, and one down to 0.5x is stored as 1.
		scale = Math.max(1f, Math.min(MAX_SCALE, value));
		setScaleX(scale);
		setScaleY(scale);
		// Translation is reset at 1x, so a view panned while zoomed comes back into place.
		if (scale == 1f) {
			setTranslationX(0);
			setTranslationY(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always returning true keeps the later moves of a gesture coming to this view.
		return true;
	}
}
