/*
 * Hosts MaterialTextInfoFragment, built from the bundle that createFragment receives, and closes
 * itself once StickerImageManager reports a finished publish. The activity registers as a publish
 * listener in onCreate and unregisters in onDestroy, so the manager stops calling it after it is
 * destroyed.
 */
package com.drarario.daily.ui.material;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.logic.camera.StickerImageManager;

public class MaterialTextInfoInnerFragmentPartActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	private static final String TAG = MaterialTextInfoInnerFragmentPartActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StickerImageManager.getInstance().addPublishListener(this);
	}

	@Override
	protected Fragment createFragment(Bundle argu) {
		return MaterialTextInfoFragment.newInstance(argu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		StickerImageManager.getInstance().removePublishListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void finishActivity() {
		this.finish();
		AppNavigator.applyBackTransition(this, true);
	}

	@Override
	public void onPublishFinished(String resourceName) {
		// A finished publish closes this screen with the back transition.
		this.finishActivity();
	}
}
