/*
 * Shows one row of a user list: avatar, display name, fan count and a follow button whose text and
 * selected state follow User.isFollowing(). The row does not change follow state by itself. A tap
 * on the button passes the opposite of the current state and the user id to the
 * OnUserOperatorListener, and the owner updates the User and rebinds. Tapping the avatar opens
 * that user's profile.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.user.UserSession;

public class FansUserItemView extends RelativeLayout {

	private Context mContext;
	private ImageView avatarImageView;
	private TextView followTextView;
	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView joinTimeTextView;

	/**
	 * The user last passed to setData, used by both click handlers.
	 */
	User mUser;

	OnUserOperatorListener mOnUserOperatorListener;
	
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_170).setFailResId(R.drawable.avatar_default_170)
			.build();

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

	public void setData(User user) {
		// A null user leaves the whole row, and mUser, bound to the previous user.
		if (null != user) {
			mUser = user;
			userNameTextView.setText(user.displayName);
			// The count is turned into a string and placed into the fans-count resource format.
			String fansCnt = String.format(getResources().getString(R.string.s_user_fans_count), user.fansCnt + "");
			fansTextView.setText(fansCnt);
			if (user.isFollowing()) {
				followTextView.setText(getResources().getString(R.string.s_followed));
			} else {
				followTextView.setText(getResources().getString(R.string.s_unfollow));
			}
			followTextView.setSelected(user.isFollowing());
			boolean isMyself = user.id == UserSession.getInstance().getUserId();
			// The button is hidden on the signed-in user's own row, so no one can follow
			// themselves from this list.
			followTextView.setVisibility(isMyself ? GONE : VISIBLE);
			// set avatar
			ImageCacheManager.displayImage(user.avatar, avatarImageView, options);
		}
	}

	protected void initView() {
		// With attachToRoot true, the layout is added under this RelativeLayout, so the lookups
		// below search this view's own children.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_fans_user_item, this, true);
		avatarImageView = (ImageView) view.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mUser) {
					UserProfileActivity.showProfile(mContext, mUser.id, mUser.displayName, false, mUser.avatar);
				}
			}
		});
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		fansTextView = (TextView) view.findViewById(R.id.fans_count);
		joinTimeTextView = (TextView) view.findViewById(R.id.join_time);
		followTextView = (TextView) view.findViewById(R.id.follow);
		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mUser) {
					// Sends false when already following (unfollow) and true otherwise; nothing is
					// sent if no listener is set or nothing is bound.
					if (mUser.isFollowing()) {
						if (null != mOnUserOperatorListener) {
							mOnUserOperatorListener.onFollowOperate(false, mUser.id);
						}
					} else {
						if (null != mOnUserOperatorListener) {
							mOnUserOperatorListener.onFollowOperate(true, mUser.id);
						}
					}
				}
			}
		});
	}

	public void setOnUserOperatorListener(OnUserOperatorListener listener) {
		mOnUserOperatorListener = listener;
	}

	public interface OnUserOperatorListener {
		void onFollowOperate(boolean isFollow, long userId);
	}

}
