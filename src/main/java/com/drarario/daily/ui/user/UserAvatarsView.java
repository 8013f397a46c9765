/*
 * Shows a row of up to six round avatars: the users a given user follows (setData) or the users
 * returned by DailyApi.getLikeUsers for a post (setPost). Each setter stores the mode, the item
 * size and the subject, then requests the first page of up to 20 users. The callback keeps the
 * first six results and pads a shorter list with hidden placeholder entries, then rebuilds the
 * row. Each bitmap loads on a background task and is applied on the UI thread with a corner radius
 * of half the view's shorter side. Tapping a visible avatar opens that user's home.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.User;
import com.drarario.daily.api.model.Users;
import com.drarario.daily.api.model.UsersResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.image.RoundedImageView;

import java.util.List;

public class UserAvatarsView extends RelativeLayout {
	
	/**
	 * Mode values for setData and setPost. The click handler sends both to the same user-home
	 * navigation.
	 */
	public static final int FROM_USER = 1;
	public static final int FROM_POST = 2;

	private int mFrom;
	private User mUser;
	private Post mPost;;
	private Context mContext;
	
	private LinearLayout mOperateItemBarBox;
	
	/**
	 * Users backing the row. It is cleared and refilled on each successful load, then rendered by
	 * notifyDataSetChanged.
	 */
	private Users mFollowedUsers = new Users();
	
	/**
	 * Avatar width and height in pixels, used as each item's LayoutParams size. It stays 100 until
	 * a setter replaces it.
	 */
	private int mItenWH = 100;
	
	public UserAvatarsView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public UserAvatarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public UserAvatarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	/**
	 * A null user is ignored, leaving the previous mode, size and row untouched. Every non-null
	 * call issues a new request.
	 */
	public void setData(int from, User user, int itemWH) {
		if (user != null) {
			mFrom = from;
			mItenWH = itemWH;
			mUser = user;
			loadUserFollowUsers();
		}
	}
	
	public void setPost(int from, Post post, int itemWH) {
		if (post != null) {
			mFrom = from;
			mItenWH = itemWH;
			mPost = post;
			loadPostFollowUsers();
		}
	}
	
	protected void initView() {
		// attachToRoot is true, so the layout's content becomes children of this RelativeLayout
		// and form is this view itself. images_root receives the avatars.
		View form = LayoutInflater.from(mContext).inflate(R.layout.view_user_avatar_list, this, true);
		mOperateItemBarBox = (LinearLayout)form.findViewById(R.id.images_root);
	} 
	
	/**
	 * Rebuilds from scratch: removes every child, then creates one avatar per entry of
	 * mFollowedUsers in list order.
	 */
	private void notifyDataSetChanged() {
		mOperateItemBarBox.removeAllViews();
		for (User user : mFollowedUsers) {
			createAvatarItem(user);
		}
	}
	
	private void createAvatarItem(final User user) {
		final RoundedImageView avatarView = new RoundedImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		// The 10dp left margin is scaled by screen density: density 3.0 gives 30 px. Width and
		// height are both mItenWH, so each slot is square.
		params.leftMargin = (int)(10 * ScreenUtils.getDensity(mContext));
		params.width = mItenWH;
		params.height = mItenWH;
		avatarView.setTag(user);
		
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mFrom is read when the click happens, not when the avatar is created, so a later
				// setter call also changes existing avatars.
				switch (mFrom) {
				case FROM_USER:
					if (user != null) {
						AppNavigator.showUserHomeById(user.id, true, false);
					}
					break;
					
				case FROM_POST:
					if (user != null) {
						AppNavigator.showUserHomeById(user.id, true, false);
					}
					break;
					
				default:
					break;
				}
			}
		});

		// Placeholder entries have negative ids. INVISIBLE keeps their slot in the layout while
		// hiding them and removing their click handler.
		if (user.id < 0) {
			avatarView.setVisibility(View.INVISIBLE);
			avatarView.setOnClickListener(null);
		}

        Logger.debug("avatar", user.id + ", " + user.avatar);
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
            	// The bitmap loads off the UI thread. The result is posted to the view with zero
            	// delay, so the image and radius are set on the UI thread.
            	final Bitmap bitmap = ImageCacheManager.loadBitmap(user.avatar);
            	avatarView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A null result from the image cache falls back to the default avatar
						// drawable.
						if (bitmap == null) {
							avatarView.setImageResource(R.drawable.avatar_default_76);
						} else {
							avatarView.setImageBitmap(bitmap);
						}

						int w = ScreenUtils.getViewWidth(avatarView);
						int h = ScreenUtils.getViewHeight(avatarView);
						Logger.debug("", "" + (w == h) + " " + w + " " + h);
						
						// The radius is half the smaller of the two sizes ScreenUtils reports: a
						// 90x90 view gets 45, so the rounded corners meet in a circle.
						int radius = w > h ? h : w;
						avatarView.setCornerRadius((int)(radius/2.0f));
					}
				}, 0);
            }
        });
		
		// The view is added right away, before its bitmap arrives, so the slot appears first and
		// the image fills in later.
		mOperateItemBarBox.addView(avatarView, params);
	}

	// 不足6个时用占位用户补齐，占位头像不可见
	private void loadUserFollowUsers() {
		if (mUser != null) {
			int max = 20;
			int page = 1;
			// Requests page 1 with a limit of 20, though only six users are kept. Null data, a
			// null list or a failure leave the current row unchanged.
			DailyApi.getFollowingUsers(UserManager.getInstance().getToken(), mUser.id, page, max, new ApiCallback<UsersResult>() {
				@Override
				public void onSuccess(UsersResult data) {
					if (data != null && data.users != null) {
						mFollowedUsers.clear();
						// Example: 4 users returned gives more = 2, so the list holds those 4
						// followed by 2 users with id -11. With 9 users, subList keeps the first
						// 6.
						if (data.users.size() < 6) {
							mFollowedUsers.addAll(data.users);
							int more = 6 - data.users.size(); 
							for (int i = 0; i < more; i++) {
								User user = new User();
								user.id = -11l;
								mFollowedUsers.add(user);
							}
						} else {
							List<User> subList = data.users.subList(0, 6);
							mFollowedUsers.addAll(subList);
						}
						
						notifyDataSetChanged();
					}
				}
				@Override
				public void onFailure(VolleyError error) {
				}
			});
			
		}

	}
	
	private void loadPostFollowUsers() {
		if (mPost != null) {
			int max = 20;
			int page = 1;
			// Same flow as loadUserFollowUsers but keyed on mPost.id. The padding and six-item cut
			// are duplicated, so a change to one should be mirrored in the other.
			DailyApi.getLikeUsers(UserManager.getInstance().getToken(), mPost.id, page, max, new ApiCallback<UsersResult>() {
				@Override
				public void onSuccess(UsersResult data) {
					if (data != null && data.users != null) {
						mFollowedUsers.clear();
						if (data.users.size() < 6) {
							mFollowedUsers.addAll(data.users);
							int more = 6 - data.users.size(); 
							for (int i = 0; i < more; i++) {
								User user = new User();
								user.id = -11l;
								mFollowedUsers.add(user);
							}
						} else {
							List<User> subList = data.users.subList(0, 6);
							mFollowedUsers.addAll(subList);
						}
						
						notifyDataSetChanged();
					}
				}
				@Override
				public void onFailure(VolleyError error) {
				}
			});
			
		}

	}

}
