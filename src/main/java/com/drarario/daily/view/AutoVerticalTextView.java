package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A text that changes by sliding vertically: after next() the new text comes up from below,
 * after previous() it comes down from above. setCurrentText changes it without sliding.
 */
public class AutoVerticalTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private static final int DURATION = 300;

	public AutoVerticalTextView(Context context) {
		this(context, null);
	}

	public AutoVerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactory(this);
	}

	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		return textView;
	}

	/** The next text slides up from below. */
	public void next() {
		setAnimations(1);
	}

	/** The next text slides down from above. */
	public void previous() {
		setAnimations(-1);
	}

	private void setAnimations(int direction) {
		setInAnimation(slide(direction, 0));
		setOutAnimation(slide(0, -direction));
	}

	private Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}
}
