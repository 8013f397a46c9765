/*
 * Hosts a single WebViewFragment built from the activity's arguments, and terminates the whole
 * process 600 ms after finishing. The publish-finished callback and activity results are accepted
 * and ignored.
 */
package com.drarario.daily.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.ui.material.InnerFragmentActivity;

public class WebInnerFragmentActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	private static final String TAG = WebInnerFragmentActivity.class.getSimpleName();

	private WebViewFragment webViewFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Built only on the first call; later calls return the same fragment and ignore their args.
	 */
	@Override
	protected Fragment createFragment(Bundle args) {
		if (webViewFragment == null) {
			webViewFragment = WebViewFragment.newInstance(args);
		}
		return webViewFragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference means a createFragment call after destroy builds a new fragment.
		if (webViewFragment != null) {
			webViewFragment = null;
		}
	}

	/**
	 * After the base finish, System.exit(0) runs 600 ms later on the main looper and ends the
	 * process.
	 */
	@Override
	protected void finishActivity() {
		super.finishActivity();

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					System.exit(0);
				} catch (Exception e) {
					System.exit(0);
				}
			}
		}, 600);
	}

	@Override
	public void onPublishFinished(String fromClass) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

	}

}
