/*
 * Shows one place's details from the launching intent's extras, with two fragments that take turns
 * in container F1 under a radio group. onCreate initialises BitmapUtilsHolder, reads the extras,
 * fills the header views in init and adds a FragmentHuanjing on a fresh start; onAttachFragment
 * re-links fragments the manager restores after recreation. onCheckedChanged hides each known
 * fragment, then shows the one for the checked button or creates it on first use; the
 * FragmentRuanJian_jianshen receives the "id" extra as an argument. The phone button calls the
 * number in the "tel" extra.
 */
package com.quasalin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xx.fragment.FragmentHuanjing;
import com.example.xx.fragment.FragmentRuanJian_jianshen;
import com.example.xx.util.BitmapUtilsHolder;
import com.umeng.socialize.utils.Log;

public class PensionDetailsActivity_jianshen extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private Intent intent;
	private TextView backView;
	private TextView nameView;
	private TextView telView;
	private TextView titleView;
	private TextView addressView;
	private ImageView phoneButton;
	private RadioGroup radioGroup;
	private FragmentHuanjing fragment1;
	private FragmentRuanJian_jianshen fragment2;
	private ImageView image;
	/**
	 * Holds the "id" extra until it is passed to the FragmentRuanJian_jianshen when that fragment
	 * is first created.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pension_details_jianshen);
		// BitmapUtilsHolder.init receives this activity and R.drawable.black before any view or
		// fragment is set up.
		BitmapUtilsHolder.init(this, R.drawable.black);
		intent = getIntent();
		// Any absent extra comes back as null from getStringExtra, so id and the header texts may
		// be null.
		id = intent.getStringExtra("id");
		init();
		// The first tab is added on a fresh start only; on recreation the manager restores it and
		// onAttachFragment picks it up. commitAllowingStateLoss does not throw if the state has
		// already been saved.
		if (savedInstanceState == null) {
			fragment1 = new FragmentHuanjing();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.F1, fragment1).commitAllowingStateLoss();
		}

	}

	private void init() {
		image = (ImageView) findViewById(R.id.image1);
		phoneButton = (ImageView) findViewById(R.id.iv_phone);
		backView = (TextView) findViewById(R.id.textView_back);
		nameView = (TextView) findViewById(R.id.tv_name);
		telView = (TextView) findViewById(R.id.tv_tel);
		addressView = (TextView) findViewById(R.id.tv_address);
		titleView = (TextView) findViewById(R.id.tv_title);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(this);

		backView.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		nameView.setText(intent.getStringExtra("name"));
		addressView.setText(intent.getStringExtra("addr"));
		telView.setText(intent.getStringExtra("tel"));
		titleView.setText(intent.getStringExtra("title"));
		// When there is no "logo" extra, getIntExtra falls back to 0, and that value is passed to
		// setImageResource.
		image.setImageResource(intent.getIntExtra("logo",0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pension_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only a still-null field is assigned, so a fragment created here in onCreate or
		// onCheckedChanged is never replaced by a later attach.
		if (fragment1 == null && fragment instanceof FragmentHuanjing) {
			fragment1 = (FragmentHuanjing) fragment;
		} else if (fragment2 == null && fragment instanceof FragmentRuanJian_jianshen) {
			fragment2 = (FragmentRuanJian_jianshen) fragment;
		} else if (fragment1 == null && fragment instanceof FragmentHuanjing) {
			fragment1 = (FragmentHuanjing) fragment;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio0 and radio2 both use fragment1, so they show the same FragmentHuanjing; radio1
		// uses fragment2.
		switch (checkedId) {
		case R.id.radio0:
			Log.i("TAG", "0");
			// Every fragment is added to F1 and none is ever removed. Hiding all of them before
			// showing one keeps exactly the chosen one visible.
			hideFragments();
			if (fragment1 == null) {
				Log.i("TAG", "01");
				fragment1 = new FragmentHuanjing();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, fragment1).commit();
			} else {
				Log.i("TAG", "02");
				getSupportFragmentManager().beginTransaction().show(fragment1)
						.commit();
			}
			break;
		case R.id.radio1:
			Log.i("TAG", "1");
			hideFragments();
			// The FragmentRuanJian_jianshen is built only on first selection, with id set as its
			// argument before it is added; after that the existing instance is just shown.
			if (fragment2 == null) {
				Log.i("TAG", "12");
				fragment2 = new FragmentRuanJian_jianshen();
				Bundle bundle=new Bundle();
				bundle.putString("id", id);
				fragment2.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, fragment2).commit();
			} else {
				Log.i("TAG", "12");
				getSupportFragmentManager().beginTransaction().show(fragment2)
						.commit();
			}
			break;
		case R.id.radio2:
			Log.i("TAG", "2");
			hideFragments();
			if (fragment1 == null) {
				Log.i("TAG", "21");
				fragment1 = new FragmentHuanjing();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.F1, fragment1).commit();
			} else {
				Log.i("TAG", "22");
				getSupportFragmentManager().beginTransaction().show(fragment1)
						.commit();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Each hide is committed separately. Commits are queued, so these hides run before the show
	 * committed right after them.
	 */
	private void hideFragments() {
		if (fragment1 != null) {
			getSupportFragmentManager().beginTransaction().hide(fragment1)
					.commit();
		}
		if (fragment2 != null) {
			getSupportFragmentManager().beginTransaction().hide(fragment2)
					.commit();
		}
		if (fragment1 != null) {
			getSupportFragmentManager().beginTransaction().hide(fragment1)
					.commit();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			finish();
			break;
		case R.id.iv_phone:
			// ACTION_CALL dials immediately rather than opening the dialer, using "tel:" followed
			// by the "tel" extra exactly as received.
			Intent intent1 = new Intent(Intent.ACTION_CALL);
			Uri data = (Uri.parse("tel:" + intent.getStringExtra("tel")));
			intent1.setData(data);
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

}
