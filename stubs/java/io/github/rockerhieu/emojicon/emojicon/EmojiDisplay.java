// Stand-in for AndroidEmoji's EmojiDisplay (w446108264, jitpack only; the app imports it as
// io.github.rockerhieu.emojicon.emojicon): finds emoji in text and, where the app has a drawable
// named emoji_0x<hex code point>, shows it as an EmojiSpan of the given size.
package io.github.rockerhieu.emojicon.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDisplay {

	private static final Pattern EMOJI = Pattern.compile(
			"[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}\\x{3030}\\x{303D}\\x{3297}\\x{3299}]");

	public static Matcher getMatcher(String text) {
		return EMOJI.matcher(text);
	}

	public static void emojiDisplay(Context context, Spannable spannable, String emojiHex, int fontSize, int start, int end) {
		int resId = context.getResources().getIdentifier("emoji_0x" + emojiHex, "drawable", context.getPackageName());
		if (resId == 0) {
			return;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, fontSize, fontSize);
		spannable.setSpan(new EmojiSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
