/*
 * Supplies two pages to a ViewPager: page 0 is CallLogsFragment and page 1 is MmsesFragment.
 */
package com.teldavel.smartpalm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldavel.smartpalm.activitys.CallLogsFragment;
import com.teldavel.smartpalm.activitys.MmsesFragment;

/**
 * 互动记录的两页：第0页通话记录，第1页短信。两页的数据都从宿主MemberInteractActivity读取。
 */
public class MemberInteractPagerAdapter extends FragmentPagerAdapter {

	public MemberInteractPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Every position other than 0 gives MmsesFragment; getCount keeps positions to 0 and 1.
		if (position == 0) {
			return new CallLogsFragment();
		}
		return new MmsesFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
