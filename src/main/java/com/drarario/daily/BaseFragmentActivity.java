/*
 * Base activity that registers itself with ActivityManager2 from onCreate until onDestroy and
 * sends back exits from the back key and the title bar's left button through finishActivity, which
 * finishes and then applies AppNavigator's back transition with the param_ui_at_once flag. Videos
 * are released when the user leaves the app and when the activity stops with the screen off,
 * analytics timing follows resume and pause, and isActive marks the span between onCreate and
 * onDestroy for delayed work such as showImageResult.
 */
package com.drarario.daily;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.skin.SkinBaseFragmentActivity;
import com.drarario.daily.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends SkinBaseFragmentActivity {

	/** 是否主动finish,否则被动调用 */
	protected boolean finishAtOnce = false;

	/**
	 * 是否使透明状态栏模式
	 */
	public boolean translucentStatus = DeviceUtils.isTranslucentStatusSupported();

	protected Context appContext;

	protected Activity activity;

	public TitleBar titleBar;

	/** 页面是否有效 */
	protected boolean isActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// finishAtOnce stays false when the intent has no extras or no such key, and is later
			// passed on to applyBackTransition.
			finishAtOnce = bundle.getBoolean("param_ui_at_once", false);
		}

		appContext = getApplicationContext();
		activity = this;
		ActivityManager2.add(this);
		Logger.debug(getClass().getSimpleName(), "onCreate");

		isActive = true;
	}

	@TargetApi(19)
	protected void setTranslucentStatus() {
		if (translucentStatus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** 内容布局ID */
	protected int getContentLayoutId() {
		return 0;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// A layout without title_bar makes the listener call throw; the exception is only printed
		// and titleBar stays null.
		try {
			titleBar = (TitleBar) findViewById(R.id.title_bar);
			titleBar.setLeftClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});
			titleBar.setButtonEnable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager2.remove(this);
		Logger.debug(getClass().getSimpleName(), "onDestroy");
		// Clearing isActive makes a still-pending showImageResult task skip its work.
		isActive = false;

		if (titleBar != null) {
			titleBar = null;
		}
		activity = null;
		appContext = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(getClass().getSimpleName(), "onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(getClass().getSimpleName(), "onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug(getClass().getSimpleName(), "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug(getClass().getSimpleName(), "onStop");

		try {
			// Videos are released here only when the screen is off, so a stop with the screen on
			// keeps playback state; a failure in the power lookup is only printed.
			boolean interactive = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
			Logger.debug(getClass().getSimpleName(), "onStop, isScreenOn = " + interactive);
			if (!interactive) {
				VideoParser.getInstance().releaseAtLifecycle(getClass().getSimpleName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void showToast(final String msg) {
		Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void onAfterBack() {
	}

	@Override
	protected String getCloseWarning() {
		return null;
	}

	@Override
	protected int getFragmentContainerId() {
		return 0;
	}

	/**
	 * 结束页面并执行返回过渡
	 */
	protected void finishActivity() {
		finish();

		AppNavigator.applyBackTransition(this, finishAtOnce);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Unlike onStop, this calls releaseAllVideos instead of the release keyed by this class's
		// name, and does so regardless of screen state.
		Logger.debug(getClass().getSimpleName(), "onUserLeaveHint: Home Key Down.");
		// 处理视频释放
		VideoParser.getInstance().releaseAllVideos();
	}

	public void hideSoftInput() {
		if (activity != null) {
			// Uses the decor view's window token, so it does not depend on which view holds focus;
			// after onDestroy clears activity nothing happens.
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 展示结果<br>
	 * 异步显示bitmap到屏幕最上层
	 * @param logTag
	 * @param result
	 * @param bitmap
	 */
	protected void showImageResult(final String logTag, final String result, final Bitmap bitmap) {
		// A null bitmap only produces a toast. Otherwise the result view is filled 600 ms later on
		// the main looper, and only while the activity is still active; tapping the image hides it
		// and removes its own click listener.
		if (bitmap == null) {
			ToastUtil.showText("showImageResult -> bitmap is null.");
		} else {
			final ImageView imageView = (ImageView) findViewById(R.id.result);
			MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());
			handler.postTaskDelayed(new Runnable() {
				@Override
				public void run() {
					if (isActive && imageView != null && bitmap != null) {
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								view.setVisibility(View.GONE);
								view.setOnClickListener(null);
							}
						});
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(bitmap);
						ToastUtil.showDebugText(logTag + ".showResult -> \n " + result + "\n" + bitmap.getHeight() + "*" + bitmap.getWidth());
					}
				}
			}, 600L);
		}
	}

	public boolean isNotNull(Object object) {
		return (object != null);
	}
}
