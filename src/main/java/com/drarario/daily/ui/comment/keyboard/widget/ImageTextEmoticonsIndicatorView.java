/*
 * Emoticon page indicator that adds nothing to EmoticonsIndicatorView; its attribute constructor
 * lets XML layouts inflate it.
 */
package com.drarario.daily.ui.comment.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import sj.keyboard.widget.EmoticonsIndicatorView;

/**
 * 表情指示器
 * 
 */
public class ImageTextEmoticonsIndicatorView extends EmoticonsIndicatorView {

	public ImageTextEmoticonsIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
