/*
 * Full-screen news pager with six tabs. The page adapter holds the six news fragments, and a
 * RadioGroup acts as the tab bar. Two listeners keep them in step by index: selecting a page
 * checks radio child i, and checking a radio moves the pager to that child's index. Both mappings
 * assume the group holds exactly the six radio buttons, in the same order as the fragments array.
 */
package com.example.xx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import cn.bmob.v3.Bmob;

import com.quasalin.R;

import java.util.Arrays;
import com.example.pharmacy.adapter.MyViewPagerAdapter;
import com.example.xx.fragment.xinwen.FragmentLiangXing;
import com.example.xx.fragment.xinwen.FragmentManXiingBing;
import com.example.xx.fragment.xinwen.FragmentMuYing;
import com.example.xx.fragment.xinwen.FragmentRemen;
import com.example.xx.fragment.xinwen.FragmentYangSheng;
import com.example.xx.fragment.xinwen.FragmentYinShi;

/**
 * 更多资讯: the six news tabs of the store page on a screen of their own. Tab i is radio button i
 * of the group and page i of the pager.
 */
public class ZXActivity extends FragmentActivity {
	private ViewPager viewPager;
	private RadioGroup tabGroup;
	/**
	 * Order is the tab order: index i is page i and radio child i of radioGroup_zx.
	 */
	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zx);
		// Bmob is initialised before the news fragments are created and attached.
		Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Fragment remen = new FragmentRemen();
		Bundle bundle = new Bundle();
		// The hot-news fragment always gets "a" here. The home tab instead passes its own "key"
		// argument.
		bundle.putString("a", "a");
		remen.setArguments(bundle);
		fragments = new Fragment[] { remen, new FragmentYangSheng(), new FragmentYinShi(), new FragmentMuYing(),
				new FragmentLiangXing(), new FragmentManXiingBing() };
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup_zx);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), Arrays.asList(fragments)));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Looks up the radio by child position, so extra views in the group would shift
				// the mapping.
				tabGroup.check(tabGroup.getChildAt(position).getId());
			}
		});
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Converts the checked id back to a child index. Checking radio 2 shows page 2.
				viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}
}
