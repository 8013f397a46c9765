/*
 * Builds an FSpopupView in a plain activity, records what its listener receives and feeds links
 * straight to its WebView's client to see where each one is routed. The last test instead starts
 * the whole app as a signed-in user whose server data carries a popup. It then checks that the
 * dialog shows with the server's page loaded.
 */
package com.drarario.daily.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarario.daily.AppRunner;
import com.drarario.daily.FSApplication;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The server popup hands app links to the app and loads web links itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSpopupViewTest {

	private WebView webView;
	private WebViewClient client;
	/**
	 * Set by onOpenNativeApp; stays null when a link is loaded in the page.
	 */
	private String opened;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FSpopupView popup = new FSpopupView(activity);
		popup.setOnUserOperatorListener(new FSpopupView.OnUserOperatorListener() {
			@Override
			public void onClose() {
			}

			@Override
			public void onOpenNativeApp(String uri) {
				opened = uri;
			}
		});
		webView = (WebView) popup.findViewById(R.id.webview);
		// Robolectric's shadow exposes the client the popup installed, so links can be fed to it
		// without a page.
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void appLinkGoesToTheApp() {
		String link = "drarario://fanshuapp.com?openpostdetail#7";
		// true means the popup handled the link itself instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(link, opened);
	}

	@Test
	public void webLinkLoadsInThePopup() {
		String link = "http://www.app.example/page";
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		// Idling the main looper runs anything the client posted before the last loaded address is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	@Config(application = FSApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
	public void aPopupTheBackendSendsOpensOverTheApp() throws Exception {
		BackendServer.startAsProxy();
		try {
			User ada = new User(); // seeded user 3, whose data holds a popup
			ada.id = 3;
			ada.token = "demo-session-3";
			AppConfigManager.getInstance().saveUser(ada);
			new AppRunner().start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.drarario.daily.FSMain"), 3000);
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup != null && popup.isShowing());
			WebView page = (WebView) popup.findViewById(R.id.webview);
			assertEquals("http://www.app.example/api/webview/notice", shadowOf(page).getLastLoadedUrl());
		} finally {
			// Stopped in finally because this test starts the server itself, unlike the others.
			BackendServer.stop();
		}
	}
}
