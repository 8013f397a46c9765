// Stand-in for XhsEmoticonsKeyboard's PageSetAdapter (sj.keyboard, not served here): the sets of
// emoticons the keyboard's emoticon panel shows. Each set is a list of items (emojicon Emojicon,
// EmoticonEntity or any object whose toString() is its text), the action type its taps report
// and the listener that gets them.
package sj.keyboard.adapter;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.EmoticonClickListener;

public class PageSetAdapter {

	public static class PageSet {
		public final List<?> emoticons;
		public final int actionType;
		public final EmoticonClickListener listener;

		PageSet(List<?> emoticons, int actionType, EmoticonClickListener listener) {
			this.emoticons = emoticons;
			this.actionType = actionType;
			this.listener = listener;
		}
	}

	private final List<PageSet> pageSets = new ArrayList<PageSet>();

	public void add(List<?> emoticons, int actionType, EmoticonClickListener listener) {
		pageSets.add(new PageSet(emoticons, actionType, listener));
	}

	public List<PageSet> getPageSetList() {
		return pageSets;
	}
}
