/*
 * Renders a four-tab bar for published posts, order, follow and fans, with a title and a count on
 * each tab, and keeps it in step with a ViewPager. Taps go through setTabClicked, which jumps the
 * pager to the tab's index and reports the click. Page changes from the pager come back through
 * PageChangeListener and are reported as selections. Counts come from a User passed to setData.
 * setViewPager and setOnTabBarItemClickListener can be called in either order, because each path
 * checks its target for null before using it.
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
import com.drarario.daily.util.Logger;

public class UserHomeTabBarView extends RelativeLayout {

    private static final String TAG = "UserTabBarView";
    
    /**
     * Tab indices double as pager page positions: tapping tab i calls setCurrentItem(i), so the
     * pager's pages must be in this order.
     */
    public static final int TAB_INDEX_PUBLISH = 0;
    public static final int TAB_INDEX_ORDER = 1;
    public static final int TAB_INDEX_FOLLOW = 2;
    public static final int TAB_INDEX_FANS = 3;
    
    /**
     * Static, so one value is shared by every instance of this bar.
     */
    public static int mSelectedTab = TAB_INDEX_PUBLISH;
    
    private Context mContext;
    
    private UserTabItemView mTabPublish;
    private UserTabItemView mTabOrder;
    private UserTabItemView mTabFollow;
    private UserTabItemView mTabFans;
    
    private ViewPager mViewPager;

    private User mUser;
    
    public UserHomeTabBarView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }
    
    public UserHomeTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    @SuppressLint("NewApi")
    public UserHomeTabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }
    
    /**
     * Inflates with attachToRoot true, so the layout's children are added under this view and
     * findViewById searches them. Each tab gets a click handler and a zero count. The published
     * tab starts bold and the other three start gray, which gives the first tab the selected look
     * at creation.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.view_user_home_tab_bar, this, true);
        
        mTabPublish = (UserTabItemView) v.findViewById(R.id.tab_publish);
        mTabPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabClicked(TAB_INDEX_PUBLISH);
            }
        });
        setPublishTabTitle(getResources().getString(R.string.s_user_tab_publish));
        setPublishTabCount(0);
        setPublishTabStyle(true);
        
        mTabOrder = (UserTabItemView) v.findViewById(R.id.tab_order);
        mTabOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabClicked(TAB_INDEX_ORDER);
            }
        });
        setOrderTabTitle(getResources().getString(R.string.s_user_tab_order));
        setOrderTabCount(0);
        setOrderTabTitleColor(R.color.color_gray_no_2_all_textcolor);
        
        mTabFollow = (UserTabItemView) v.findViewById(R.id.tab_follow);
        mTabFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabClicked(TAB_INDEX_FOLLOW);
            }
        });
        setFollowTabTitle(getResources().getString(R.string.s_user_tab_follow));
        setFollowTabCount(0);
        setFollowTabTitleColor(R.color.color_gray_no_2_all_textcolor);
        
        // The fans tab is bound to the view with id tab_like.
        mTabFans = (UserTabItemView) v.findViewById(R.id.tab_like);
        mTabFans.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabClicked(TAB_INDEX_FANS);
            }
        });
        setFansTabTitle(getResources().getString(R.string.s_user_tab_fans));
        setFansTabCount(0);
        setFansTabTitleColor(R.color.color_gray_no_2_all_textcolor);
    }
    
    /**
     * A non-null user fills the four counts from postCnt, followTagCnt, followUserCnt and fansCnt,
     * with the order tab showing followTagCnt, and rewrites the titles. A null user only zeroes
     * the counts and keeps the current titles.
     */
    public void setData(User u) {
        mUser = u;
        if (mUser != null) {
            setPublishTabCount(mUser.postCnt);
            setOrderTabCount(mUser.followTagCnt);
            setFollowTabCount(mUser.followUserCnt);
            setFansTabCount(mUser.fansCnt);
            
            setPublishTabTitle(getResources().getString(R.string.s_user_tab_publish));
            setOrderTabTitle(getResources().getString(R.string.s_user_tab_order));
            setFollowTabTitle(getResources().getString(R.string.s_user_tab_follow));
            setFansTabTitle(getResources().getString(R.string.s_user_tab_fans));
        } else {
            setPublishTabCount(0);
            setOrderTabCount(0);
            setFollowTabCount(0);
            setFansTabCount(0);
        }
    }
    
    private void setPublishTabStyle(boolean isBold) {
        mTabPublish.setTextStyle(isBold);
    }
    
    private void setFollowTabTitleColor(int colorId) {
        mTabFollow.setTextColor(colorId);
    }
    
    private void setOrderTabTitleColor(int colorId) {
        mTabOrder.setTextColor(colorId);
    }
    
    private void setFansTabTitleColor(int colorId) {
        mTabFans.setTextColor(colorId);
    }
    
    private void setPublishTabTitle(String title) {
        mTabPublish.setTitle(title);
    }
    
    private void setOrderTabTitle(String title) {
        mTabOrder.setTitle(title);
    }
    
    private void setPublishTabCount(int count) {
        mTabPublish.setCount(count);
    }
    
    private void setOrderTabCount(int count) {
        mTabOrder.setCount(count);
    }
    
    private void setFollowTabTitle(String title) {
        mTabFollow.setTitle(title);
    }
    
    private void setFollowTabCount(int count) {
        mTabFollow.setCount(count);
    }
    
    private void setFansTabTitle(String title) {
        mTabFans.setTitle(title);
    }
    
    private void setFansTabCount(int count) {
        mTabFans.setCount(count);
    }
    
    /**
     * setOnPageChangeListener holds a single listener, so any listener set earlier on this pager
     * through the same method is replaced. The pager passed in must be non-null.
     */
    public void setViewPager(ViewPager viewpager) {
        mViewPager = viewpager;
        mViewPager.setOnPageChangeListener(new PageChangeListener());
    }
    
	/**
	 * Jumps without smooth scrolling. When this changes the page, the pager fires onPageSelected,
	 * so such a tap produces onTabSelected as well as onTabClicked.
	 */
	private void setTabClicked(int index) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index, false);
		}
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabClicked(index);
		}
	}
	
	private void setTabSelected(int index) {
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabSelected(index);
		}
	}

    /**
     * Only onPageSelected drives state; the scroll callbacks just log. This lets the bar report a
     * selection after a swipe as well as after a tap.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Logger.debug(TAG, "onPageScrolled, position = " + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			Logger.debug(TAG, "onPageSelected, position = " + arg0);
			setTabSelected(arg0);
		}
		
	};
	
	/**
	 * Optional; when it is null, taps still move the pager and selections are dropped.
	 */
	private TabBarItemClickListener mTabBarItemClickListener;
	
	public void setOnTabBarItemClickListener(TabBarItemClickListener l){
		mTabBarItemClickListener = l;
	}
	
	/**
	 * onTabClicked fires only for taps on a tab. onTabSelected fires for each page change on the
	 * attached pager, whether it came from a tap or a swipe.
	 */
	public interface TabBarItemClickListener{
		public void onTabClicked(int index);
		public void onTabSelected(int index);
	}
    
}
