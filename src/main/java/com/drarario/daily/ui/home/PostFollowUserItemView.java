/*
 * Row for one user, with an avatar, a display name, a fan count and a follow control. initView
 * inflates the layout and gives the avatar, the whole row and the follow text their own click
 * listener, each built around this view. setData fills the name, the formatted fan count and the
 * avatar. mUser and the listener from setOnUserOperatorListener sit in package-visible fields; the
 * callback gets a flag for an avatar tap and a user id.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;

public class PostFollowUserItemView extends RelativeLayout {

	private Context mContext;
	private ImageView avatarImageView;

	private TextView userNameTextView;
	private TextView joinTimeTextView;
	private TextView fansTextView;
	private TextView followTextView;

	private LinearLayout mOperateItemBarBox;

	User mUser;
	
	OnUserOperatorListener mOnUserOperatorListener;

	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.avatar_default_170)
			.setFailResId(R.drawable.avatar_default_170).build();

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

	public PostFollowUserItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setData(User user) {
		// A null user leaves every field showing the previous user's data.
		if (null != user) {
			mUser = user;
			userNameTextView.setText(mUser.displayName);
			// The count is turned into a string before formatting, so the resource's placeholder
			// must accept a string, such as %s; for example, fansCnt 12 fills it with "12".
			String fansCnt = String.format(getResources().getString(
					R.string.s_user_fans_count), "" + mUser.fansCnt);
			fansTextView.setText(fansCnt);
			ImageCacheManager.displayImage(mUser.avatar, avatarImageView, options);
		}
	}

	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View viewRoot = inflater.inflate(R.layout.view_post_follow_user_item, this, true);

		avatarImageView = (ImageView) viewRoot.findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(new AvatarClickListener(this));
		
		// inflate was told to attach to this view, so viewRoot is this view itself and the row
		// listener covers the whole item.
		viewRoot.setOnClickListener(new ItemClickListener(this));
		
		userNameTextView = (TextView) viewRoot.findViewById(R.id.user_name);
		fansTextView = (TextView) viewRoot.findViewById(R.id.fans_count);
		joinTimeTextView = (TextView) viewRoot.findViewById(R.id.join_time);
		
		followTextView = (TextView) viewRoot.findViewById(R.id.follow);
		followTextView.setOnClickListener(new FollowClickListener(this));
	}

	public void setOnUserOperatorListener(OnUserOperatorListener onOperateClickListener) {
		mOnUserOperatorListener = onOperateClickListener;
	}
	
	public interface OnUserOperatorListener {
		public void onUserOperate(boolean isAvatar, long userId);
	}
}
