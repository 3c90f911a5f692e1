/*
 * Feeds a ViewPager from a fixed fragment list: getItem returns the fragment at the page index and
 * getCount the list size. Each fragment is requested only once, when its page is first needed.
 */
package com.example.pharmacy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * viewpager适配器
 * 
 * 
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter{

	private List<Fragment> fragments;
	
	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
