/*
 * Turns emoji typed into an EditText into EmojiSpan images sized to the field's font height. On
 * each change, filter clears EmojiSpans from the start of the change to the end of the text, then
 * looks for emoji in that same tail and puts a span on each match. Match offsets are relative to
 * the tail, so start is added to place each span in the full text.
 */
package com.drarario.daily.ui.comment.keyboard.emoji;

import android.text.Spannable;
import android.widget.EditText;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.emojicon.EmojiSpan;

import java.util.regex.Matcher;

import sj.keyboard.interfaces.EmoticonFilter;

/**
 * 表情转换
 */
public class EmojiTextWatcher extends EmoticonFilter {
	/**
	 * -1 means not measured yet; the font height is read on the first filter call and reused after
	 * that.
	 */
	private int emojiSize = -1;

	@Override
	public void filter(EditText editText, CharSequence charSequence, int start,
			int count, int after) {
		emojiSize = emojiSize == -1 ? sj.keyboard.utils.EmoticonsKeyboardUtils.getFontHeight((TextView) editText) : emojiSize;
		// 过滤之前的Span
		removeEmoticonSpans(editText.getText(), start, charSequence.toString()
				.length());
		String emoticonUni;
		Matcher matcher = io.github.rockerhieu.emojicon.emojicon.EmojiDisplay.getMatcher(charSequence.toString().substring(start,
				charSequence.toString().length()));
		if (null != matcher) {
			while (matcher.find()) {
				emoticonUni = Integer
						.toHexString(Character.codePointAt(matcher.group(), 0));
				io.github.rockerhieu.emojicon.emojicon.EmojiDisplay.emojiDisplay(editText.getContext(), editText.getText(), emoticonUni,
						emojiSize, start + matcher.start(), start
								+ matcher.end());
			}
		}
	}

	private void removeEmoticonSpans(Spannable text, int start, int end) {
		// An empty range, e.g. when start equals the text length, skips the span query.
		if (start != end) {
			EmojiSpan[] spans = text.getSpans(start, end, EmojiSpan.class);
			for (int i = 0; i < spans.length; i++) {
				text.removeSpan(spans[i]);
			}
		}
	}
}
