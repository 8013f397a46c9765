/*
 * Swaps the content area R.id.user_container between a UserInfoFragment opened for the current
 * user's private view and a LoginFragment. The choice follows UserManager.isLoggedIn, checked when
 * the view is created and again on every sign-in, login or logout event. A UserManager listener
 * delivers those events from onViewCreated until onDestroyView. Both children are created once in
 * onCreate and swapped with replace transactions.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.util.Logger;

/**
 * 如果已登录，显示用户信息
 * 如果没登录，显示app统一的登录界面
 *
 */
public class UserCenterFragment extends SlidingBackFragment {
	private static final String TAG = UserCenterFragment.class.getSimpleName();
	
	private UserInfoFragment mUserInfoFragment;;
	private LoginFragment mLoginFragment;
	
	/**
	 * Sign-in and login show content for the delivered user. Logout passes null, which
	 * showUserContent only reads when isLoggedIn is true.
	 */
	private UserManager.UserListenerAdapter mUserListener = new UserManager.UserListenerAdapter() {
		@Override
		public void onUserSignedIn(User user) {
			showUserContent(user);
		}
		@Override
		public void onUserLoggedOut() {
			showUserContent(null);
		}
		@Override
		public void onUserLoggedIn(User user) {
			showUserContent(user);
		}
		@Override
		public void onUserInfoChanged(User user) {
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		// Each child is created once per fragment instance and reused across every switch.
		mUserInfoFragment = new UserInfoFragment();
		mLoginFragment = new LoginFragment();
	}
	

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.fragment_user_center, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
		

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		UserManager.getInstance().addUserListener(mUserListener);
		showUserContent(UserManager.getInstance().getUser());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		UserManager.getInstance().removeUserListener(mUserListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (isNotNull(mUserListener)) {
			mUserListener = null;
		}
		if (isNotNull(mLoginFragment)) {
			mLoginFragment = null;
		}
		if (isNotNull(mUserInfoFragment)) {
			mUserInfoFragment = null;
		}
	}
	
	@Override
	protected void loadData2() {
        
	}
	
	/**
	 * The branch depends on UserManager's login state, not on the argument. In the logged-in
	 * branch user must be non-null because user.id is read.
	 */
	private void showUserContent(User user) {
		if (UserManager.getInstance().isLoggedIn()) {
        	Bundle args = new Bundle();
        	TransformUIParam param = new TransformUIParam();
        	param.UISlidingBack = false;
        	args.putSerializable("key_transform_param_ui_object", param);
        	args.putLong("param_user_id", user.id);
        	args.putBoolean("param_user_private", true);
        	// Arguments are set only while the fragment is not added. An added fragment keeps the
        	// arguments it was first given.
        	if (!mUserInfoFragment.isAdded()) {
        		mUserInfoFragment.setArguments(args);
        	}
        	switchFragment(mUserInfoFragment, false);
		} else {
			switchFragment(mLoginFragment, false);
		}
    }
	
	public void switchFragment(Fragment targetFragment, boolean removePrevious) {
		// Does nothing before the view exists, for a null target, or when the target is already
		// added, so repeated events for the same state cause no new transaction.
		if (!viewCreated || targetFragment == null || targetFragment.isAdded()) {
			return;
		}
		
		try {
			final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// removePrevious=true also applies setTransitionAnimations. commitAllowingStateLoss
			// lets the swap go through after state is saved, at the cost of possibly losing it on
			// restore. Any exception is logged, not thrown.
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (removePrevious) {
				setTransitionAnimations(ft);
			}
			ft.replace(R.id.user_container, targetFragment, targetFragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	/**
	 * Asks the shown UserInfoFragment to run onPrivateCheck, but only while logged in and while
	 * that fragment is attached. Otherwise it does nothing.
	 */
	public void refreshUserInfo() {
		if (UserManager.getInstance().isLoggedIn()) {
			if (mUserInfoFragment != null && mUserInfoFragment.isAdded()) {
				mUserInfoFragment.onPrivateCheck();
			}
		}
	}
	
}
