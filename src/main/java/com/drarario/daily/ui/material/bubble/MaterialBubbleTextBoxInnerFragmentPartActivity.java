/*
 * Activity whose content is a BubblesFragment built from the arguments given to createFragment. It
 * registers with the StickerImageManager singleton in onCreate and unregisters in onDestroy. While
 * it is registered, any finished publish closes it with the back transition.
 */
package com.drarario.daily.ui.material.bubble;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.logic.camera.StickerImageManager;
import com.drarario.daily.ui.material.InnerFragmentActivity;

/**
 * Hosts BubblesFragment (text bubbles) and closes itself once a sticker publish finishes.
 */
public class MaterialBubbleTextBoxInnerFragmentPartActivity extends InnerFragmentActivity implements StickerImageManager.PublishListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StickerImageManager.getInstance().addPublishListener(this);
	}

	@Override
	protected Fragment createFragment(Bundle argu) {
		BubblesFragment fragment = new BubblesFragment();
		fragment.setArguments(argu);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed on destroy to match the add in onCreate, so publishes that finish after
		// destruction do not reach this activity.
		StickerImageManager.getInstance().removePublishListener(this);
	}

	@Override
	protected void finishActivity() {
		this.finish();
		// Applied right after finish() so that closing uses the back animation.
		AppNavigator.applyBackTransition(this, true);
	}

	@Override
	public void onPublishFinished(String resourceName) {
		// The resource name is not used; any finished publish closes the page.
		this.finishActivity();
	}
}
