/*
 * Hosts the frameset fragment in an inner-fragment activity and closes the activity once the
 * sticker image manager reports that a publish has finished. The publish listener is added in
 * onCreate and removed in onDestroy, so the registration lasts exactly as long as the activity.
 */
package com.drarario.daily.ui.material.set;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.ui.material.InnerFragmentActivity;

public class FramesetInnerFragmentActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	private static final String TAG = FramesetInnerFragmentActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StickerImageManager.getInstance().addPublishListener(this);
	}

	@Override
	protected Fragment createFragment(Bundle bundle) {
		return FramesetFragment.newInstance(bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StickerImageManager.getInstance().removePublishListener(this);
	}

	/**
	 * The body is empty and does not call the superclass, so results from activities started here
	 * go nowhere.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPublishFinished(String serverUrl) { // 发布结束
		// Any finished publish ends this screen, whatever server URL is reported.
		finishActivity();
	}
}
