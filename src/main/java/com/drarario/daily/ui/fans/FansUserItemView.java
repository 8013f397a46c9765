/*
 * A list row that shows one user's name, level, follow label and avatar, and reports taps to an
 * OnUserOperatorListener. The row layout is inflated into this view once, at construction, and the
 * child views are cached in fields. setData then copies the User's values into those children and
 * starts the avatar load through ImageLoader2. Each click handler reads mUser and the listener
 * when the tap happens, so a tap does nothing until both setData and setOnUserOperatorListener
 * have been given non-null values.
 */
package com.drarario.daily.ui.fans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class FansUserItemView extends RelativeLayout {

	private Context mContext;
	private OnUserOperatorListener mOnUserOperatorListener;
	/**
	 * Reused by every setData call, which overwrites each field it uses before calling display, so
	 * a recycled row loads only the newest user's avatar.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	/**
	 * The same default avatar shows while the image loads and if it fails.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_170).setLoadingResId(R.drawable.avatar_default_170).build();

	private ImageView avatarImageView;
	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView joinTimeTextView;
	private TextView followTextView;
	private TextView userLevelTv;

	/**
	 * Set only by setData with a non-null user; the click handlers use it to report the id and the
	 * follow state.
	 */
	private User mUser;

	public FansUserItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FansUserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FansUserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	protected void initView() {
		// With attachToRoot true, inflate returns this view itself, so the listener set on v below
		// covers the whole row.
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_fans_user_item, this, true);
		avatarImageView = (ImageView) v.findViewById(R.id.avatar);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null && mOnUserOperatorListener != null) {
					if (mUser != null) {
						mOnUserOperatorListener.onUserClick(mUser.id);
					}
				}
			}
		});
		userNameTextView = (TextView) v.findViewById(R.id.user_name);
		userNameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null && mOnUserOperatorListener != null) {
					if (mUser != null) {
						mOnUserOperatorListener.onUserClick(mUser.id);
					}
				}
			}
		});
		fansTextView = (TextView) v.findViewById(R.id.fans_count);
		joinTimeTextView = (TextView) v.findViewById(R.id.join_time);
		followTextView = (TextView) v.findViewById(R.id.follow);
		userLevelTv = (TextView) v.findViewById(R.id.user_level);
		// Reads isFollowing() when the tap happens, so the receiver gets the state as last bound
		// and decides whether to follow or unfollow.
		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserOperatorListener != null && mUser != null) {
					mOnUserOperatorListener.onFollowClick(mUser.isFollowing(), mUser.id);
				}
			}
		});

		// The count text is filled by setData but the view is hidden here, and setData never shows
		// it.
		fansTextView.setVisibility(View.GONE);
	}

	/**
	 * A null user is ignored, so a recycled row keeps the previous user's data and mUser.
	 */
	public void setData(User user) {
		if (user != null) {
			mUser = user;
			userNameTextView.setText(user.displayName);
			// Both counts are turned into strings and fill the label's two placeholders in order,
			// e.g. fansCnt 12 and followCnt 3 give "12" then "3".
			String fansFollowString = String.format(getResources().getString(R.string.s_user_fans_follow_label), "" + user.fansCnt, "" + user.followCnt);
			fansTextView.setText(fansFollowString);

			String level = String.format(getResources().getString(R.string.s_user_level), "" + user.getLevel());
			userLevelTv.setText(level);

			// The text and the selected state both follow isFollowing(), so a selector background
			// can style the two states.
			if (user.isFollowing()) {
				followTextView.setText(getResources().getString(R.string.s_user_followed));
			} else {
				followTextView.setText(getResources().getString(R.string.s_user_unfollow));
			}
			followTextView.setSelected(user.isFollowing());

			boolean isSelf = user.id == UserManager.getInstance().getId();
			followTextView.setVisibility(isSelf ? View.GONE : View.VISIBLE);

			followTextView.setVisibility(View.GONE); // TODO 去除当前用户关注状态

			mDisplayConfig.type = 1;
			mDisplayConfig.url = user.avatar;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	/**
	 * Replaces any earlier listener; the handlers read the field when a tap happens, so only the
	 * latest one is called.
	 */
	public void setOnUserOperatorListener(OnUserOperatorListener listener) {
		mOnUserOperatorListener = listener;
	}

	public interface OnUserOperatorListener {
		public void onUserClick(long userId);

		public void onFollowClick(boolean isFollowed, long userId);
	}
}
