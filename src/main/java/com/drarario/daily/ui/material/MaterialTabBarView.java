/*
 * Two-tab bar for pasters and frames. A tab click only reports its index to the registered
 * listener. The highlight changes only when the owner calls setTabSelected, so the selection
 * follows the pager rather than the touch. Tab titles show counts formatted from string resources,
 * and tabs are shown or hidden with chainable methods.
 */
package com.drarario.daily.ui.material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.util.Logger;

public class MaterialTabBarView extends RelativeLayout {

	private static final String TAG = "MaterialTabBarView";

	private Context mContext;
	private User mUser;
	private TabBarItemClickListener mTabBarItemClickListener;

	private MaterialTabItemView mTabPaster;
	private MaterialTabItemView mTabFrame;

	/**
	 * Same values as the tab constants in MaterialInfoFragment, whose page positions are passed in
	 * directly.
	 */
	public static final int TAB_INDEX_PASTER = 0;
	public static final int TAB_INDEX_FRAME = 1;
	public static int mSelectedTab = TAB_INDEX_PASTER;

	public MaterialTabBarView(Context context) {
		super(context);
		mContext = context;

		initViews();
	}

	public MaterialTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initViews();
	}

	@SuppressLint("NewApi")
	public MaterialTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initViews();
	}

	/**
	 * Inflates into this view, with attach set to true, and wires both clicks. Both titles are set
	 * to count 0 so the tabs show a number before any data arrives.
	 */
	private void initViews() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_material_tab_bar, this, true);

		mTabFrame = (MaterialTabItemView) rootView.findViewById(R.id.tab_frame);
		mTabFrame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_FRAME);
			}
		});
		setFrameTabTitle(0);

		mTabPaster = (MaterialTabItemView) rootView.findViewById(R.id.tab_paster);
		mTabPaster.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_PASTER);
			}
		});
		setPasterTabTitle(0);
	}

	/**
	 * Only stores the user; nothing else reads it here.
	 */
	public void setData(User user) {
		mUser = user;
		if (mUser != null) {

		}
	}

	public void setFrameTabTitle(int count) {
		// The count is turned into a String before formatting, so the resource needs a string
		// placeholder such as %s; for example, 5 is passed as "5".
		String frameTitle = String.format(getResources().getString(R.string.s_material_tab_frame), count + "");
		mTabFrame.setTitle(frameTitle);
	}

	public void setPasterTabTitle(int count) {
		String pasterTitle = String.format(getResources().getString(R.string.s_material_tab_paster), count + "");
		mTabPaster.setTitle(pasterTitle);
	}

	/**
	 * Does nothing when no listener is set, and never changes the highlight itself.
	 */
	private void setTabClicked(int newIndex) {
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabBarItemClick(newIndex);
		}
	}

	public void setTabSelected(int index) {
		setTabColorSelected(index);
	}

	/**
	 * Only indices 0 and 1 are handled; any other value leaves both highlights as they were.
	 */
	private void setTabColorSelected(int tabIndex) {
		Logger.debug(TAG, "setTabColorSelected, tabIndex: " + tabIndex);

		switch (tabIndex) {
		case TAB_INDEX_PASTER:
			mTabPaster.setTabSelected(true);
			mTabFrame.setTabSelected(false);
			break;
		case TAB_INDEX_FRAME:
			mTabFrame.setTabSelected(true);
			mTabPaster.setTabSelected(false);
			break;
		}
	}

	/**
	 * A hidden tab is GONE and takes no space. Returns this for chaining, as in
	 * enableTabFrame(false).enableTabPaster(false).
	 */
	public MaterialTabBarView enableTabFrame(boolean enable) {
		mTabFrame.setVisibility(enable ? VISIBLE : GONE);

		return this;
	}

	/**
	 * Reports only whether the tab is visible, not whether it is selected.
	 */
	public boolean tabFrameEnable() {
		return (mTabFrame.getVisibility() == VISIBLE) ? true : false;
	}

	public MaterialTabBarView enableTabPaster(boolean enable) {
		mTabPaster.setVisibility(enable ? VISIBLE : GONE);

		return this;
	}

	public boolean tabPasterEnable() {
		return (mTabPaster.getVisibility() == VISIBLE) ? true : false;
	}

	/**
	 * A later call replaces the earlier listener; null turns click reports off.
	 */
	public void setOnTabBarItemClickListener(TabBarItemClickListener mArg) {
		mTabBarItemClickListener = mArg;
	}

	public interface TabBarItemClickListener {
		void onTabBarItemClick(int index);
	}
}
