/*
 * Help screen: a web browser fragment whose constructor fills in the page address and the title it
 * shows.
 */
package com.drarario.daily.ui.settings;

import android.os.Bundle;

import com.drarario.daily.ui.web.WebViewBrowserFragment;

/**
 * 帮助: the app's help web page.
 */
public class SettingsHelpFragment extends WebViewBrowserFragment {
	private static final String HELP_URL = "http://www.app.example/api/webview?page=help";

	/**
	 * The arguments are set in the constructor, so the page and title are fixed before any attach.
	 */
	public SettingsHelpFragment() {
		Bundle args = new Bundle();
		args.putString(WebViewBrowserFragment.ONLINE_URL_KEY, HELP_URL);
		args.putString(WebViewBrowserFragment.ONLINE_TITLE_KEY, "帮助");
		setArguments(args);
	}
}
