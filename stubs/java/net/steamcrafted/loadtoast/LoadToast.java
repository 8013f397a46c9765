// Stand-in for net.steamcrafted:load-toast's LoadToast (not served here): a small progress pill
// laid over the activity's content at the given height. show() shows it with its text, hide()
// removes it, error() shows the error colour for a moment and then hides it.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {

	private static final int ERROR_COLOR = 0xFFE53935;
	private static final long ERROR_SHOWN_MS = 1000L;

	private final TextView view;
	private final GradientDrawable background = new GradientDrawable();
	private int progressColor;
	private int backgroundColor = 0xFFFFFFFF;

	public LoadToast(Activity activity) {
		// Unlike the library, which draws an animated spinner and animates in and out, this stub
		// shows a plain text pill, and the progress colour is used only as its border.
		view = new TextView(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		view.setPadding(pad * 2, pad, pad * 2, pad);
		view.setGravity(Gravity.CENTER);
		background.setCornerRadius(24 * density);
		background.setColor(backgroundColor);
		view.setBackground(background);
		view.setVisibility(View.GONE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null) {
			content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		}
	}

	public LoadToast setProgressColor(int color) {
		this.progressColor = color;
		background.setStroke(2, color);
		return this;
	}

	public LoadToast setBackgroundColor(int color) {
		this.backgroundColor = color;
		background.setColor(color);
		return this;
	}

	public LoadToast setTextColor(int color) {
		view.setTextColor(color);
		return this;
	}

	public LoadToast setText(String text) {
		view.setText(text);
		return this;
	}

	public LoadToast setTranslationY(int y) {
		view.setTranslationY(y);
		return this;
	}

	public void show() {
		view.removeCallbacks(hideRunnable);
		background.setColor(backgroundColor);
		background.setStroke(2, progressColor);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the library, this stub draws no error mark. It turns the background to a fixed red
	 * and hides the pill one second later.
	 */
	public void error() {
		background.setColor(ERROR_COLOR);
		view.removeCallbacks(hideRunnable);
		view.postDelayed(hideRunnable, ERROR_SHOWN_MS);
	}

	public void hide() {
		view.removeCallbacks(hideRunnable);
		view.setVisibility(View.GONE);
	}

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			view.setVisibility(View.GONE);
		}
	};
}
