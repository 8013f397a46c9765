// Stand-in for XhsEmoticonsKeyboard's AutoHeightLayout (sj.keyboard, not served here): a
// RelativeLayout that watches its own height to tell when the soft keyboard opens (it shrinks)
// or closes (it grows back), and caps its height at the parent height it was given.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoHeightLayout extends RelativeLayout {

	protected int mMaxParentHeight;
	protected boolean mIsSoftKeyboardPop;
	protected int mSoftKeyboardHeight;

	public AutoHeightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateMaxParentHeight(int maxParentHeight) {
		this.mMaxParentHeight = maxParentHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxParentHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Math.min(mMaxParentHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.getMode(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldh == 0 || h == oldh) {
			return;
		}
		if (h < oldh && !mIsSoftKeyboardPop) {
			mIsSoftKeyboardPop = true;
			mSoftKeyboardHeight = oldh - h;
			OnSoftPop(mSoftKeyboardHeight);
		} else if (h > oldh && mIsSoftKeyboardPop) {
			mIsSoftKeyboardPop = false;
			OnSoftClose();
		}
	}

	public void OnSoftPop(int height) {
	}

	public void OnSoftClose() {
	}
}
