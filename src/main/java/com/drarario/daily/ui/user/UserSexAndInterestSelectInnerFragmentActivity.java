/*
 * Hosts UserSexAndInterestSelectFragment as its single screen, building it from the intent data it
 * receives and finishing itself when the fragment asks to close.
 */
package com.drarario.daily.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.ui.material.InnerFragmentActivity;

public class UserSexAndInterestSelectInnerFragmentActivity extends InnerFragmentActivity {

	@SuppressWarnings("unused")
	private static final String TAG = UserSexAndInterestSelectInnerFragmentActivity.class.getSimpleName();
		
	// Activity lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Fragment createFragment(Bundle data) {
		// The bundle is passed through unchanged, so the intent extras become the fragment's
		// arguments.
		return UserSexAndInterestSelectFragment.newInstance(data);
	}
	
	@Override
	protected void finishActivity() {
		finish();
	}
	
	// Activity lifecycle
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Activity lifecycle
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
