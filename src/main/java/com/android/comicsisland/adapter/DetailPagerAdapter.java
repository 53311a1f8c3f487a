/*
 * Feeds the detail view pager. The page count and each page come from the fragment list, and each
 * tab title is read from the titles array at the same position. Both the list and the array are
 * held as given, so later changes to them show up in the pager.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.fragment.BaseDetailFragment;

import java.util.List;

/** The detail's pages; there may be more titles than pages, and only pages count. */
public class DetailPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseDetailFragment<BigBookBean>> fragments;
    private final String[] titles;

    public DetailPagerAdapter(FragmentManager manager, List<BaseDetailFragment<BigBookBean>> fragments, String[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by page position, so the array needs at least as many entries as
        // there are fragments; extra titles are never read.
        return titles[position];
    }
}
