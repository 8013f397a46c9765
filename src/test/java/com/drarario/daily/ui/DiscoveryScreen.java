package com.drarario.daily.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarario.daily.AppRunner;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the topics/search/messages/coin store/games/activities tests: starts FSMain
 * on a tab (as the seeded user 1 or logged out), finds the page MainFragment shows on top, its
 * texts, and taps a text the way a finger would (the nearest clickable parent or list row).
 */
public class DiscoveryScreen {
	public final AppRunner app = new AppRunner();

	public DiscoveryScreen start(int tab, boolean loggedIn) throws Exception {
		User me = null;
		if (loggedIn) {
			me = new User();
			me.id = 1;
			me.token = "demo-session-1";
		}
		AppConfigManager.getInstance().saveUser(me);
		app.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.drarario.daily.FSMain")
				.putExtra("index_tab", tab), 3000);
		return this;
	}

	/** Lets the app run for 2 s of its time; every 200 ms the views compute their scroll as a drawn frame would (so a pager settles). */
	public DiscoveryScreen settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			app.settle(200);
			computeScroll(app.current.getWindow().getDecorView());
		}
		return this;
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				computeScroll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** The page on top of MainFragment's stack (null when only the tabs show). */
	public Fragment top() {
		List<Fragment> fragments = MainFragment.getInstance().getChildFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (fragments.get(i) != null && fragments.get(i).getId() == R.id.main_frame && fragments.get(i).getView() != null) {
				return fragments.get(i);
			}
		}
		return null;
	}

	private View root() {
		Fragment top = top();
		return top != null ? top.getView() : app.current.getWindow().getDecorView();
	}

	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(root(), texts);
		return texts;
	}

	/** Taps the first shown view with this text on the top page, scrolling its list down to it as a finger would. */
	public DiscoveryScreen tap(String text) throws Exception {
		View view = find(root(), text);
		AbsListView list = firstList(root());
		for (int i = 0; view == null && list != null && list.canScrollList(1) && i < 20; i++) {
			list.scrollListBy(list.getHeight() / 2);
			app.settle(200);
			view = find(root(), text);
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts());
		}
		tap(view);
		return settle();
	}

	/** Taps the view with text nearest to the one showing anchor (in its list row, its box). */
	public DiscoveryScreen tapNear(String anchor, String text) throws Exception {
		View v = find(root(), anchor);
		if (v == null) {
			throw new AssertionError("no \"" + anchor + "\" in " + texts());
		}
		while (find(v, text) == null && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		tap(find(v, text));
		return settle();
	}

	/** The texts of the dialog shown last. */
	public List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		return texts;
	}

	/** Taps the view with this text in the dialog shown last. */
	public DiscoveryScreen tapInDialog(String text) throws Exception {
		View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog " + dialogTexts());
		}
		tap(view);
		return settle();
	}

	public static void tap(View view) {
		View v = view;
		while (v != null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (v.hasOnClickListeners()) {
					v.performClick();
				} else {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				return;
			}
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		throw new AssertionError("nothing takes a tap on " + view);
	}

	private static AbsListView firstList(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView list = firstList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static View find(View view, String text) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A GET on the backend stand-in (through the proxy the test set), for what the server holds. */
	public static String api(String endpoint) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app.example/api/" + endpoint).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
