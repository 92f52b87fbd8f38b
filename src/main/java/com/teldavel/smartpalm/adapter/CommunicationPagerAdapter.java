/*
 * Supplies two pages, each a new CommunicationFragment whose "select_tab" argument is its
 * position, 0 or 1. FragmentPagerAdapter calls getItem only when that page's fragment is not
 * already held.
 */
package com.teldavel.smartpalm.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldavel.smartpalm.fragment.CommunicationFragment;

public class CommunicationPagerAdapter extends FragmentPagerAdapter 
{

	public CommunicationPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment = new CommunicationFragment();
		Bundle args = new Bundle(); 
		args.putInt("select_tab", position);
		fragment.setArguments(args); 
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
