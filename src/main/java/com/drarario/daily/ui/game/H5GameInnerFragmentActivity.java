/*
 * Hosts a FramesetFragment built from the Bundle handed to createFragment. onCreate and onDestroy
 * only call the base class.
 */
package com.drarario.daily.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drarario.daily.ui.material.InnerFragmentActivity;
import com.drarario.daily.ui.material.set.FramesetFragment;
import com.drarario.daily.ui.material.set.FramesetInnerFragmentActivity;

/**
 * 内部嵌套以fragment为主体的activity
 */
public class H5GameInnerFragmentActivity extends InnerFragmentActivity {

    private static final String TAG = FramesetInnerFragmentActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment(Bundle data) {
        return FramesetFragment.newInstance(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty override that does not call super, so results returned to this activity are dropped
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
