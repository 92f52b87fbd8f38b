/*
 * Supplies two pages, each a new MyMembersFragment whose select_tab argument is its page position,
 * 0 or 1.
 */
package com.teldavel.smartpalm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldavel.smartpalm.fragment.MyMembersFragment;

public class MyMembersPagerAdapter extends FragmentPagerAdapter {

    /**
     * number of page
     */
    private static final int PAGES = 2;

    public MyMembersPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position, so the argument is set once per page.
        Fragment fragment = new MyMembersFragment();
        Bundle args = new Bundle();
        args.putInt("select_tab",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

}
