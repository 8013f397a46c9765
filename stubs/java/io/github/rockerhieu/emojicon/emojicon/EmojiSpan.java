// Stand-in for AndroidEmoji's EmojiSpan (the app imports it as io.github.rockerhieu.emojicon.emojicon):
// the image span that shows one emoji.
package io.github.rockerhieu.emojicon.emojicon;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiSpan extends ImageSpan {

	public EmojiSpan(Drawable drawable) {
		super(drawable, ALIGN_BOTTOM);
	}
}
