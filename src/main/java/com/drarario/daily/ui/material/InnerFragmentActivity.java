/*
 * Hosts one fragment built by a subclass, setting screen orientation and an optional tap-to-close
 * top strip from the intent extras. onCreate reads the extras, requests an orientation, inflates
 * the layout, wires the top view if a margin is wanted, then asks createFragment for the fragment
 * and places it in inner_container. Back presses and taps on the top strip both go through
 * exitPage, where the hosted fragment may keep the activity open with its confirm dialog.
 */
package com.drarario.daily.ui.material;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.util.Logger;

public abstract class InnerFragmentActivity extends BaseFragmentActivity {

	private static final String TAG = InnerFragmentActivity.class.getSimpleName();

	protected BaseFragment mFragment;
	/**
	 * -1 means no orientation is requested; only 0, 1 and 4 map to orientations, and any other
	 * value keeps the default.
	 */
	protected int mScreenMode = -1;
	protected boolean mWithMargin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, mScreenMode stays -1 and mWithMargin stays false, so the top view is
			// hidden.
			mScreenMode = bundle.getInt("param_ui_screen_mode", mScreenMode);
			mWithMargin = bundle.getBoolean("param_inner_with_margin", false);
		}
		// single screen mode
		switch (mScreenMode) {
		case 0: // landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1: // portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4: // sensor
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		default:
			break;
		}
		Log.d(TAG, "mode = " + mScreenMode);

		setContentView(R.layout.activity_inner_fragment);
		final View topView = findViewById(R.id.top_view);
		if (mWithMargin) {
			topView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the up event of a touch on the top view posts an exit after 100 ms. Returning
					// true consumes the touch so it does not reach views underneath.
					if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.postDelayed(new Runnable() {
						public void run() {
							exitPage();
						}
					}, 100);
					return true;
				}
			});
			// The dim background appears after the slide animation length plus 200 ms; with a 300
			// ms animation it shows at 500 ms.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					if (topView != null) {
						topView.setBackgroundColor(getResources().getColor(R.color.color_trans_black_30));
					}
				}
			}, getResources().getInteger(R.integer.slide_anim_duration_once) + 200);
		}
		topView.setVisibility(mWithMargin ? View.VISIBLE : View.GONE);
		if (bundle != null) {
			// Turns off UISlidingBack on the transform parameters carried in the extras, if
			// present.
			TransformUIParam obj = (TransformUIParam) bundle.getSerializable("key_transform_param_ui_object");
			if (obj != null) {
				obj.UISlidingBack = false;
			}
		}
		// The extras bundle may be null here; the returned fragment must be a BaseFragment or the
		// cast throws.
		mFragment = (BaseFragment) createFragment(bundle);
		replaceFragment(mFragment, false, false, null);
	}

	/**
	 * When the fragment is attached, showConfirmBackDialog returning true means it took over the
	 * exit and the activity stays open. Otherwise the top view is made transparent before
	 * finishActivity so the dim layer does not remain during the exit.
	 */
	private void exitPage() {
		if (mFragment != null && mFragment.getActivity() != null) {
			if (!mFragment.showConfirmBackDialog(mFragment.getActivity(), null)) {
				if (findViewById(R.id.top_view) != null) {
					findViewById(R.id.top_view).setBackgroundColor(getResources().getColor(R.color.color_transparent));
				}
				finishActivity();
			}
		} else {
			if (findViewById(R.id.top_view) != null) {
				findViewById(R.id.top_view).setBackgroundColor(getResources().getColor(R.color.color_transparent));
			}
			finishActivity();
		}
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFragment != null) {
			mFragment = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Replaces whatever sits in inner_container; the transaction joins the back stack under tag
	 * only when mode_sensor is true.
	 */
	private void replaceFragment(Fragment newFragment, boolean needAnimation, boolean mode_sensor, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.inner_container, newFragment);
		if (mode_sensor) {
			ft.addToBackStack(tag);
		}
		try {
			// Allowing state loss lets the commit go through after state is saved; any exception
			// is logged instead of thrown.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}

	/**
	 * Subclasses build the hosted fragment from the intent extras, which can be null.
	 */
	protected abstract Fragment createFragment(Bundle bundle);

}
