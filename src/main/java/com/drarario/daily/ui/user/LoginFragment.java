/*
 * Shows the login screen, which has three third-party sign-in icons and a title bar whose right
 * button opens settings. Each icon's click handler first drops taps while viewCreated is false. It
 * then checks that the matching app is installed, and finally asks the UserManager singleton to
 * authorize against the FSMain instance with the provider key "sina", "wechat" or "qq". The icons
 * are wired in onCreateView, and the title bar is set up afterwards in onViewCreated, once the
 * view exists.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.share.ShareHelper;

/**
 * 类描述：登录页面
 */
public class LoginFragment extends BaseFragment {

	private ImageView loginSinaIcon;
	private ImageView loginWeixinIcon;
	private ImageView loginQqIcon;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Declares that this fragment contributes to the options menu; the flag is set before the
		// base class's onCreate runs.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating with a null parent means the layout's root layout_ attributes are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.fragment_login, null);
		// The manager is read once, when the view is built, and is captured by all three
		// listeners.
		final UserManager um = UserManager.getInstance();
		this.loginSinaIcon = (ImageView) v.findViewById(R.id.login_type_sina);
		this.loginSinaIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!viewCreated) {
					return;
				}
				// Only the sina icon also proceeds in debug mode without the app installed; the
				// WeChat and QQ icons always require their app.
				if (AppConfig.debugMode || ShareHelper.getInstance().isWeiboInstalled()) {
					// If either the FSMain instance or the manager is null, the tap does nothing
					// and gives no feedback.
					if (FSMain.getInstance() != null && um != null) {
						um.authorizeThirdParty(FSMain.getInstance(), "sina");
					}
				}
			}
		});
		this.loginWeixinIcon = (ImageView) v.findViewById(R.id.login_type_weixin);
		this.loginWeixinIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!viewCreated) {
					return;
				}
				if (ShareHelper.getInstance().isWeixinInstalled()) {
					if (FSMain.getInstance() != null && um != null) {
						um.authorizeThirdParty(FSMain.getInstance(), "wechat");
					}
				}
			}
		});
		this.loginQqIcon = (ImageView) v.findViewById(R.id.login_type_qq);
		this.loginQqIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!viewCreated) {
					return;
				}
				if (ShareHelper.getInstance().isQQInstalled()) {
					if (FSMain.getInstance() != null && um != null) {
						um.authorizeThirdParty(FSMain.getInstance(), "qq");
					}
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.titleBar.setButtonEnable(false, true);
		this.titleBar.setTitle("登录");
		this.titleBar.setRightImageRes(R.drawable.ic_setting);
		// The right-hand title bar button opens the settings screen.
		this.titleBar.setRightClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppNavigator.showSettings();
			}
		});
	}

	/**
	 * Nothing is loaded here; the screen acts only on user taps.
	 */
	@Override
	protected void loadData2() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
