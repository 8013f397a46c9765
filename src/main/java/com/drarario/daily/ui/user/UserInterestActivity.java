/*
 * Hosts the user interest screen by placing a UserInterestFragment in main_container. When the
 * fragment reports a result, it records the interest step as submitted, starts the main activity
 * and finishes. The back key does nothing here, so leaving goes through that result.
 */
package com.drarario.daily.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.util.Logger;

public class UserInterestActivity extends BaseFragmentActivity {

  private static final String TAG = UserInterestActivity.class.getSimpleName();

  private MainThreadHandler mPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_interest);

    mPresenter = new MainThreadHandler();

    showInterestFragment();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    Logger.debug(TAG, "onDestroy");

    if (mPresenter != null) {
      mPresenter.clear(null);
      mPresenter = null;
    }
  }

  /**
   * The fragment gets a TransformUIParam with back and sliding back turned off. Any result,
   * whether success or not, clears the listener so it fires once, then finishes the screen.
   */
  public void showInterestFragment() {
    final UserInterestFragment fragment = new UserInterestFragment();
    fragment.setResultListener(new UserInterestFragment.ResultListener() {
      @Override
      public void onResult(boolean success) {
        fragment.setResultListener(null);
        finishWithResult();
      }
    });

    Bundle arguments = new Bundle();
    TransformUIParam transformParam = new TransformUIParam();
    transformParam.UIBack = false;
    transformParam.UISlidingBack = false;
    arguments.putSerializable("key_transform_param_ui_object", transformParam);
    fragment.setArguments(arguments);

    replaceFragment(fragment, false, false, null);
  }

  private void finishWithResult() {
    // activity is checked first; when it is null, nothing is recorded and the screen stays open.
    if (activity != null) {
      AppConfigManager.getInstance().setUserInterestSubmitted(true);
      AppNavigator.startMainActivity(activity, -1);
      finish();
    }
  }

  /**
   * No back stack entry is added here. commitAllowingStateLoss lets the swap happen even after
   * state has been saved, and any exception is logged rather than thrown.
   */
  private void replaceFragment(Fragment fragment, boolean addBackStack, boolean animate, String tag) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.replace(R.id.main_container, fragment);

    if (addBackStack) {
      transaction.addToBackStack(tag);
    }

    try {
      transaction.commitAllowingStateLoss();
    } catch (Exception e) {
      Logger.error(TAG, e);
    }
  }

  /**
   * Not calling super leaves the back key with no effect.
   */
  @Override
  public void onBackPressed() {
  }

}
