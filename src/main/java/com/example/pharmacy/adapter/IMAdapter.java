/*
 * Supplies the pages for the IM screen's swipe view straight from a fragment list, so the count is
 * the list size. Fragments already created are reused rather than fetched again.
 */
package com.example.pharmacy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * IM页面左右切换适配器
 * 
 * 
 */
public class IMAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public IMAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
