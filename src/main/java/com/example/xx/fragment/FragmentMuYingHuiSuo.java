/*
 * Maternity-centre home tab: it sets the title and icon, then adds a news button and an
 * online-visit button, both with no extra value.
 */
package com.example.xx.fragment;

import com.quasalin.R;
import com.quasalin.YueziXinWenActivity;
import com.quasalin.YueziZaiXianActivity;

/**
 * Home page of a maternity centre (type 10): its news and online visits.
 */
public class FragmentMuYingHuiSuo extends PlaceHomeFragment {

	public FragmentMuYingHuiSuo() {
		super("月子会所", R.drawable.myyl);
	}

	@Override
	protected void addButtons() {
		addButton("月子资讯", YueziXinWenActivity.class, null);
		addButton("在线探视", YueziZaiXianActivity.class, null);
	}
}
