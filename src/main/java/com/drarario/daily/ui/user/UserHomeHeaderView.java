/*
 * Header view for the user page that shows one user's name, follow button, account level, master
 * badge, avatar, experience progress and a tab bar. Each constructor calls initView, which
 * inflates the layout and binds the child views; setData then fills them from a User. A click on
 * the follow button passes the current user to the listener given to setOnUserOperatorListener,
 * and tab clicks open follow, fans or followed-content pages through AppNavigator. The level tip,
 * experience text and progress bar are read from UserManager, the signed-in user, while the
 * account level line comes from the passed user.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.image.ImageBlur;

public class UserHomeHeaderView extends RelativeLayout implements View.OnClickListener {

	private View rootView;
	
	private User mUser;
	private ImageView mUserAvatarBlur;
	private ImageView mUserAvatar;
	private TextView mUserName;
	private TextView mUserLoginType;
	private TextView mUserFollow;
	private TextView userAccountLevel;
	private TextView mUserLevel;
	private TextView mUserExp;
	private TextView mUserMaster;
	private ProgressBar mProgressBar;
	private UserHomeTabBarView mUserHomeTabBar;
	private String mUrlTag = null;
	/**
	 * Reused for every avatar load rather than rebuilt.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	/**
	 * The default avatar is shown both while loading and on failure.
	 */
	private DisplayOptions options = (new DisplayOptions.OptionsBuilder()).setFailResId(R.drawable.avatar_default_170).setLoadingResId(
			R.drawable.avatar_default_170).build();

	public UserHomeHeaderView(Context context) {
		super(context);
		initView();
	}

	public UserHomeHeaderView(Context context, AttributeSet set) {
		super(context, set);
		initView();
	}

	public UserHomeHeaderView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initView();
	}

	/**
	 * The user must not be null, since its fields are read directly.
	 */
	public void setData(User user) {
		String username = null;
		username = getResources().getString(R.string.s_login_tip);
		
		mUser = user;
		String avatarUrl = user.avatar;
		username = user.displayName;
		
		mUserName.setText(username);

		// Text, colour and the selected flag of the follow button all track isFollowing.
		if(user.isFollowing()) {
			mUserFollow.setText(getResources().getString(R.string.s_user_focus_on));
			mUserFollow.setTextColor(getResources().getColor(R.color.color_gray_no_3_all_textcolor));
		}else {
			mUserFollow.setText(getResources().getString(R.string.s_user_focus_no));
			mUserFollow.setTextColor(getResources().getColor(R.color.color_white_no_1_all_textcolor));
		}
		mUserFollow.setSelected(user.isFollowing());	
		
		String userLevel = "" + user.getLevel();	
		
		boolean myselft = UserManager.getInstance().isCurrentUser(user.id);
		// The follow button is hidden on the signed-in user's own header.
		mUserFollow.setVisibility(myselft ? View.GONE : View.VISIBLE);
		
		String levelStr = String.format(getResources().getString(R.string.s_user_level), userLevel);
		userAccountLevel.setText(levelStr);
		
		boolean isMaster = false;
		if (mUser != null && mUser.isMaster()) {
			isMaster = true;
		}
		mUserMaster.setVisibility(isMaster ? View.VISIBLE : View.GONE);
		
	    // The avatar is loaded only when its URL differs from the tag set after the previous load,
	    // so redrawing after a follow toggle skips the reload.
	    if (!avatarUrl.equals(mUserAvatar.getTag())) {
	    	mDisplayConfig.type = 1;
	    	mDisplayConfig.url = avatarUrl;
	        mDisplayConfig.imageView = mUserAvatar;
	        mDisplayConfig.options = options;
	        ImageLoader2.display(getContext(), mDisplayConfig);
	        mUserAvatar.setTag(avatarUrl);
	    }
		
		UserManager manager = UserManager.getInstance();
		
		String levelTipFormat = getResources().getString(R.string.s_user_main_level);
		String levelTip = String.format(levelTipFormat, manager.getUserLevel()+"");
		mUserLevel.setText(levelTip);
		
		mUserExp.setText(manager.getExperienceText());

		// For example, 30 current of 120 needed gives 0.25, shown as progress 25 of 100.
		float ratiobar = (float)manager.getCurrentExp() / (float)manager.getNextLevelExp();		
		mProgressBar.setMax(100);
		mProgressBar.setProgress((int)(ratiobar*100));
		
		mUserHomeTabBar.setData(mUser);
	}

	/**
	 * Blurs the given bitmap, or the default avatar when it is null, into the blurred background
	 * image.
	 */
	private void setImage(Bitmap bitmap) {
		Bitmap selected = null;
		if (bitmap != null) {
			selected = bitmap;
		} else {
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.avatar_default_170);
			selected = drawable.getBitmap();
		}
		Bitmap tmp = ImageBlur.blur(selected, 5, 2);
		mUserAvatarBlur.setImageBitmap(tmp);
	}

	/**
	 * Only the follow button is registered with this listener; without a listener the click does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if (null != mOnUserOperatorListener) {
			mOnUserOperatorListener.onUserOperate(mUser);
		}
	}

	// 内部动作
	protected void initView() {
		// Inflated with this view as the attached parent, so the children below are looked up from
		// it.
		View self = LayoutInflater.from(getContext()).inflate(R.layout.view_user_home_header, this, true);
		rootView = self.findViewById(R.id.root_header);
		
		mUserAvatarBlur = (ImageView) self.findViewById(R.id.user_avatar_blur);
		mUserAvatar = (ImageView) self.findViewById(R.id.user_avatar);
		mUserName = (TextView) self.findViewById(R.id.user_name);
		mUserLoginType = (TextView) self.findViewById(R.id.user_login_type);
		mUserFollow = (TextView) self.findViewById(R.id.user_follow);
		
		mUserLevel = (TextView) self.findViewById(R.id.user_lever);
		mUserExp = (TextView) self.findViewById(R.id.user_exp_range);
		
		mUserMaster = (TextView) self.findViewById(R.id.user_master);
		
		userAccountLevel = (TextView) self.findViewById(R.id.user_account_level);
		mProgressBar = (ProgressBar) self.findViewById(R.id.progress_bar);
		
		mUserHomeTabBar = (UserHomeTabBarView) self.findViewById(R.id.user_home_tab_bar);
		mUserHomeTabBar.setOnTabBarItemClickListener(new UserHomeTabBarView.TabBarItemClickListener() {			
			@Override
			public void onTabSelected(int tab) {
			}
			@Override
			public void onTabClicked(int tab) {
				// Tab clicks are ignored until setData has supplied a user.
				if(mUser == null) {
					return;
				}
				// The order tab opens followed content, the follow tab followed users and the fans
				// tab fans. Other tabs do nothing.
				switch (tab) {
				case UserHomeTabBarView.TAB_INDEX_FOLLOW:
					AppNavigator.showFollowUsers(mUser);
					break;
				case UserHomeTabBarView.TAB_INDEX_FANS:
					AppNavigator.showFansUsers(mUser);
					break;
				case UserHomeTabBarView.TAB_INDEX_ORDER:
					AppNavigator.showUserTabFollowed(mUser);
					break;
				}
			}
		});
		
		mUserFollow.setOnClickListener(this);
	}

	// 导出接口
	public interface OnUserOperatorListener {
		public void onUserOperate(User user);
	}

	private OnUserOperatorListener mOnUserOperatorListener;

	public void setOnUserOperatorListener(OnUserOperatorListener l) {
		mOnUserOperatorListener = l;
	}
}
