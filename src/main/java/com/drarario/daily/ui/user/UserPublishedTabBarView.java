/*
 * Renders a row of four selectable tabs inflated from a layout and marks one of them selected and
 * bold. Taps go through setTabClicked, which updates the visuals and then notifies the registered
 * TabBarItemClickListener. setTabSelected only changes the visuals, so a host can sync the bar
 * without triggering the callback. Each constructor inflates the views at once and starts with the
 * hottest tab selected.
 */
package com.drarario.daily.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.material.MaterialTabItemView;
import com.drarario.daily.util.Logger;

public class UserPublishedTabBarView extends RelativeLayout {
	private static final String TAG = "MaterialTabBarView";

	public static final int TAB_INDEX_HOTTEST = 0;
	public static final int TAB_INDEX_LATEST = 1;
	public static final int TAB_INDEX_IMAGES_POST = 2;
	public static final int TAB_INDEX_ACTIVITY = 3;

	public static int mSelectedTab = TAB_INDEX_HOTTEST;

	private Context mContext;
	private User mUser;

	private MaterialTabItemView mTabHottest;
	private MaterialTabItemView mTabLatest;
	private MaterialTabItemView mTabImages;
	private MaterialTabItemView mTabActivity;

	private TabBarItemClickListener mTabBarItemClickListener;

	public UserPublishedTabBarView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public UserPublishedTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public UserPublishedTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflated with attachToRoot true, so the layout's views become children of this
		// RelativeLayout and the returned parent is this view.
		View parent = layoutInflater.inflate(R.layout.view_user_published_tab_bar, this, true);

		mTabHottest = (MaterialTabItemView) parent.findViewById(R.id.tab_hottest);
		mTabHottest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_HOTTEST);
			}
		});
		mTabHottest.setTitle(getResources().getString(R.string.s_user_published_tab_hotest));

		mTabImages = (MaterialTabItemView) parent.findViewById(R.id.tab_images_post);
		mTabImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_IMAGES_POST);
			}
		});
		mTabImages.setTitle(getResources().getString(R.string.s_user_published_tab_images));

		mTabLatest = (MaterialTabItemView) parent.findViewById(R.id.tab_latest);
		mTabLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_LATEST);
			}
		});
		mTabLatest.setTitle(getResources().getString(R.string.s_user_published_tab_latest));

		mTabActivity = (MaterialTabItemView) parent.findViewById(R.id.tab_activity);
		mTabActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_ACTIVITY);
			}
		});
		mTabActivity.setTitle(getResources().getString(R.string.s_user_published_tab_activity));

		// Only the hottest item's selected state is set here; its bold text waits for the first
		// setTabSelected call.
		mTabHottest.setTabSelected(true);
	}

	/**
	 * Visuals are updated before the listener runs; the fragment's listener calls switchToTab,
	 * which sets the same index on this bar again.
	 */
	private void setTabClicked(int tabIndex) {
		setTabSelected(tabIndex);
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabClick(tabIndex);
		}
	}

	public void setTabSelected(int tabIndex) {
		setTabColorSelected(tabIndex);
	}

	/**
	 * Each case marks one item selected and bold and the other three unselected and plain; an
	 * index outside 0 to 3 leaves all items as they were.
	 */
	private void setTabColorSelected(int tabIndex) {
		Logger.debug(TAG, "setTabColorSelected");
		switch (tabIndex) {
		case TAB_INDEX_HOTTEST:
			mTabHottest.setTabSelected(true);
			mTabImages.setTabSelected(false);
			mTabLatest.setTabSelected(false);
			mTabActivity.setTabSelected(false);
			fakeBoldText(mTabHottest, true);
			fakeBoldText(mTabImages, false);
			fakeBoldText(mTabLatest, false);
			fakeBoldText(mTabActivity, false);
			break;
		case TAB_INDEX_LATEST:
			mTabLatest.setTabSelected(true);
			mTabHottest.setTabSelected(false);
			mTabImages.setTabSelected(false);
			mTabActivity.setTabSelected(false);
			fakeBoldText(mTabLatest, true);
			fakeBoldText(mTabHottest, false);
			fakeBoldText(mTabImages, false);
			fakeBoldText(mTabActivity, false);
			break;
		case TAB_INDEX_IMAGES_POST:
			mTabImages.setTabSelected(true);
			mTabHottest.setTabSelected(false);
			mTabLatest.setTabSelected(false);
			mTabActivity.setTabSelected(false);
			fakeBoldText(mTabImages, true);
			fakeBoldText(mTabHottest, false);
			fakeBoldText(mTabLatest, false);
			fakeBoldText(mTabActivity, false);
			break;
		case TAB_INDEX_ACTIVITY:
			mTabActivity.setTabSelected(true);
			mTabHottest.setTabSelected(false);
			mTabImages.setTabSelected(false);
			mTabLatest.setTabSelected(false);
			fakeBoldText(mTabActivity, true);
			fakeBoldText(mTabHottest, false);
			fakeBoldText(mTabImages, false);
			fakeBoldText(mTabLatest, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Each tab item must contain a TextView with id tab_title, or the cast and setFakeBold call
	 * have no target.
	 */
	private void fakeBoldText(View container, boolean bold) {
		TextView textView = (TextView) container.findViewById(R.id.tab_title);
		ViewUtils.setFakeBold(textView, bold);
	}

	public void setOnTabBarItemClickListener(TabBarItemClickListener tabBarItemClickListener) {
		mTabBarItemClickListener = tabBarItemClickListener;
	}

	/**
	 * Receives the tapped index, one of the TAB_INDEX_ constants.
	 */
	public interface TabBarItemClickListener {
		public void onTabClick(int tab);
	}

}
