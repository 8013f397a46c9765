/*
 * Shows the current user's account screen: a header with the user's data, an item that opens the
 * album picker set up for changing the avatar, a nickname item, and a logout button behind a
 * confirmation dialog. When the view is created, the header is filled from UserManager's current
 * user. It is redrawn whenever UserManager reports changed user info, through a listener that is
 * added in onViewCreated and removed in onDestroyView. Logout ends the UserManager session and
 * clears the post cache before leaving the screen.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.view.SettingsItemView;

public class UserAccountFragment extends SlidingBackFragment {
	private static final String TAG = UserAccountFragment.class.getSimpleName();

	private UserMainHeaderView mHeaderView;
	private Button mLogoutButton;
	
	private User mUser;
	
	/**
	 * Only onUserInfoChanged does anything. Sign-in, login and logout events are ignored by this
	 * screen.
	 */
	private UserManager.UserListenerAdapter mUserListener = new UserManager.UserListenerAdapter() {
		@Override
		public void onUserInfoChanged(User user) {
			updateHeader(user);
		}
		@Override
		public void onUserSignedIn(User user) {	}
		@Override
		public void onUserLoggedIn(User user) {	}
		@Override
		public void onUserLoggedOut() {		}
	};
	
	/**
	 * Stores args as the fragment's arguments, which the Android framework keeps when it recreates
	 * the fragment.
	 */
	public static UserAccountFragment newInstance(Bundle args) {
		UserAccountFragment fragment = new UserAccountFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			
		}
	}
	

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		
		// With a null root, the layout_ attributes on the layout's root element have no parent to
		// apply to.
		View view = layoutInflater.inflate(R.layout.fragment_user_accounts, null);
		
		mHeaderView = (UserMainHeaderView)view.findViewById(R.id.user_account_header);
		
		SettingsItemView iconSetting = (SettingsItemView)view.findViewById(R.id.user_account_icon);
		iconSetting.enableAll(false);
		iconSetting.icon(R.drawable.ic_setting_account_modify_user_icon).itemText(getString(R.string.s_user_item_icon));
		iconSetting.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(View view) {
				// Builds a camera Configuration with the source set to the user avatar and the
				// return UI set to the main screen. It then opens the album list, passing this
				// fragment's TAG as the caller tag.
				final PublishDispatcher publisher = PublishDispatcher.getInstance();
				Configuration.Builder builder = publisher.newConfigurationBuilder();
				builder.setCameraFrom(Configuration.FROM_USER_AVATAR).setTargetUIBack(Configuration.UIFSMain);
				Configuration config = builder.build();
				AppNavigator.startAlbumListFrom(getActivity(), config, UserAccountFragment.TAG);
			}
		});

		SettingsItemView nameSetting = (SettingsItemView)view.findViewById(R.id.user_account_modify);
		nameSetting.enableAll(false);
		nameSetting.icon(R.drawable.ic_setting_account_modify_name_icon).itemText(getString(R.string.s_user_item_nick_name));
		nameSetting.setOnItemViewClickListener(new SettingsItemView.OnItemViewClickListener() {
			@Override
			public void onItemViewClick(View view) {
	    		// Passes mUser, which only refreshUser assigns. Info-changed events redraw the
	    		// header without touching this field.
	    		AppNavigator.showUserModifyName(mUser);
			}
		});
		
		mLogoutButton = (Button)view.findViewById(R.id.user_account_logout);
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is ignored unless the inherited viewCreated flag is set, so no dialog
				// opens while the view is absent.
				if (viewCreated) {
					DialogUtils.showSimpleAlertDialog(
						activity, 
						2,
			    		getString(R.string.s_dialog_exit),
			    		true,
						new DialogUtils.DialogButtonListener() {
				    		@Override
				    		public void onPositiveClick(Dialog dialog) {
				    			// Runs in order: log out in UserManager, clear cached posts, then
				    			// leave through onBackPressedHandle. The negative and neutral
				    			// buttons do nothing here.
				    			UserManager.getInstance().logout();
				    			PostCacheManager.getInstance().clear();
				    			onBackPressedHandle();
				    		}
				    		@Override
				    		public void onNegativeClick(Dialog dialog) {
				    		}
				    		@Override
				    		public void onNeutralClick(Dialog dialog) {
				    		}
				    	}
					);
				}			
			}
		});
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
		

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		titleBar.setTitle("账号");
		
		final UserManager um = UserManager.getInstance();
		// Adding the listener here and removing it in onDestroyView gives one registration per
		// view lifetime.
		um.addUserListener(mUserListener);
		
		refreshUser();
	}

	@Override
	protected void loadData2() {
        
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		final UserManager um = UserManager.getInstance();
		um.removeUserListener(mUserListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Re-reads the current user from UserManager into mUser and redraws the header with the flag
	 * true. Info-change events pass false instead. The method is public, so other code can call
	 * it.
	 */
	public void refreshUser() {
		UserManager um = UserManager.getInstance();
    	mUser = um.getUser();
		mHeaderView.setData(mUser, true);
	}
    
    /**
     * Event path: draws the user delivered by the listener with the flag false and leaves mUser as
     * it was.
     */
    private void updateHeader(User user) {
    	mHeaderView.setData(user, false);
    }
	
}
