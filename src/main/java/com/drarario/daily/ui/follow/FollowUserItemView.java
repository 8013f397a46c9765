/*
 * Binds a User to a list row showing name, level, fans and follow counts, a follow label and a
 * round avatar. Row taps and follow taps are reported to a FollowUserOperatorListener. initView
 * inflates the layout into this view and installs click handlers that read mUser at tap time, so
 * one view can be rebound to different users. Taps do nothing until both setData and
 * setOnUserOperatorListener have been called.
 */
package com.drarario.daily.ui.follow;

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

public class FollowUserItemView extends RelativeLayout {

	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView joinTimeTextView;
	private TextView followTextView;
	private ImageView avatarImageView;
	private TextView userLevelTv;

	private RelativeLayout followRl;

	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_170)
			.setFailResId(R.drawable.avatar_default_170).build();

	private User mUser;
	private Context mContext;
	private FollowUserOperatorListener mOnUserOperatorListener;

	public FollowUserItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FollowUserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FollowUserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setData(User user) {
		// A null user is ignored, leaving the previous user's data and click target in place.
		if (user != null) {
			mUser = user;
			userNameTextView.setText(user.displayName);
			// Both counts are turned into strings that fill the two placeholders of the format
			// resource; for example, 12 fans and 3 follows give the arguments "12" and "3".
			String fansCount = String.format(getResources().getString(R.string.s_user_fans_follow_label), user.fansCnt
					+ "", user.followCnt + "");
			fansTextView.setText(fansCount);

			String level = String.format(getResources().getString(R.string.s_user_level), user.getLevel() + "");
			userLevelTv.setText(level);

			// The label text and the selected state both follow user.isFollowing(), so the button
			// can be styled by its selection.
			if (user.isFollowing()) {
				followTextView.setText(getResources().getString(R.string.s_user_followed));
			} else {
				followTextView.setText(getResources().getString(R.string.s_user_unfollow));
			}
			followTextView.setSelected(user.isFollowing());

			boolean myself = user.id == UserManager.getInstance().getId() ? true : false;
			// The follow button is hidden again on every bind, whatever the follow state.
			followTextView.setVisibility(GONE);

			// The same display config is reused for every bind, and only shape, url, view and
			// options are set here.
			mDisplayConfig.shape = 1;
			mDisplayConfig.url = user.avatar;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected void initView() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(R.layout.view_follow_user_item, this, true);

		followRl = (RelativeLayout) contentView.findViewById(R.id.follow_rl);
		avatarImageView = (ImageView) contentView.findViewById(R.id.avatar);
		userNameTextView = (TextView) contentView.findViewById(R.id.user_name);
		// A tap anywhere on the row reports the bound user's id through onAvatarClick.
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null && mOnUserOperatorListener != null) {
					if (mUser != null) {
						mOnUserOperatorListener.onAvatarClick(mUser.id);
					}
				}
			}
		});
		fansTextView = (TextView) contentView.findViewById(R.id.fans_count);
		joinTimeTextView = (TextView) contentView.findViewById(R.id.join_time);
		followTextView = (TextView) contentView.findViewById(R.id.follow);
		userLevelTv = (TextView) contentView.findViewById(R.id.user_level);

		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserOperatorListener != null && mUser != null) {
					// Passes the state from before the tap; the listener decides whether that
					// means follow or unfollow.
					mOnUserOperatorListener.onFollowClick(mUser.isFollowing(), mUser.id);
				}
			}
		});

		// Both views start hidden; setData fills their text but never makes fans visible and hides
		// follow again.
		fansTextView.setVisibility(GONE);
		followTextView.setVisibility(GONE);
	}

	public void setOnUserOperatorListener(FollowUserOperatorListener listener) {
		this.mOnUserOperatorListener = listener;
	}

	public interface FollowUserOperatorListener {
		/**
		 * 关注按钮被点击
		 */
		public void onFollowClick(boolean isFollowed, long uid);

		public void onAvatarClick(long uid);
	}

}
