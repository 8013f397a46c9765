// Stand-in for XhsEmoticonsKeyboard's FuncLayout (sj.keyboard, not served here): holds the
// keyboard's function panels by key (-1 emoticons, -2 more), shows at most one of them, and
// tells its listeners when a panel opens (with its height) or all close.
package sj.keyboard.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class FuncLayout extends LinearLayout {

	public static final int DEF_KEY = Integer.MIN_VALUE;

	public interface OnFuncKeyBoardListener {
		void OnFuncPop(int height);

		void OnFuncClose();
	}

	public interface OnFuncChangeListener {
		void onFuncChange(int key);
	}

	private final SparseArray<View> funcViews = new SparseArray<View>();
	private final List<OnFuncKeyBoardListener> listeners = new ArrayList<OnFuncKeyBoardListener>();
	private OnFuncChangeListener onFuncChangeListener;
	private int currentFuncKey = DEF_KEY;
	protected int mHeight;

	public FuncLayout(Context context) {
		this(context, null);
	}

	public FuncLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addFuncView(int key, View view) {
		if (view == null || funcViews.get(key) != null) {
			return;
		}
		funcViews.put(key, view);
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setVisibility(GONE);
	}

	public void updateHeight(int height) {
		this.mHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	/** Opens the panel of this key; a second toggle of the open panel closes it and brings the soft keyboard back. */
	public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText editText) {
		if (currentFuncKey == key && isShown()) {
			hideAllFuncView();
			EmoticonsKeyboardUtils.openSoftKeyboard(editText);
			return;
		}
		if (isSoftKeyboardPop) {
			EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
		}
		showFuncView(key);
	}

	public void showFuncView(int key) {
		if (funcViews.get(key) == null) {
			return;
		}
		for (int i = 0; i < funcViews.size(); i++) {
			funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
		}
		currentFuncKey = key;
		setVisibility(VISIBLE);
		if (onFuncChangeListener != null) {
			onFuncChangeListener.onFuncChange(key);
		}
		for (OnFuncKeyBoardListener l : listeners) {
			l.OnFuncPop(mHeight);
		}
	}

	public void hideAllFuncView() {
		for (int i = 0; i < funcViews.size(); i++) {
			funcViews.valueAt(i).setVisibility(GONE);
		}
		currentFuncKey = DEF_KEY;
		setVisibility(GONE);
		for (OnFuncKeyBoardListener l : listeners) {
			l.OnFuncClose();
		}
	}

	public int getCurrentFuncKey() {
		return currentFuncKey;
	}

	public boolean isOnlyShowSoftKeyboard() {
		return currentFuncKey == DEF_KEY;
	}

	public void setOnFuncChangeListener(OnFuncChangeListener listener) {
		this.onFuncChangeListener = listener;
	}

	public void addOnKeyBoardListener(OnFuncKeyBoardListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeOnKeyBoardListener(OnFuncKeyBoardListener l) {
		listeners.remove(l);
	}
}
