/*
 * Draws a two-tab bar whose labels are format strings filled with a topic count (left tab) and a
 * user count (right tab). A click highlights the tapped tab and then reports its index to the
 * registered listener. setTabSelected only changes the highlight, so the owner can call it for
 * pager changes without triggering a click callback.
 */
package com.drarario.daily.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.ui.material.MaterialTabItemView;
import com.drarario.daily.util.Logger;

public class UserFollowsTabBarView extends RelativeLayout {

	private static final String TAG = UserFollowsTabBarView.class.getSimpleName();

	public static final int TAB_INDEX_HOTTEST = 0;
	public static final int TAB_INDEX_LATEST = 1;
	public static int mSelectedTab = TAB_INDEX_HOTTEST;

	private User mUser;
	private Context mContext;

	private MaterialTabItemView mTabHottest;
	private MaterialTabItemView mTabLatest;

	private OnTabBarItemClickListener mTabBarItemClickListener;

	public UserFollowsTabBarView(Context context) {
		super(context);
		this.mContext = context;
		initViews();
	}

	public UserFollowsTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public UserFollowsTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initViews();
	}

	private void initViews() {
		// The layout is inflated with attachToRoot true, so its views become children of this bar.
		View mTabView = LayoutInflater.from(getContext()).inflate(R.layout.view_user_follows_tab_bar, this, true);

		mTabHottest = (MaterialTabItemView) mTabView.findViewById(R.id.tab_hottest);
		mTabHottest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_HOTTEST);
			}
		});
		// The raw format string is set first and is replaced with a count of 0 below.
		mTabHottest.setTitle(getResources().getString(R.string.s_follow_header_topic_tab));

		mTabLatest = (MaterialTabItemView) mTabView.findViewById(R.id.tab_latest);
		mTabLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_LATEST);
			}
		});
		mTabLatest.setTitle(getResources().getString(R.string.s_follow_header_user_tab));

		// Counts start at 0 until the owner supplies real values. The left tab starts selected,
		// matching index 0.
		setFollowTabTopic(0);
		setFollowTabUser(0);

		mTabHottest.setTabSelected(true);
	}

	public void setFollowTabTopic(int count) {
		// The count is passed as a string, so 12 fills the format as "12".
		String content = String.format(getResources().getString(R.string.s_follow_header_topic_tab), count + "");
		mTabHottest.setTitle(content);
	}

	public void setFollowTabUser(int count) {
		String content = String.format(getResources().getString(R.string.s_follow_header_user_tab), count + "");
		mTabLatest.setTitle(content);
	}

	/**
	 * The highlight updates before the listener is called, so a click changes the bar even when no
	 * listener is set.
	 */
	private void setTabClicked(int index) {
		setTabSelected(index);
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabItemClick(index);
		}
	}

	/**
	 * This only highlights and never calls the click listener, so it cannot loop back into the
	 * pager.
	 */
	public void setTabSelected(int selectedTab) {
		setTabColorSelected(selectedTab);
	}

	private void setTabColorSelected(int index) {
		Logger.debug(TAG, "setTabColorSelected");
		// Any index other than the two constants leaves both tabs as they were.
		switch (index) {
		case TAB_INDEX_HOTTEST:
			mTabHottest.setTabSelected(true);
			mTabLatest.setTabSelected(false);
			break;
		case TAB_INDEX_LATEST:
			mTabLatest.setTabSelected(true);
			mTabHottest.setTabSelected(false);
			break;
		}
	}

	public void setOnTabBarItemClickListener(OnTabBarItemClickListener listener) {
		mTabBarItemClickListener = listener;
	}

	public interface OnTabBarItemClickListener {
		public void onTabItemClick(int index);
	}
}
