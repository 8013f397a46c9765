/*
 * A profile header layout that shows the user's avatar and name, plus either a login-type label or
 * a level, experience text and animated progress bar. setData reads the User and UserManager,
 * loads the avatar through ImageLoader2 and starts a progress refresh. The refresh posts messages
 * to mWeakHandler, whose callback moves the bar one step per message. mCurrentUserLevel keeps the
 * level shown by the previous setData, so a higher level on the next call takes the level-up path.
 * Taps on the avatar or name go to the registered OnUserOperatorListener, and release() cancels
 * pending messages and drops view references.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.ImageLoader2.DisplayConfig;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.Logger;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class UserMainHeaderView extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = UserMainHeaderView.class.getSimpleName();

	// Controller
	private MainThreadHandler mWeakHandler;

	// Data
	private User mUser;
	/**
	 * -1 stands for "no user shown yet"; isLevelUp treats it as having no previous level, so the
	 * first setData after a null user never counts as a level-up.
	 */
	private int mCurrentUserLevel = -1; // 当前界面显示用户的级别
	/**
	 * Avatar URL last handed to ImageLoader2; setData reloads the image only when the new value
	 * differs from this one.
	 */
	private String mUrlTag = null;
	/**
	 * One config object is reused and refilled on each avatar load instead of being built per
	 * call.
	 */
	private DisplayConfig mDisplayConfig = new DisplayConfig();
	/**
	 * The same default avatar is used while loading and after a failed load, so an empty or bad
	 * URL still shows a picture.
	 */
	private DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setFailResId(R.drawable.avatar_default_170)
			.setLoadingResId(R.drawable.avatar_default_170).build();

	// View
	private ImageView mUserAvatar;
	private TextView mUserName;
	private TextView mUserLoginType;
	private RelativeLayout progressLayout;
	private TextView mUserLevel;
	private TextView mUserExp;
	private ProgressBar mProgressBar;
	private ImageView mProgressLevelUp; // 进度面板+
	private ImageView mProgressLevelUpAnim; // 经验值加成
	private ImageView mProgressLighting;
	private AnimationDrawable mLevelUpAnimDrawable;

	/**
	 * Called from onClick with the current mUser, which may be null when no user is set.
	 */
	private OnUserOperatorListener mOnUserOperatorListener;
	public interface OnUserOperatorListener {
		public void onUserOperate(User user);
	}

	/**
	 * Value the bar has reached so far; the handler raises it by one per message.
	 */
	private int currentProgress;
	/**
	 * Target percentage from refreshProgress; MSG_P_ADD stops stepping once currentProgress
	 * reaches it.
	 */
	private int toProgress;
	/**
	 * Delay in milliseconds between steps, so a move from 0 to 25 takes 25 messages, or about 200
	 * ms.
	 */
	private int intervalDuration = 8;
	private final static int MSG_P_RESET = 0;
	private final static int MSG_P_ADD = 1;
	private final static int MSG_P_LEVEL_UP = 2;

	public UserMainHeaderView(Context context) {
		super(context);
		initView();
	}

	public UserMainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserMainHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * With a null user the name falls back to the login tip string, the avatar URL is empty and
	 * the progress area becomes invisible. isNotLogin swaps the level, experience and progress
	 * views for the login-type label.
	 */
	public void setData(User user, boolean isNotLogin) {
		// data original
		String userAvatar = "";
		String userName = getResources().getString(R.string.s_login_tip);
		if (null != user) {
			mUser = user;
			userAvatar = mUser.avatar;
			userName = mUser.displayName;
		} else {
			mUser = null;
		}

		// data formated
		mUserName.setText(userName);

		if (isNotLogin) {
			mUserLoginType.setVisibility(VISIBLE);
			mProgressBar.setVisibility(GONE);
			mUserLevel.setVisibility(GONE);
			mUserExp.setVisibility(GONE);
			if (null != mUser) {
				mUserLoginType.setText(AuthProvider.getLabel(mUser.loginType));
			} else {
				mUserLoginType.setText("");
			}
		} else {
			mUserLoginType.setVisibility(GONE);
			mProgressBar.setVisibility(VISIBLE);
			mUserLevel.setVisibility(VISIBLE);
			mUserExp.setVisibility(VISIBLE);
		}

		// ui avatar
		if (mUrlTag != userAvatar) {
			mDisplayConfig.type = 1;
			mDisplayConfig.url = userAvatar;
			mDisplayConfig.imageView = mUserAvatar;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
			mUrlTag = userAvatar;
		}

		// ui level
		UserManager userManager = UserManager.getInstance();
		String levelFormat = getResources().getString(R.string.s_user_main_level);
		mUserLevel.setText(String.format(levelFormat, userManager.getUserLevel() + ""));

		// ui exp over count
		mUserExp.setText(userManager.getExperienceText());

		// ui progress
		if (!isNotLogin) {
			// This runs before mCurrentUserLevel is updated below, so isLevelUp compares the new
			// level with the one from the previous call.
			this.refreshProgress(isLevelUp(userManager.getUserLevel()));
		}

		// 进度面板+
		if (null != mUser) {
			mCurrentUserLevel = userManager.getUserLevel();
		} else {
			mCurrentUserLevel = -1;
		}

		// INVISIBLE rather than GONE keeps the progress area's space, so the header height does
		// not change when the user is cleared.
		progressLayout.setVisibility((null != mUser) ? VISIBLE : INVISIBLE);
	}

	/**
	 * 刷新进度条
	 */
	private void refreshProgress(boolean levelup) {
		UserManager userMgr = UserManager.getInstance();
		// When logged out, the bar is sent back to 0 through the handler instead of animating
		// toward a ratio.
		if (!userMgr.isLoggedIn()) {
			mWeakHandler.sendEmptyMessageDelayed(MSG_P_RESET, intervalDuration);
			return;
		}
		currentProgress = mProgressBar.getProgress();
		// The target is fans count over follow count as a percentage, capped at 100; for example
		// 30 fans and 120 follows give 0.25 * 100 = 25. In float math 0/0 is NaN, which casts to
		// 0, and n/0 is Infinity, which casts to Integer.MAX_VALUE and is then capped to 100.
		toProgress = Math.min(100, (int) ((float) (userMgr.getFansCount()) / (float) (userMgr.getFollowCount()) * (float) 100));
		Logger.debug(TAG, "升级刷新: " + levelup);
		if (levelup) {
			mWeakHandler.sendEmptyMessageDelayed(MSG_P_LEVEL_UP, intervalDuration);
		} else {
			mWeakHandler.sendEmptyMessageDelayed(MSG_P_ADD, intervalDuration);
		}
	}

	/**
	 * True only when a user is set, a previous level was recorded and the new level is strictly
	 * higher; an equal or lower level is not a level-up.
	 */
	private boolean isLevelUp(int level) {
		return (null != mUser) && (-1 != mCurrentUserLevel)
				&& level > mCurrentUserLevel;
	}

	/**
	 * Over one second the level-up icon rises 60 pixels and fades from 1 to 0.4. The listener
	 * shows the icon and the lighting overlay on start and hides both on end or cancel.
	 */
	public void startLevelUpAnimation() {
		if (null != mProgressLevelUp) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
			ObjectAnimator.ofFloat(mProgressLevelUp, "translationX", 0, 0),
			ObjectAnimator.ofFloat(mProgressLevelUp, "translationY", 0, -60),
			ObjectAnimator.ofFloat(mProgressLevelUp, "alpha", 1, 0.7f, 0.4f));
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					showProgressLevelUp(false);
					showProgressLighting(false);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					showProgressLevelUp(false);
					showProgressLighting(false);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					showProgressLevelUp(true);
					showProgressLighting(true);
				}
			});

			animatorSet.setDuration(1000);
			animatorSet.start();
		}
	}

	public void startExpGetAnimation() {
		if (null != mProgressLevelUpAnim) {
			AnimatorSet animatorSet = new AnimatorSet();
			// Animating alpha from 1 to 1 leaves the image unchanged; the set works as a 600 ms
			// timer that brackets showExpGet(true) and showExpGet(false).
			animatorSet.playTogether(ObjectAnimator.ofFloat(mProgressLevelUpAnim, "alpha", 1, 1));
			animatorSet.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					showExpGet(false);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					showExpGet(false);
				}

				@Override
				public void onAnimationStart(Animator animation) {
					showExpGet(true);
				}
			});

			animatorSet.setDuration(600);
			animatorSet.start();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the avatar and name register this listener, and every id reaches the default
		// branch, so both taps do the same thing.
		switch (view.getId()) {
		default:
			if (mOnUserOperatorListener != null) {
				mOnUserOperatorListener.onUserOperate(mUser);
			}
			break;
		}

		// animation test
		if (AppConfig.debugMode && AppConfig.animationTestEnabled) {
			startLevelUpAnimation();
			showExpGet(true);
			startExpGetAnimation();
		}
	}

	/**
	 * Switches the experience overlay's visibility and starts or stops its frame animation; each
	 * reference is null-checked because release() clears them.
	 */
	private void showExpGet(boolean ex) {
		if (null != mProgressLevelUpAnim) {
			mProgressLevelUpAnim.setVisibility(ex ? VISIBLE : GONE);
		}
		if (null != mLevelUpAnimDrawable) {
			if (ex) {
				// for AnimationDrawable
				mLevelUpAnimDrawable.start();
			} else {
				mLevelUpAnimDrawable.stop();
			}
		}
	}

	private void showProgressLevelUp(boolean ex) {
		if (null != mProgressLevelUp) {
			mProgressLevelUp.setVisibility(ex ? VISIBLE : GONE);
		}
	}

	private void showProgressLighting(boolean ex) {
		if (null != mProgressLighting) {
			mProgressLighting.setVisibility(ex ? VISIBLE : GONE);
		}
	}

	/**
	 * Clearing all queued messages stops any running step chain. The handler callback checks
	 * mProgressBar for null, so a message that is already running does nothing after this.
	 */
	public void release() {
		if (null != mWeakHandler) {
			mWeakHandler.removeCallbacksAndMessages(null);
			mWeakHandler = null;
		}
		if (null != mProgressBar) {
			mProgressBar = null;
		}
		if (null != mProgressLevelUp) {
			mProgressLevelUp = null;
		}
		if (null != mProgressLevelUpAnim) {
			mProgressLevelUpAnim = null;
		}
		if (null != mProgressLighting) {
			mProgressLighting = null;
		}
		if (null != mLevelUpAnimDrawable) {
			mLevelUpAnimDrawable = null;
		}
	}

	/**
	 * 设置listener
	 * 
	 * @param listener
	 */
	public void setOnUserOperatorListener(OnUserOperatorListener listener) {
		mOnUserOperatorListener = listener;
	}

	/**
	 * 初始化
	 */
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater
				.inflate(R.layout.view_user_main_header, this, true);
		mUserAvatar = (ImageView) rootView.findViewById(R.id.user_avatar);
		mUserName = (TextView) rootView.findViewById(R.id.user_name);
		mUserLoginType = (TextView) rootView.findViewById(R.id.user_login_type);
		progressLayout = (RelativeLayout) rootView
				.findViewById(R.id.progress_layout);
		mUserLevel = (TextView) rootView.findViewById(R.id.user_lever);
		mUserExp = (TextView) rootView.findViewById(R.id.user_exp_range);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mProgressLighting = (ImageView) rootView
				.findViewById(R.id.progressBarLighting);
		mProgressLevelUp = (ImageView) rootView
				.findViewById(R.id.progressBarLevelUp);
		mProgressLevelUpAnim = (ImageView) rootView.findViewById(R.id.exp_get_anim);
		showProgressLighting(false);
		showProgressLevelUp(false);
		showExpGet(false);

		// 获取动画
		mLevelUpAnimDrawable = (AnimationDrawable) mProgressLevelUpAnim
				.getDrawable();
		// listener
		mUserAvatar.setOnClickListener(this);
		mUserName.setOnClickListener(this);

		// Handler
		mWeakHandler = new MainThreadHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (mProgressBar != null) {
					switch (msg.what) {
					case MSG_P_RESET:
						currentProgress = 0;
						mProgressBar.setProgress(currentProgress);
						break;
					// Each message adds 1 and queues the next until toProgress is reached; for
					// example, from 10 to 25 this takes 15 messages.
					case MSG_P_ADD:
						if (toProgress > currentProgress) {
							currentProgress += 1;
							mProgressBar.setProgress(currentProgress);
							mWeakHandler.sendEmptyMessageDelayed(MSG_P_ADD, intervalDuration);
						}
						break;
					case MSG_P_LEVEL_UP:
						if (100 > currentProgress) {
							currentProgress += 1;
							mProgressBar.setProgress(currentProgress);
							mWeakHandler.sendEmptyMessageDelayed(MSG_P_LEVEL_UP, intervalDuration);
						}
						// Plays the level-up animation, clears queued messages, sets the bar back
						// to 0 and starts an add run toward toProgress.
						startLevelUpAnimation();
						mWeakHandler.removeCallbacksAndMessages(null);
						currentProgress = 0;
						mProgressBar.setProgress(currentProgress);
						mWeakHandler.sendEmptyMessageDelayed(MSG_P_ADD, intervalDuration);
						break;
					}
					Logger.debug(TAG, "WeakHandler.handleMessage, msg.what = " + msg.what);
				}
				return false;
			}
		});

		// With the test entry flag on, a long press on the avatar opens the test page and consumes
		// the event.
		if (AppConfig.testEntryEnabled) {
			mUserAvatar.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AppNavigator.showTestPage();
					return true;
				}
			});
		}
	}
}
