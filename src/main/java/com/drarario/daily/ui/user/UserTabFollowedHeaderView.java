/*
 * Shows the header above a user's follow list: a label with the number of followed users, a label
 * with the number of followed topics, an avatar strip and a right-hand icon. setData fills the
 * labels from a User, choosing the own-profile or other-profile format strings, and passes the
 * user on to UserAvatarsView. Until setData is called, tapping the icon does nothing. The
 * setLabelColor, setRightIcon, showIcon and showResult setters return the view so calls can be
 * chained. AvatarAdapter is a BaseAdapter over an Objects list that reuses rows through a
 * ViewHolder kept in each row's tag.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Objects;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.ui.home.HomeImageOptions;
import com.drarario.daily.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserTabFollowedHeaderView extends RelativeLayout {
	private Context mContext = null;
	private User mUser;
	private Users mFollowedUsers = new Users();
	private LayoutInflater mInflater = null;
	private TextView mFollowedUserCntLabel;
	private TextView mFollowedTopicCntLabel;
	private UserAvatarsView mAvatarsView;
	private ImageView mRightIcon;
	private OnItemViewClickListener mOnItemViewClickListener;

	public static class ItemType {
		public static final int TYPE_0 = 0;
		public static final int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final int TYPE_3 = 3;
	}

	public static class HeaderItem {
		public int id;
		public String name;
		public String label;
		public int type;

		public HeaderItem(int id, String name, String label, int type) {
			this.id = id;
			this.name = name;
			this.label = label;
			this.type = type;
		}
	}

	public interface OnItemViewClickListener {
		public void onItemViewClick(View itemView);
	}

	public UserTabFollowedHeaderView(Context context) {
		super(context);
		mContext = context;
		
		initView();
	}

	public UserTabFollowedHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();
	}

	public UserTabFollowedHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		
		initView();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.view_user_tab_followed_header, this, true);
		
		mFollowedUserCntLabel = (TextView) view.findViewById(R.id.follow_user_cnt);
		mFollowedTopicCntLabel = (TextView) view.findViewById(R.id.follow_topic_cnt);
		mAvatarsView = (UserAvatarsView) view.findViewById(R.id.avatars_view);
		mRightIcon = (ImageView) view.findViewById(R.id.itemIcon);
		// The click opens the followed-users list for the user from the latest non-null setData
		// call.
		mRightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUser != null) {
					AppNavigator.showFollowUsers(mUser);
				}
			}
		});
	}
	
	/**
	 * A null user is ignored and the previous labels stay. Negative counts are shown as 0, so a
	 * followUserCnt of -1 gives "0". The number is passed to the format string as a String.
	 */
	public void setData(User user) {
		if (user != null) {
			mUser = user;
			boolean isMe = UserManager.getInstance().isCurrentUser(mUser.id);
			String userTabTitleMe = getResources().getString(R.string.s_follow_header_user_tab);
			String userTabTitleMeTitleFormat = isMe ? userTabTitleMe : getResources().getString(R.string.s_follow_header_user_tab_on);
			String userTabTitle = String.format(userTabTitleMeTitleFormat, "" + (mUser.followUserCnt < 0 ? 0 : mUser.followUserCnt));
			mFollowedUserCntLabel.setText(userTabTitle);
			String topicTabTitleMe = getResources().getString(R.string.s_follow_header_topic_tab);
			String topicTabTitleFormat = isMe ? topicTabTitleMe : getResources().getString(R.string.s_follow_header_topic_tab_on);
			String topicTabTitle = String.format(topicTabTitleFormat, "" + (mUser.followTagCnt < 0 ? 0 : mUser.followTagCnt));
			mFollowedTopicCntLabel.setText(topicTabTitle);
			// The avatar size is 40 density-independent pixels converted to pixels; for example, a
			// density of 3.0 gives (int) 120.0, which is 120.
			int avatarWidth = (int) (ScreenUtils.getDensity(mContext) * 40f);
			mAvatarsView.setData(1, mUser, avatarWidth);
		}
	}

	/**
	 * Only the followed-users label changes colour; the topic label keeps its own.
	 */
	public UserTabFollowedHeaderView setLabelColor(int color) {
		mFollowedUserCntLabel.setTextColor(color);
		return this;
	}

	public UserTabFollowedHeaderView setRightIcon(int icon) {
		// A resource id of 0 or less leaves the current image in place.
		if (icon > 0) {
			mRightIcon.setImageResource(icon);
		}
		return this;
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space, so the layout around it does not shift.
	 */
	public UserTabFollowedHeaderView showIcon(boolean show) {
		if (show) {
			mRightIcon.setVisibility(View.VISIBLE);
		} else {
			mRightIcon.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	/**
	 * Shows or hides only the followed-topics label, and it keeps its space while hidden.
	 */
	public UserTabFollowedHeaderView showResult(boolean show) {
		if (show) {
			mFollowedTopicCntLabel.setVisibility(View.VISIBLE);
		} else {
			mFollowedTopicCntLabel.setVisibility(View.INVISIBLE);
		}
		return this;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
		mOnItemViewClickListener = onItemViewClickListener;
	}

	private class AvatarAdapter extends BaseAdapter {
		private Context mContext;
		private Objects mItems;
		private LayoutInflater mInflater = null;
		protected ImageLoader mImageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mDisplayOptions;

		public AvatarAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			mDisplayOptions = HomeImageOptions.defaultOptions();
		}

		@Override
		public int getCount() {
			// With no items set the list has 0 rows, and getItem returns null for an empty or null
			// list.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems == null || mItems.size() == 0 ? null : mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to recycle; a recycled row gets its
			// ImageView back from the ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_image_item, null);
				viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The background is set to transparent on every bind, so a recycled row never keeps a
			// colour given to it elsewhere.
			convertView.setBackgroundColor(getResources().getColor(R.color.transparent));

			String uri = "http://images.example/editor/placeholder";
			ImageCacheManager.displayImage(uri, viewHolder.mImageView);
			return convertView;
		}

		public void setItems(Objects avatars) {
			mItems = avatars;
		}

		private class ViewHolder {
			public ImageView mImageView;
		}
	}
}
