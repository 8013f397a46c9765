package com.drarario.daily.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarario.daily.AppRunner;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.ui.MainFragment;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the feed tests: FSMain started on a tab (as the seeded user 1 or logged out),
 * the feed list on screen, its rows and texts, a finger's drag, and the page opened on top.
 */
public class FeedScreen {
	public final AppRunner app = new AppRunner();

	public FeedScreen start(int tab, boolean loggedIn) throws Exception {
		PostCacheManager.getInstance().clear(); // a new process holds no lists in memory
		User me = null;
		if (loggedIn) {
			me = new User();
			me.id = 1;
			me.token = "demo-session-1";
		}
		AppConfigManager.getInstance().saveUser(me);
		app.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.drarario.daily.FSMain")
				.putExtra("index_tab", tab), 2000);
		return frames(1000);
	}

	/**
	 * Lets app time pass frame by frame. Robolectric draws no frames, so each frame's scroll step
	 * (computeScroll, which a pager's page change runs on) is taken here.
	 */
	public FeedScreen frames(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			app.settle(100);
			for (View v : all(app.current.getWindow().getDecorView(), ViewGroup.class)) {
				v.computeScroll();
			}
		}
		return this;
	}

	/** Scrolls the list on screen until a row shows this text, and returns that row. */
	public View row(String text) throws Exception {
		RecyclerView list = list();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				if (texts(list.getChildAt(c)).contains(text)) {
					return list.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row with \"" + text + "\" in " + texts(list));
	}

	/** A finger pushing the Discover header up and away, until the tag pager is all that shows. */
	public FeedScreen scrollHeaderAway() throws Exception {
		View appBar = app.current.findViewById(R.id.appbar);
		View coordinator = (View) appBar.getParent();
		long t = SystemClock.uptimeMillis();
		float x = appBar.getWidth() / 2f, y = Math.min(appBar.getHeight(), coordinator.getHeight()) - 10;
		int dy = -appBar.getHeight();
		coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
		return frames(1000);
	}

	/** The feed list on screen (of the tab or tag page shown). */
	public RecyclerView list() {
		for (View v : all(app.current.getWindow().getDecorView(), RecyclerView.class)) {
			if (v.getId() == R.id.swipe_target && v.getGlobalVisibleRect(new Rect())) {
				return (RecyclerView) v;
			}
		}
		throw new AssertionError("no feed list on screen");
	}

	/** The texts of every row of the list on screen, scrolling it from top to end. */
	public List<String> listTexts() throws Exception {
		RecyclerView list = list();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			if (holder != null) {
				texts.addAll(texts(holder.itemView));
			}
		}
		return texts;
	}

	/** The fragment MainFragment shows on top of the tabs, or null. */
	public Fragment top() {
		List<Fragment> fragments = MainFragment.getInstance().getChildFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			if (f != null && f.getView() != null && f.isVisible() && f.getId() == R.id.main_frame) {
				return f;
			}
		}
		return null;
	}

	public static <T> List<View> all(View v, Class<T> type) {
		List<View> out = new ArrayList<View>();
		collect(v, type, out);
		return out;
	}

	private static void collect(View v, Class<?> type, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/** The shown, non-empty texts under the view. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (View v : all(root, TextView.class)) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		return texts;
	}

	/** The first shown view under root with this text. */
	public static View find(View root, String text) {
		for (View v : all(root, TextView.class)) {
			if (text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		return null;
	}

	/** A finger dragging dy pixels down (or up, negative) over the middle of the view. */
	public FeedScreen drag(View view, int dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		return this;
	}

	/** A GET on the backend stand-in (through the proxy the test set), for what the server holds. */
	public static String api(String endpoint) throws Exception {
		try (InputStream in = new URL("http://www.app.example/api/" + endpoint).openConnection().getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
