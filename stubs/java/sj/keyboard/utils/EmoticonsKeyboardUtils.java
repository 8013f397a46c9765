// Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served here): keyboard and size helpers.
package sj.keyboard.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class EmoticonsKeyboardUtils {

	/** Height in pixels of one line of the view's font. */
	public static int getFontHeight(TextView textView) {
		Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
		return (int) Math.ceil(fm.bottom - fm.top);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void openSoftKeyboard(EditText et) {
		if (et != null) {
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
	}

	public static void closeSoftKeyboard(Context context) {
		if (context instanceof Activity) {
			View focus = ((Activity) context).getCurrentFocus();
			if (focus != null) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
				focus.clearFocus();
			}
		}
	}
}
