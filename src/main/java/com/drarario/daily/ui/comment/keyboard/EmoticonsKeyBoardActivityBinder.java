/*
 * Connects each view field of EmoticonsKeyBoardActivity to its layout id and clears those fields
 * again. For each field, bind finds the view by id with findRequiredView and then casts it with
 * castView to the field's declared type. unbind sets the same eight fields to null, so the
 * activity stops holding references to those views.
 */
package com.drarario.daily.ui.comment.keyboard;

import android.view.View;

import butterknife.ButterKnife;

import com.drarario.daily.R;

public class EmoticonsKeyBoardActivityBinder<T extends EmoticonsKeyBoardActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * The strings passed with each lookup are only descriptions used by the finder; the
	 * assignments are driven by the ids.
	 */
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.emoji_count, "field 'tvEmojisCount'");
		target.emojiCountView = finder.castView(view, R.id.emoji_count, "field 'tvEmojisCount'");
		view = finder.findRequiredView(source, R.id.tv_textview, "field 'tvTextView'");
		target.tvTextView = finder.castView(view, R.id.tv_textview, "field 'tvTextView'");
		view = finder.findRequiredView(source, R.id.tv_emoji, "field 'tvEmojiTextView'");
		target.tvEmojiTextView = finder.castView(view, R.id.tv_emoji, "field 'tvEmojiTextView'");
		view = finder.findRequiredView(source, R.id.tv_emojicon, "field 'tvEmojiconTextView'");
		target.tvEmojiconTextView = finder.castView(view, R.id.tv_emojicon, "field 'tvEmojiconTextView'");
		view = finder.findRequiredView(source, R.id.tv_apple_emoji, "field 'tvAppleEmojiTextView'");
		target.tvAppleEmojiTextView = finder.castView(view, R.id.tv_apple_emoji, "field 'tvAppleEmojiTextView'");
		view = finder.findRequiredView(source, R.id.update_apple_emoji, "field 'tvUpdateAppleEmoji'");
		target.tvUpdateAppleEmoji = finder.castView(view, R.id.update_apple_emoji, "field 'tvUpdateAppleEmoji'");
		view = finder.findRequiredView(source, R.id.ek_bar, "field 'ekBar'");
		target.ekBar = finder.castView(view, R.id.ek_bar, "field 'ekBar'");
		view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
	}

	/**
	 * Nulls exactly the eight fields that bind assigns.
	 */
	@Override public void unbind(T target) {
		target.emojiCountView = null;
		target.tvTextView = null;
		target.tvEmojiTextView = null;
		target.tvEmojiconTextView = null;
		target.tvAppleEmojiTextView = null;
		target.tvUpdateAppleEmoji = null;
		target.ekBar = null;
		target.toolbar = null;
	}
}
