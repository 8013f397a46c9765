// Stand-in for AndroidEmoji's EmojiTextView (the app imports it as io.github.rockerhieu.emojicon.emojicon):
// a TextView that shows the emoji of its text through EmojiDisplay at the text size.
package io.github.rockerhieu.emojicon.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;

public class EmojiTextView extends TextView {

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = EmojiDisplay.getMatcher(text.toString());
		int size = (int) getTextSize();
		while (matcher.find()) {
			String hex = Integer.toHexString(Character.codePointAt(matcher.group(), 0));
			EmojiDisplay.emojiDisplay(getContext(), builder, hex, size, matcher.start(), matcher.end());
		}
		super.setText(builder, type);
	}
}
