/*
 * Binds a User to a compact row with name, fans count and a round avatar. Tapping the avatar or
 * the row opens that user's home page through AppNavigator. The follow button reports the user's
 * current follow state and id to a PostFollowUserOperatorListener, which the host sets with
 * setOnUserOperatorListener. Click handlers read mUser at tap time, so the view can be rebound
 * with setData, and taps before the first bind do nothing.
 */
package com.drarario.daily.ui.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;

public class PostFollowUserItemView extends RelativeLayout {

	private TextView userNameTextView;
	private TextView fansTextView;
	private TextView joinTimeTextView;
	private TextView followTextView;
	private ImageView avatarImageView;

	private LinearLayout mOperateItemBarBox;

	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig();
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_170)
			.setFailResId(R.drawable.avatar_default_170).build();

	private User mUser;
	private Context mContext;
	private PostFollowUserOperatorListener mOnUserOperatorListener;

	public PostFollowUserItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public PostFollowUserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public PostFollowUserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setData(User user) {
		// A null user is ignored, and the previous binding stays in place.
		if (user != null) {
			mUser = user;
			userNameTextView.setText(user.displayName);
			// The fans count is turned into a string for the single placeholder of the format
			// resource; for example, 0 fans gives "0".
			String userInfo = String.format(getResources().getString(R.string.s_user_fans_count), user.fansCnt
					+ "");
			fansTextView.setText(userInfo);

			// The display config is overwritten on each bind, with the default avatar drawable
			// shown while loading and on failure.
			mDisplayConfig.shape = 1;
			mDisplayConfig.url = user.avatar;
			mDisplayConfig.imageView = avatarImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected void initView() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(R.layout.view_post_follow_user_item, this, true);

		avatarImageView = (ImageView) contentView.findViewById(R.id.avatar);
		// The avatar and the whole row open the same home page.
		avatarImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					AppNavigator.showUserHomeById(mUser.id, true, false);
				}

			}
		});
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					AppNavigator.showUserHomeById(mUser.id, true, false);
				}

			}
		});

		userNameTextView = (TextView) contentView.findViewById(R.id.user_name);
		fansTextView = (TextView) contentView.findViewById(R.id.fans_count);
		joinTimeTextView = (TextView) contentView.findViewById(R.id.join_time);
		followTextView = (TextView) contentView.findViewById(R.id.follow);

		// This view never sets the follow label's text or selection; it only reports the tap,
		// along with the state from before it.
		followTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnUserOperatorListener != null && mUser != null) {
					mOnUserOperatorListener.onFollowClick(mUser.isFollowing(), mUser.id);
				}
			}
		});
	}


	public void setOnUserOperatorListener(PostFollowUserOperatorListener listener) {
		this.mOnUserOperatorListener = listener;
	}

	public interface PostFollowUserOperatorListener {
		/**
		 * 关注按钮被点击
		 */
		public void onFollowClick(boolean isFollowed, long uid);
	}

}
