// Stand-in for XhsEmoticonsKeyboard's EmoticonsIndicatorView (sj.keyboard, not served here): the
// page dots under the emoticon panel; here a plain horizontal LinearLayout.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class EmoticonsIndicatorView extends LinearLayout {

	public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}
}
