/*
 * Pager adapter over a fixed list of fragments with optional titles. The list is copied into a new
 * ArrayList, so later changes to the caller's list do not affect paging. Only the current page's
 * fragment is resumed.
 */
package com.pelrivik.android.keepfile.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FixFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private final String[] titles;

    public FixFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, null, fragments);
    }

    public FixFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Without titles, an array of nulls sized to the fragment count is used, so getPageTitle
        // returns null. Any titles passed in must have at least as many entries as there are
        // fragments.
        if (titles == null) {
            this.titles = new String[fragments.size()];
        } else {
            this.titles = titles;
        }
        this.fragments = new ArrayList<>(fragments);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    @NotNull
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
