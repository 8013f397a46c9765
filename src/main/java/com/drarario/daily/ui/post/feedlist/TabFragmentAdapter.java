/*
 * Gives a ViewPager the fragments of a fixed list, where page i is list element i;
 * FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state.
 */
package com.drarario.daily.ui.post.feedlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    List<? extends Fragment> fragments;

    public TabFragmentAdapter(List<? extends Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never asked for one.
        return fragments == null ? 0 : fragments.size();
    }
}
