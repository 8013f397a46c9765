/*
 * A settings screen showing the current user's avatar, display name and login-type label, plus
 * rows for cache cleaning, feedback and app version, and a logout button. onCreateView inflates
 * the layout, labels each row, and gives each row a click listener that holds this fragment;
 * onViewCreated then sets the bar title. refreshUserInfo, an override from SlidingBackFragment,
 * copies the current values from the UserSession singleton into the views. Those views are found
 * in onCreateView, so the refresh can only run after the view exists.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.logic.auth.AuthTypeLabels;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.user.UserSession;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.view.SettingsItemView;

public class SettingsFragment extends SlidingBackFragment {

	private TextView userNameTextView;
	private TextView loginTypeTextView;
	private ImageView avatarImageView;
	private TextView logoutTextView;
	private DisplayOptions avatarOptions;

	/**
	 * Built once per fragment, so the same avatar placeholder serves loading and failed loads on
	 * every refresh.
	 */
	public SettingsFragment() {
		avatarOptions = new DisplayOptions.OptionsBuilder()
				.setLoadingResId(R.drawable.avatar_default_170)
				.setFailResId(R.drawable.avatar_default_170).build();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requests options-menu callbacks for this fragment before the base class finishes
		// creation.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		// Inflated with a null parent, so layout parameters declared on the XML root are not
		// applied.
		View view = inflater.inflate(R.layout.fragment_settings, null);

		avatarImageView = (ImageView) view.findViewById(R.id.user_avatar);
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		loginTypeTextView = (TextView) view.findViewById(R.id.user_login_type);

		SettingsItemView userCacheCleanIV = (SettingsItemView) view.findViewById(R.id.user_cache_clean);
		userCacheCleanIV.itemText(getString(R.string.s_user_cache_clean));
		userCacheCleanIV.setOnItemViewClickListener(new CacheCleanClickListener(this));
		
		SettingsItemView userFeedbackIV = (SettingsItemView) view.findViewById(R.id.user_feedback);
		userFeedbackIV.itemText(getString(R.string.s_user_feedback));
		userFeedbackIV.setOnItemViewClickListener(new FeedbackClickListener(this));
		
		SettingsItemView versionIV = (SettingsItemView) view.findViewById(R.id.user_app_version);
		versionIV.itemText(getString(R.string.s_user_app_version));
		// The version row is informational: no arrow, and the version name is shown as its result
		// text.
		versionIV.enableArrow(false);
		versionIV.resultText(AppInfo.getVersionName());
		versionIV.setOnItemViewClickListener(new AppVersionClickListener(this));
		
		logoutTextView = (TextView) view.findViewById(R.id.logout);
		logoutTextView.setOnClickListener(new LogoutClickListener(this));
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		unifiedBar.setTitle("设置");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void refreshUserInfo() {
		updateUserInfo();
	}
	
	/**
	 * Reads the session each time, so a login or logout is reflected on the next call rather than
	 * cached here.
	 */
	final void updateUserInfo() {
		UserSession session = UserSession.getInstance();
		ImageCacheManager.displayImage(session.getAvatarUrl(), avatarImageView, avatarOptions);
		userNameTextView.setText(session.getDisplayName());
		loginTypeTextView.setText(AuthTypeLabels.getLabel(session.getLoginType()));
		
		// INVISIBLE keeps the button's space, so the layout does not shift when the login state
		// changes.
		logoutTextView.setVisibility(session.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
	}
	
}
