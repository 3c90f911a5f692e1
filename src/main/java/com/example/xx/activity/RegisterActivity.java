/*
 * Registration screen that switches between two fragments in the viewPager_register container
 * using a radio group. The fragments are created lazily and kept. A switch hides both and then
 * shows the chosen one, or adds it if it does not exist yet. The tags "yonghu" and "dianzhu" let
 * onCreate find the fragments again after the activity is recreated. A "classkey" extra of "guide"
 * hides the back button.
 */
package com.example.xx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.quasalin.R;
import com.example.xx.fragment.FragmentRegisterDianzhu;
import com.example.xx.fragment.FragmentRegisterYongHu;

public class RegisterActivity extends FragmentActivity {
	private ImageView backButton;
	private RadioGroup radioGroup;
	/**
	 * Static and assigned in each onCreate, so it holds the application context once this activity
	 * has been created.
	 */
	public static Context appContext;

	private FragmentRegisterYongHu yonghuFragment;
	private FragmentRegisterDianzhu dianzhuFragment;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the back image runs this reset; a system back press closes the screen
				// without it.
				MainActivity.updateState = "0";
				finish();
			}
		});

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb1:
							// Both fragments are hidden first, so only the selected one remains
							// visible.
							hideFragments();
							if (dianzhuFragment == null) {
								dianzhuFragment = new FragmentRegisterDianzhu();
								// The tag is what onCreate looks up after recreation; without it a
								// second copy would be added.
								getSupportFragmentManager().beginTransaction()
										.add(R.id.viewPager_register,
												dianzhuFragment, "dianzhu").commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(dianzhuFragment)
										.commit();
							}
							break;
						case R.id.rb2:
							hideFragments();
							if (yonghuFragment == null) {
								yonghuFragment = new FragmentRegisterYongHu();
								getSupportFragmentManager().beginTransaction()
										.add(R.id.viewPager_register,
												yonghuFragment, "yonghu").commit();
							} else {
								getSupportFragmentManager().beginTransaction()
										.show(yonghuFragment)
										.commit();
							}
							break;
						}
					}
				});
	}

	/**
	 * Each existing fragment is hidden in its own transaction. A fragment still null, because it
	 * was never shown, is skipped.
	 */
	protected void hideFragments() {
		if (dianzhuFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.hide(dianzhuFragment).commit();
		}
		if (yonghuFragment != null) {
			getSupportFragmentManager().beginTransaction().hide(yonghuFragment).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_register);
		appContext = getApplicationContext();
		// After recreation the fragment manager restores the added fragments itself, so they are
		// fetched by tag rather than re-added. dianzhuFragment stays null if it was never shown.
		if (savedInstanceState != null) {
			yonghuFragment = (FragmentRegisterYongHu) getSupportFragmentManager().findFragmentByTag("yonghu");
			dianzhuFragment = (FragmentRegisterDianzhu) getSupportFragmentManager().findFragmentByTag("dianzhu");
		} else {
			// On a fresh start the user fragment is added by default. The other fragment is
			// created only when rb1 is checked.
			yonghuFragment = new FragmentRegisterYongHu();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.viewPager_register, yonghuFragment, "yonghu").commit();
		}
		initViews();
		Intent intent = getIntent();
		try {
			String classe = intent.getStringExtra("classkey");
			// If the extra is absent, getStringExtra returns null and the call throws. The catch
			// then leaves the back button visible.
			if (classe.equals("guide")) {
				backButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
