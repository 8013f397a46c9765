/*
 * Hosts MaterialInfoFragment, built from the intent extras, and closes once StickerImageManager
 * reports that a publish finished, whatever the error string. Closing calls finish() and then
 * applies AppNavigator's back transition. The publish listener is added in onCreate and removed in
 * onDestroy, so callbacks stop after destruction.
 */
package com.drarario.daily.ui.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.logic.camera.StickerImageManager;

public class MaterialInfoInnerFragmentPartActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	private static final String TAG = MaterialInfoInnerFragmentPartActivity.class.getSimpleName();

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
	protected void finishActivity() {
		finish();
		AppNavigator.applyBackTransition(this, true);
	}

	@Override
	public void onPublishFinished(String error) {
		finishActivity();
	}

}
