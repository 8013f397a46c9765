/*
 * Shows a three-tab bar for a user profile (publish, follow and like), where each tab is a
 * UserTabItemView with a title and a count. Every constructor inflates the layout once, and the
 * tabs start with their own-profile titles and a count of 0 until setData supplies a User. Tapping
 * a tab moves the ViewPager given to setViewPager straight to the page with the same index and
 * reports onTabClicked. The pager's page selections come back through TabPageChangeListener and
 * are reported as onTabSelected. setViewPager has to be called before the first tap, because a tap
 * goes to the pager with no null check.
 */
package com.drarario.daily.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.util.Logger;

public class UserTabBarView extends RelativeLayout {
	private static final String TAG = "UserTabBarView";
	
	private Context mContext;
	private User mUser = null;
	private ViewPager mViewPager = null;
	
	public static int mSelectedTab = 0;
    /**
     * These indexes are passed unchanged to ViewPager.setCurrentItem, so they have to match the
     * order of the pager's pages.
     */
    public static final int TAB_INDEX_PUBLISH = 0;
    public static final int TAB_INDEX_FOLLOW  = 1;
    public static final int TAB_INDEX_LIKE    = 2;
	
    private UserTabItemView mTabPublish = null;
    private UserTabItemView mTabFollow = null;
    private UserTabItemView mTabLike = null;
    
    /**
     * Only one listener is held: a second call to setOnTabBarItemClickListener replaces it, and
     * null silences both callbacks.
     */
    private OnTabBarItemClickListener mTabBarItemClickListener = null;
    
    public interface OnTabBarItemClickListener {
    	public void onTabSelected(int tabIndex);
    	public void onTabClicked(int tabIndex);
    }
    
	public UserTabBarView(Context context) {
		super(context);
		mContext = context;
		
		initViews();
	}
	
	public UserTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initViews();
	}
	
	@SuppressLint("NewApi")
	public UserTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		initViews();
	}
	
	private void initViews() {
		// With attachToRoot true, inflate returns this view itself, so the findViewById calls
		// below search the children just added to it.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_user_tab_bar, this, true);
		
		mTabPublish = (UserTabItemView) view.findViewById(R.id.tab_publish);
		mTabPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_PUBLISH);
			}
		});
		setPublishTabTitle(getResources().getString(R.string.s_user_tab_publish));
		setPublishTabCount(0);
		
		mTabFollow = (UserTabItemView) view.findViewById(R.id.tab_follow);
		mTabFollow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_FOLLOW);
			}
		});
		setFollowTabTitle(getResources().getString(R.string.s_user_tab_follow));
		setFollowTabCount(0);
		
		mTabLike = (UserTabItemView) view.findViewById(R.id.tab_like);
		mTabLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_LIKE);
			}
		});
		setLikeTabTitle(getResources().getString(R.string.s_user_tab_like));
		setLikeTabCount(0);
	}
	
	/**
	 * A null user leaves the counts and titles as they were. For a non-null user, the counts come
	 * straight from the model. The titles switch between the own-profile strings and the strings
	 * whose names end in _no, depending on whether user.id belongs to the signed-in account.
	 */
	public void setData(final User user) {
        this.mUser = user;
		
		if (mUser != null) {
			setPublishTabCount(mUser.postCnt);
			setFollowTabCount(mUser.followCnt);
			setLikeTabCount(mUser.likeCnt);
			if (UserManager.getInstance().isCurrentUser(user.id)) {
				setPublishTabTitle(getResources().getString(R.string.s_user_tab_publish));
				setFollowTabTitle(getResources().getString(R.string.s_user_tab_follow));
				setLikeTabTitle(getResources().getString(R.string.s_user_tab_like));
			} else {
				setPublishTabTitle(getResources().getString(R.string.s_user_tab_publish_no));
				setFollowTabTitle(getResources().getString(R.string.s_user_tab_follow_no));
				setLikeTabTitle(getResources().getString(R.string.s_user_tab_like_no));
			}
		}
	}
	
	private void setPublishTabTitle(final String title) {
        mTabPublish.setTitle(title);
    }
	
	private void setPublishTabCount(final int count) {
        mTabPublish.setCount(count);
    }
	
	private void setFollowTabTitle(final String title) {
        mTabFollow.setTitle(title);
    }
	
	private void setFollowTabCount(final int count) {
        mTabFollow.setCount(count);
    }
	
	private void setLikeTabTitle(final String title) {
		mTabLike.setTitle(title);
	}
	
	private void setLikeTabCount(final int count) {
        mTabLike.setCount(count);
    }
	
	/**
	 * setOnPageChangeListener keeps a single listener on the pager, so any listener set on it
	 * earlier is replaced here.
	 */
	public void setViewPager(final ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(new TabPageChangeListener());
	}

	/**
	 * The false argument jumps to the page without the smooth scroll animation, and the listener
	 * hears of the click only after the pager has been asked to move.
	 */
	private void setTabClicked(final int tabIndex) {
		mViewPager.setCurrentItem(tabIndex, false);
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabClicked(tabIndex);
		}
	}
	
	private void setTabSelected(final int tabIndex) {
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabSelected(tabIndex);
		}
	}
	
	public void setOnTabBarItemClickListener(OnTabBarItemClickListener onTabBarItemClickListener) {
    	mTabBarItemClickListener = onTabBarItemClickListener;
    }
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int index, float percent, int position) {
			Logger.debug(TAG, "onPageScrolled, position = " + index);
		}

		/**
		 * Page selections from swipes and from setTabClicked arrive here and are forwarded as
		 * onTabSelected with the new page index.
		 */
		@Override
		public void onPageSelected(int index) {
			Logger.debug(TAG, "onPageSelected, position = " + index);
			setTabSelected(index);
		}
		
	}
}
