/*
 * Backs a banner pager with an unbounded page count, mapping each page onto a list of images by
 * remainder so the banners repeat. Each page is a new BannerItemFragment given a Bitmap or a
 * drawable resource id.
 */
package com.example.pharmacy.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.xx.fragment.BannerItemFragment;

import java.util.List;

/**
 * 轮播图ViewPager适配器
 * 
 */

public class BannerPagerAdapter extends FragmentPagerAdapter {
	private List<Object> list;
	
	public BannerPagerAdapter(FragmentManager fm, List<Object> list) {
		super(fm);
		this.list = list;
	}
	@Override
	public Fragment getItem(int position) {
		BannerItemFragment fragment = new BannerItemFragment();
		// An empty list gives a fragment with no image; otherwise position modulo size picks the
		// entry, e.g. size 3 and position 7 give index 1.
		if (list.size() != 0) {
			if (list.get(position%list.size()) instanceof Bitmap) {
				fragment.setBitmap((Bitmap)list.get(position%list.size()));
			}
			else if (list.get(position%list.size()) instanceof Integer) {
				fragment.setImageResId((Integer)list.get(position%list.size()));
			}
		}
		return fragment;
	}

	// 页数不设上限，按位置循环显示
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
