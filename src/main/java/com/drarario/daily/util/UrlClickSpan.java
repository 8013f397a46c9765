package com.drarario.daily.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.drarario.daily.AppNavigator;

/**
 * A link in a comment: opens the url in the app's web page instead of a browser, and is drawn
 * without an underline.
 */
public class UrlClickSpan extends ClickableSpan {

	private final String url;

	public UrlClickSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		if (!StringUtils.isEmpty(url)) {
			AppNavigator.showOnlineWebPage(url, null);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
