/*
 * Exam-centre home tab: it sets the title and icon, then adds package, appointment and news
 * buttons in that order.
 */
package com.example.xx.fragment;

import com.quasalin.R;
import com.quasalin.XinWenActivity;
import com.example.xx.activity.ExaminationBuyActivity;
import com.example.xx.activity.TijianyuyeActivity;

/**
 * Home page of an exam centre (type 7): packages, appointments and the centre's news.
 */
public class FragmentExamination extends PlaceHomeFragment {

	public FragmentExamination() {
		super("体检中心", R.drawable.myyl);
	}

	@Override
	protected void addButtons() {
		addButton("体检套餐", ExaminationBuyActivity.class, null);
		addButton("体检预约", TijianyuyeActivity.class, null);
		// Only this button passes an extra value, "tijian", to the news screen. The others pass
		// null.
		addButton("体检资讯", XinWenActivity.class, "tijian");
	}
}
