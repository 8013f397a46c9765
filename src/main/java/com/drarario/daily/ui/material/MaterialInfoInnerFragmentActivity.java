/*
 * Hosts MaterialInfoFragment, built from the intent extras, and closes once StickerImageManager
 * reports that a publish finished, whatever the error string. The publish listener is added in
 * onCreate and removed in onDestroy, so the shared manager stops calling back after the activity
 * is gone.
 */
package com.drarario.daily.ui.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.logic.camera.StickerImageManager;

public class MaterialInfoInnerFragmentActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	private static final String TAG = MaterialInfoInnerFragmentActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StickerImageManager.getInstance().addPublishListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		StickerImageManager.getInstance().removePublishListener(this);
	}

	@Override
	protected Fragment createFragment(Bundle intentExtras) {
		return MaterialInfoFragment.newInstance(intentExtras);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPublishFinished(String error) {
		finishActivity();
	}
}
