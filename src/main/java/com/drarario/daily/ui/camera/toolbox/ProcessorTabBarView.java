/*
 * A bar of three tabs (filter, material and text) that highlights one tab and reports which one
 * was chosen. Both a tap and setCurrentTab go through setTabClicked, which updates the highlight
 * before it notifies the listener, so the listener sees the new highlight already in place.
 * setTabSelected changes only the highlight. The chainable using*Tab calls hide tabs but keep
 * their space. Inflation highlights the filter tab without reporting it.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.util.Logger;

public class ProcessorTabBarView extends RelativeLayout {
	
	private static final String TAG = "MaterialTabBarView";
	private Context mContext;

	public static final int TAB_INDEX_FILTER = 0;
	public static final int TAB_INDEX_MATERIAL = 1;
	public static final int TAB_INDEX_TEXT = 2;
	public static int mSelectedTab = 0;
	
	private ProcessorlTabItemView mTabFilter;
	private ProcessorlTabItemView mTabMaterial;
	private ProcessorlTabItemView mTabText;
	
	private User mUser;
	
	private TabBarListener mTabBarItemClickListener;
	
	public ProcessorTabBarView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public ProcessorTabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	@SuppressLint("NewApi")
	public ProcessorTabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_processor_tab_bar, this, true);
		
		mTabFilter = (ProcessorlTabItemView) view.findViewById(R.id.processor_tab_filter);
		mTabFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_FILTER);
			}
		});
		setFilterTabTitle(getResources().getString(R.string.s_processor_tab_filter));
		
		mTabMaterial = (ProcessorlTabItemView) view.findViewById(R.id.processor_tab_material);
		mTabMaterial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_MATERIAL);
			}
		});
		setMaterialTabTitle(getResources().getString(R.string.s_processor_tab_material));
		
		mTabText = (ProcessorlTabItemView) view.findViewById(R.id.processor_tab_text);
		mTabText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabClicked(TAB_INDEX_TEXT);
			}
		});
		setTextTabTitle(getResources().getString(R.string.s_processor_tab_text));
		
		// No listener can be attached yet, so this starting highlight is never reported.
		mTabFilter.setTabSelected(true);
	}

	/**
	 * Notifies the listener even when the index is already highlighted. ProcessorToolBox drops
	 * such repeats itself.
	 */
	public void setCurrentTab(int index) {
		setTabClicked(index);
	}

	private void setFilterTabTitle(String title) {
		mTabFilter.setTitle(title);
	}

	private void setMaterialTabTitle(String title) {
		mTabMaterial.setTitle(title);
	}
	
	private void setTextTabTitle(String title) {
		mTabText.setTitle(title);
	}

	/**
	 * The highlight changes first, so a listener that reads the tab state sees the new tab.
	 */
	private void setTabClicked(int tabIndex) {
		setTabSelected(tabIndex);
		
		if (mTabBarItemClickListener != null) {
			mTabBarItemClickListener.onTabSelected(tabIndex);
		}
	}
	
	public ProcessorTabBarView usingFilterTab(boolean visible) {
		// INVISIBLE rather than GONE keeps the tab's width, so the remaining tabs stay where they
		// are. It returns this so the three calls can be chained.
		mTabFilter.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}
	
	public ProcessorTabBarView usingMaterialPackageTab(boolean visible) {
		mTabMaterial.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}
	
	public ProcessorTabBarView usingTextMaterialTab(boolean visible) {
		mTabText.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}
	
	/**
	 * Changes only the highlight and never calls the listener.
	 */
	public void setTabSelected(int tabIndex) {
		setTabColorSelected(tabIndex);
	}
	
	private void setTabColorSelected(int tabIndex) {
		Logger.debug(TAG, "setTabColorSelected");
		// Each case highlights one tab and clears the other two. An index outside 0 to 2 matches
		// no case and leaves the highlight unchanged.
		switch (tabIndex) {
		case TAB_INDEX_FILTER:
			mTabFilter.setTabSelected(true);
			mTabMaterial.setTabSelected(false);
			mTabText.setTabSelected(false);
			break;
		case TAB_INDEX_MATERIAL:
			mTabMaterial.setTabSelected(true);			
			mTabFilter.setTabSelected(false);
			mTabText.setTabSelected(false);
			break;
		case TAB_INDEX_TEXT:
			mTabText.setTabSelected(true);
			mTabMaterial.setTabSelected(false);
			mTabFilter.setTabSelected(false);
			break;
		}
	}// END private void setTabColorSelected()
	
	public void setOnTabBarItemClickListener(TabBarListener listener) {
		mTabBarItemClickListener = listener;
	}
	
	public interface TabBarListener {
		public void onTabSelected(int index);
	}
}
