/*
 * Shows a user's avatar, name, fan count, a joined value and a follow button, all filled in by
 * setData. Clicks on the message icon and on the fan count open other screens through
 * AppNavigator, while a follow click is only reported as a user id to the listener. The view looks
 * different for the signed-in user's own profile: the follow button is hidden and the message
 * entry is shown instead.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

/**
 * 用户头View
 * 
 */
public class UserHeaderView extends RelativeLayout {

	// 数据定义
	private User mUser;
	// 控件定义
	private Context mContext;

	private ImageView coverImageView;
	private TextView userNameTextView;
	private ImageView userMsgImageView;
	private TextView fansTextView;
	private TextView joinDoneTextView;
	private TextView followTextView;

	private OnUserOperatorListener mOnUserOperatorListener;
	// 图片加载配置信息
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	// 图片显示默认配置项
	private DisplayOptions options =

	new DisplayOptions.OptionsBuilder()
			.setFailResId(R.drawable.avatar_default_170)
			.setLoadingResId(R.drawable.avatar_default_170)
			.build()
	;

	public UserHeaderView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public UserHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public UserHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	/**
	 * A null user is ignored, which leaves the previous content in place.
	 */
	public void setData(User user) {
		if (user != null) {
			mUser = user;

			userNameTextView.setText(user.displayName);
			// Counts are formatted as strings, so a fansCnt of 5 fills the format as "5".
			String fansCount = String.format(getResources().getString(R.string.s_user_fans_count), user.fansCnt + "");
			fansTextView.setText(fansCount);
			String joinDone = String.format(getResources().getString(R.string.s_user_join_done), user.registered + "");
			joinDoneTextView.setText(joinDone);
			// The follow text and selected state both come from isFollowed. A click does not
			// change them, so the caller has to call setData again with the updated user.
			if (mUser.isFollowed()) {
				followTextView.setText(getResources().getString(R.string.s_user_followed));
			} else {
				followTextView.setText(getResources().getString(R.string.s_user_unfollow));
			}
			followTextView.setSelected(mUser.isFollowed());

			// The single DisplayConfig is overwritten on every call. The options show the default
			// avatar drawable while loading and on failure.
			mDisplayConfig.type = 1;
			mDisplayConfig.url = user.avatar;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);

			// On the user's own profile the follow button stays INVISIBLE, keeping its space, and
			// the message entry appears. For anyone else the message entry is GONE and takes no
			// space.
			boolean followISelf = UserManager.getInstance().isCurrentUser(user.id);
			followTextView.setVisibility(followISelf ? View.INVISIBLE : View.VISIBLE);
			userMsgImageView.setVisibility(followISelf ? View.VISIBLE : View.GONE);
		}
	}

	protected void initView() {
		// Every constructor sets mContext before calling initView, because inflation uses it.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_user_header, this, true);

		coverImageView = (ImageView) contentView.findViewById(R.id.avatar);
		userNameTextView = (TextView) contentView.findViewById(R.id.user_name);
		userMsgImageView = (ImageView) contentView.findViewById(R.id.user_message_entrance);
		userMsgImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppNavigator.showMessages();
			}
		});
		fansTextView = (TextView) contentView.findViewById(R.id.fans_count);
		fansTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until setData has stored a user.
				if (mUser != null) {
					AppNavigator.showFansUsers(mUser);
				}
			}
		});
		joinDoneTextView = (TextView) contentView.findViewById(R.id.join_done);
		followTextView = (TextView) contentView.findViewById(R.id.follow);

		followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the user id is reported; the listener decides whether to follow or
				// unfollow.
				if (mOnUserOperatorListener != null && mUser != null) {
					mOnUserOperatorListener.onFollowClick(mUser.id);
				}
			}
		});
	}

	public void setOnUserOperatorListener(OnUserOperatorListener listener) {
		mOnUserOperatorListener = listener;
	}

	public interface OnUserOperatorListener {
		void onFollowClick(long userId);
	}
}
