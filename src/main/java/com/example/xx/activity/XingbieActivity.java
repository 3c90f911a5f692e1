/*
 * Gender picker that saves the choice in "gars" shared preferences and sends it to the server. The
 * two checkboxes act as a pair where at most one is ticked, and their state is mirrored in
 * SettingActivity's static maleChecked and femaleChecked flags. On save, those flags decide the
 * stored value ("男", "女" or empty), which is read back and sent in a GET on a background thread.
 * The screen closes at once, without waiting for the reply.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class XingbieActivity extends Activity {

	private TextView saveButton;
	private TextView backButton;
	private String phone;
	private String gender;

	private CheckBox maleCheckBox;

	private CheckBox femaleCheckBox;

	private void initViews() {
		maleCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		femaleCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		backButton = (TextView) findViewById(R.id.textView4);
		saveButton = (TextView) findViewById(R.id.textView5);
	}

	private void setupListeners() {
		maleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Unticking the other box fires that box's listener with false, which clears its
				// static flag, so the two flags never both stay true.
				if (isChecked) {
					femaleCheckBox.setChecked(false);
					SettingActivity.maleChecked = true;
				} else {
					SettingActivity.maleChecked = false;
				}

			}
		});
		femaleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					maleCheckBox.setChecked(false);
					SettingActivity.femaleChecked = true;
				} else {
					SettingActivity.femaleChecked = false;
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getPhone also refreshes the phone field, which the check below and the request
				// URL depend on.
				getPhone();
				if (phone.equals("")) {
					Toast.makeText(XingbieActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				} else {
					// If both boxes were unticked, both flags are false and an empty gender is
					// saved.
					if (SettingActivity.maleChecked) {
						saveGender("男");
					} else if (SettingActivity.femaleChecked) {
						saveGender("女");
					} else {
						saveGender("");
					}

					// saveGender uses commit, which writes synchronously, so this read returns the
					// value just stored.
					final String gender = getSavedGender();
					// The request runs off the main thread. The reply body is read and thrown
					// away, and any error is only printed.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								HttpEntity entity = HttpExecutor.execute(0,
										"http://www.service.example/yijianbao/api/api-set-user-gender.php?tel="
												+ phone + "&gender=" + gender,
										null);
								EntityUtils.toString(entity);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}).start();
					// Runs right after the thread starts, so the screen closes before the server
					// answers.
					finish();
				}
			}
		});
	}

	/**
	 * Stores the gender under "gender" in the private "gars" preferences file.
	 */
	protected void saveGender(String string) {
		SharedPreferences sf = getSharedPreferences("gars", MODE_PRIVATE);
		SharedPreferences.Editor edit = sf.edit();
		edit.putString("gender", string);
		edit.commit();
	}

	/**
	 * Returns an empty string when no phone is stored, which the save click treats as not logged
	 * in.
	 */
	public String getPhone() {
		SharedPreferences sf = getSharedPreferences("gars", MODE_PRIVATE);
		phone = sf.getString("phone", "");
		return phone;
	}

	protected String getSavedGender() {
		SharedPreferences sf = getSharedPreferences("gars", MODE_PRIVATE);
		gender = sf.getString("gender", "");
		return gender;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xingbie);

		initViews();
		setupListeners();
		// The listeners are already set, so this default tick also sets maleChecked and unticks
		// the female box. The checks below then copy both boxes into the static flags again.
		maleCheckBox.setChecked(true);
		if (maleCheckBox.isChecked()) {
			SettingActivity.maleChecked = true;
		} else {
			SettingActivity.maleChecked = false;
		}
		if (femaleCheckBox.isChecked()) {
			SettingActivity.femaleChecked = true;
		} else {
			SettingActivity.femaleChecked = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xingbie, menu);
		return true;
	}

}
