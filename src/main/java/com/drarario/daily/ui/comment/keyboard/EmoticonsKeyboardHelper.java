/*
 * Static helpers for the comment keyboard that share no state, so they can be called in any order.
 * initEditText attaches an EmojiTextWatcher filter to the field, createAdapter builds the emoji
 * page sets the keyboard shows, and deleteEmoticon backs the delete key.
 */
package com.drarario.daily.ui.comment.keyboard;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.drarario.daily.ui.comment.keyboard.emoji.EmojiTextWatcher;

import io.github.rockerhieu.emojicon.emoji.Nature;
import io.github.rockerhieu.emojicon.emoji.Objects;
import io.github.rockerhieu.emojicon.emoji.People;
import io.github.rockerhieu.emojicon.emoji.Places;
import io.github.rockerhieu.emojicon.emoji.Symbols;

import java.util.Arrays;

import sj.keyboard.adapter.PageSetAdapter;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * Sets up the comment keyboard: the emoji pages, the emoji filter of the edit field and the delete
 * key.
 */
public class EmoticonsKeyboardHelper {

	public static void initEditText(EmoticonsEditText editText) {
		editText.addEmoticonFilter(new EmojiTextWatcher());
	}

	public static PageSetAdapter createAdapter(Context context, EmoticonClickListener listener) {
		PageSetAdapter adapter = new PageSetAdapter();
		// Five page sets are added in a fixed order, People, Nature, Objects, Places, Symbols,
		// each with the same click listener; this order is the order the pages have in the
		// adapter.
		adapter.add(Arrays.asList(People.DATA), KeyboardItemType.EMOTICON_TYPE, listener);
		adapter.add(Arrays.asList(Nature.DATA), KeyboardItemType.EMOTICON_TYPE, listener);
		adapter.add(Arrays.asList(Objects.DATA), KeyboardItemType.EMOTICON_TYPE, listener);
		adapter.add(Arrays.asList(Places.DATA), KeyboardItemType.EMOTICON_TYPE, listener);
		adapter.add(Arrays.asList(Symbols.DATA), KeyboardItemType.EMOTICON_TYPE, listener);
		return adapter;
	}

	/**
	 * Deletes the character (a whole emoji included) before the cursor.
	 */
	public static void deleteEmoticon(EditText editText) {
		int end = editText.getSelectionStart();
		// getSelectionStart is -1 with no cursor and 0 at the start of the text; this check skips
		// both, so nothing is deleted.
		if (end > 0) {
			Editable text = editText.getText();
			// Stepping back one code point rather than one char removes both chars of a surrogate
			// pair. For example, with the cursor at 5 after an emoji held in chars 3 and 4,
			// offsetByCodePoints gives 3, and delete(3, 5) clears the whole emoji.
			text.delete(Character.offsetByCodePoints(text, end, -1), end);
		}
	}
}
