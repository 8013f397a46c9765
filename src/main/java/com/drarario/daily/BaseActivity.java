/*
 * Base for the app's screens. onCreate reads the ui-at-once flag from the launching intent,
 * registers the activity with ActivityTracker and starts push handling, and onDestroy undoes the
 * registration and drops the held references. Each lifecycle callback is logged, and onResume and
 * onPause also report to MobclickAgent. Back presses and finishActivity both finish the screen and
 * then pass the stored flag to ActivityRouter.
 */
package com.drarario.daily;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarario.daily.logic.push.PushManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.app.CubeFragmentActivity;

/**
 * 基础Activity，实现基本的ui操作，属性设置等功能
 */
public class BaseActivity extends CubeFragmentActivity {

    public Activity activity;

    public Context appContext;

    // 该activity是否存活
    public boolean isAlive;

    public TitleBar titleBar;

    /**
     * Copied from the intent extra "param_ui_at_once" in onCreate and passed to ActivityRouter
     * when the screen closes. It stays false when the intent has no extras.
     */
    protected boolean uiAtOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras, hence the check before reading
        // the flag.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uiAtOnce = bundle.getBoolean("param_ui_at_once", false);
        }
        appContext = getApplicationContext();
        activity = this;
        ActivityTracker.register(this);

        Logger.log(getClass().getSimpleName(), "onCreate");
        isAlive = true;
        PushManager.getInstance().init();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupStatusBar() {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Any exception here is caught and printed, such as the null pointer raised when the
        // layout has no title_bar view. Subclasses can rely on titleBar only when their layout
        // includes that view.
        try {
            titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setLeftClickListener(new BackClickListener(this));
            titleBar.setButtonEnable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the register call made in onCreate.
        ActivityTracker.unregister(this);
        Logger.log(getClass().getSimpleName(), "onDestroy");
        isAlive = false;
        // These are cleared after unregistering, so activity and appContext stay null for the rest
        // of this object's life.
        activity = null;
        appContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(getClass().getSimpleName(), "onResume");
        // Paired with the MobclickAgent.onPause call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(getClass().getSimpleName(), "onPause");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(getClass().getSimpleName(), "onStop");
    }

    protected void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onReady() {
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
     * 关闭当前Activity
     */
    public void finishActivity() {
        finish();
        // finish runs first, and then ActivityRouter receives this activity and the uiAtOnce flag
        // read in onCreate.
        ActivityRouter.route(this, uiAtOnce);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back goes through the same finish-and-route path
        // as finishActivity.
        finishActivity();
    }

    protected void showResultImage(String fileDir, String fileName, Bitmap bitmap) {
        // A null bitmap is logged and ignored, and nothing is posted.
        if (bitmap == null) {
            Debug.log("showImageResult -> bitmap is null.");
            return;
        }
        ImageView resultImage = (ImageView) findViewById(R.id.result);

        // The runnable is posted to the main looper and runs 600 ms later on the UI thread, even
        // when this method is called from another thread. It receives the activity, the result
        // ImageView, the bitmap and the file location.
        new Handler(Looper.getMainLooper()).postDelayed(new ImageResultRunnable(BaseActivity.this, resultImage, bitmap, fileDir,
                fileName), (long) (600));
    }

}
