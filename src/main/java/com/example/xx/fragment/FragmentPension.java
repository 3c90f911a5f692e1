package com.example.xx.fragment;

import com.quasalin.PensionDetailsActivity;
import com.quasalin.R;
import com.quasalin.XinWenActivity;
import com.quasalin.ZaiXianActivity;

/**
 * Home page of a pension home (type 8): its details, news and online visits.
 */
public class FragmentPension extends PlaceHomeFragment {

	public FragmentPension() {
		super("养老院", R.drawable.myyl);
	}

	@Override
	protected void addButtons() {
		addButton("养老院详情", PensionDetailsActivity.class, null);
		addButton("养老资讯", XinWenActivity.class, null);
		addButton("在线探视", ZaiXianActivity.class, null);
	}
}
