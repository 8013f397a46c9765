// Stand-in for XhsEmoticonsKeyboard's EmoticonsEditText (sj.keyboard, not served here): an
// EditText that runs its emoticon filters on each change and reports size changes.
package sj.keyboard.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import sj.keyboard.interfaces.EmoticonFilter;

public class EmoticonsEditText extends EditText {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private List<EmoticonFilter> filters;
	private OnSizeChangedListener onSizeChangedListener;

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addEmoticonFilter(EmoticonFilter filter) {
		if (filters == null) {
			filters = new ArrayList<EmoticonFilter>();
		}
		filters.add(filter);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (filters != null) {
			for (EmoticonFilter filter : filters) {
				filter.filter(this, text, start, lengthBefore, lengthAfter);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
