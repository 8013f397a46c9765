package com.drarario.daily.ui.test;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;

/**
 * Test page for the scroll-hide layout: the title bar hides while the content scrolls down and
 * comes back when it scrolls up.
 */
public class ScrollHideLayoutActivity extends BaseFragmentActivity {

	private int lastScrollY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scroll_hide_layout);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int scrollY = scrollView.getScrollY();
				if (titleBar != null && scrollY != lastScrollY) {
					titleBar.setVisibility(scrollY > lastScrollY && scrollY > 0 ? View.GONE : View.VISIBLE);
				}
				lastScrollY = scrollY;
			}
		});
	}
}
