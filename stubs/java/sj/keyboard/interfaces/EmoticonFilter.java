// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served here): a filter that
// EmoticonsEditText runs on every text change (e.g. to turn emoji into spans).
package sj.keyboard.interfaces;

import android.widget.EditText;

public abstract class EmoticonFilter {
	public abstract void filter(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
}
