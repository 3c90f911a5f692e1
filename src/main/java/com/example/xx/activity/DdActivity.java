/*
 * Shows four order lists in one frame layout and switches between them with a radio group. Each
 * fragment is created on its first selection, given the shared Bundle that carries "type", and
 * added; after that it is only hidden or shown, so it keeps its view and state. onAttachFragment
 * catches fragments that the fragment manager reattaches when the activity is recreated, and the
 * null checks then reuse those fragments rather than adding copies. onCreate relabels two buttons
 * from the user type, builds the Bundle and adds the first list.
 */
package com.example.xx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasalin.R;
import com.example.xx.fragment.DaiQuerenFragment;
import com.example.xx.fragment.PeiSongFragment;
import com.example.xx.fragment.QuXiaoFragment;
import com.example.xx.fragment.WanChengFragment;

public class DdActivity extends FragmentActivity {

	/**
	 * Copied from MainActivity.userType in onCreate; any value other than "1" changes two button
	 * labels.
	 */
	private String type;
	// 定义Fragment页面
	private DaiQuerenFragment daiQuerenFragment;
	private PeiSongFragment peiSongFragment;
	private QuXiaoFragment quXiaoFragment;
	private WanChengFragment wanChengFragment;

	// 声明RadioGroup对象和按钮
	private RadioGroup radioGroup;
	private RadioButton yiJieDanButton;
	private RadioButton daiQuerenButton;

	private ImageView backButton;
	/**
	 * A single Bundle instance is handed to all four fragments as their arguments; it is built in
	 * onCreate after the listener is set, and clicks only come after that.
	 */
	private Bundle bundle;

	// 给成员变量中的控件赋值
	private void initViews() {
		daiQuerenButton = (RadioButton) findViewById(R.id.daiqueren);
		yiJieDanButton = (RadioButton) findViewById(R.id.yijiedan);
		backButton = (ImageView) findViewById(R.id.iv_back);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Every branch first hides all existing fragments, then either adds its
						// own fragment (first time) or shows it, so only one list is visible at a
						// time.
						switch (checkedId) {
						case R.id.daiqueren:
							hideAllFragments();
							if (daiQuerenFragment == null) {
								daiQuerenFragment = new DaiQuerenFragment();
								// Arguments are set before the add transaction, while the fragment
								// is still unattached.
								daiQuerenFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction()
										.add(R.id.frameLayout,
												daiQuerenFragment)
										.commitAllowingStateLoss();
							} else {
								// Reuses the existing instance: show only reverses the earlier
								// hide, so the list's scroll position and loaded data survive the
								// switch.
								getSupportFragmentManager().beginTransaction().show(daiQuerenFragment)
										.commitAllowingStateLoss();
							}
							break;
						case R.id.yijiedan:
							hideAllFragments();
							if (peiSongFragment == null) {
								peiSongFragment = new PeiSongFragment();
								peiSongFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, peiSongFragment)
										.commitAllowingStateLoss();
							} else {
								getSupportFragmentManager().beginTransaction().show(peiSongFragment)
										.commitAllowingStateLoss();
							}
							break;
						case R.id.yiguanbi:
							hideAllFragments();
							if (quXiaoFragment == null) {
								quXiaoFragment = new QuXiaoFragment();
								quXiaoFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction()
										.add(R.id.frameLayout, quXiaoFragment)
										.commitAllowingStateLoss();
							} else {
								getSupportFragmentManager().beginTransaction().show(quXiaoFragment)
										.commitAllowingStateLoss();
							}
							break;
						case R.id.yiwancheng:
							hideAllFragments();
							if (wanChengFragment == null) {
								wanChengFragment = new WanChengFragment();
								wanChengFragment.setArguments(bundle);
								getSupportFragmentManager().beginTransaction()
										.add(R.id.frameLayout, wanChengFragment)
										.commitAllowingStateLoss();
							} else {
								getSupportFragmentManager().beginTransaction().show(wanChengFragment)
										.commitAllowingStateLoss();
							}
							break;
						}
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 隐藏所有的Fragment,避免多个Fragment显示在界面上。
	public void hideAllFragments() {
		if (daiQuerenFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(daiQuerenFragment)
					.commitAllowingStateLoss();
		}
		if (peiSongFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(peiSongFragment)
					.commitAllowingStateLoss();
		}
		if (quXiaoFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(quXiaoFragment)
					.commitAllowingStateLoss();
		}
		if (wanChengFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(wanChengFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// A field is filled only while it is still null, so the first attached instance of each
		// class is kept. During recreation super.onCreate reattaches the saved fragments and fills
		// these fields before onCreate's own null check runs.
		super.onAttachFragment(fragment);
		if (daiQuerenFragment == null && fragment instanceof DaiQuerenFragment)
			daiQuerenFragment = (DaiQuerenFragment) fragment;
		else if (peiSongFragment == null && fragment instanceof PeiSongFragment)
			peiSongFragment = (PeiSongFragment) fragment;
		else if (quXiaoFragment == null && fragment instanceof QuXiaoFragment)
			quXiaoFragment = (QuXiaoFragment) fragment;
		else if (wanChengFragment == null
				&& fragment instanceof WanChengFragment)
			wanChengFragment = (WanChengFragment) fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, which fixes the window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dd);
		initViews();
		type = MainActivity.userType;
		if (!type.equals("1")) {
			yiJieDanButton.setText("配送中");
			daiQuerenButton.setText("待确认");
		}
		bundle = new Bundle();
		bundle.putString("type", type);
		// After a recreation this field is already set by onAttachFragment, so no second
		// first-list fragment is stacked in the frame layout.
		if (daiQuerenFragment == null) {
			daiQuerenFragment = new DaiQuerenFragment();
			daiQuerenFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameLayout,daiQuerenFragment).commitAllowingStateLoss();
		}
	}
}
