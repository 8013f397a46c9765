package com.drarario.daily.ui.user;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Base of the user pages' fragment pagers.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

	public BasePagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
