/*
 * Collects an appointment form and posts it to a server: name, hospital, department, phone, two
 * dates each with a period label, and two radio choices. onCreate stamps today's date into both
 * date fields, finds the views, then binds listeners. The radio group listeners keep startPeriod,
 * endPeriod, oneselfValue and gender current. When submit is tapped, submitAppointment reads those
 * fields together with the text views. The hospital comes back from SearchHospital2Activity
 * through onActivityResult. The network call runs on its own thread and reports through
 * messageHandler, which shows a success or failure toast on the main thread.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.view.DateSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class YuyueActivity extends Activity implements OnClickListener {
	private TextView startDateText;
	private TextView endDateText;
	private Button submitButton;
	private ImageView backButton;
	private String startDate;
	private String endDate;

	private EditText nameInput;
	private EditText demandInput;
	private EditText phoneInput;
	private EditText departmentInput;
	/**
	 * These defaults equal the values the listeners assign for amStartRadio, amEndRadio,
	 * oneselfRadio1 and maleRadio. A group the user never touches therefore still sends a value.
	 */
	private String startPeriod = "上午";
	private String endPeriod = "上午";
	private String oneselfValue = "1";
	private String gender = "1";
	private RelativeLayout startDateLayout;
	private RelativeLayout endDateLayout;

	private RadioGroup startPeriodGroup;
	private RadioButton amStartRadio;
	private RadioButton pmStartRadio;

	private RadioGroup endPeriodGroup;
	private RadioButton amEndRadio;
	private RadioButton pmEndRadio;

	private RadioGroup oneselfGroup;
	private RadioButton oneselfRadio1;
	private RadioButton oneselfRadio2;
	private RadioButton oneselfRadio3;

	private RadioGroup genderGroup;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;

	private TextView searchView;
	private TextView hospitalText;
	private Button myButton;

	/**
	 * What 1 is sent after the server response has been read, and what 2 from the catch block. Any
	 * other code is ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				Toast.makeText(YuyueActivity.this, "提交成功", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 2)
			{
				Toast.makeText(YuyueActivity.this, "提交失败", Toast.LENGTH_SHORT)
						.show();
			}

		};
	};

	/**
	 * Empty or null input returns false before any matching. The pattern needs exactly 11 digits:
	 * a 1, then one of 3, 4, 5, 7 or 8, then nine more. A 10-digit string fails, and so does one
	 * starting with 12.
	 */
	public static boolean isValidPhone(String mobiles) {
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return mobiles.matches("[1][34578]\\d{9}");
		}
	}

	private void bindListeners() {
		// The pickers are seeded with startDate and endDate from onCreate. submitAppointment reads
		// the chosen dates back from startDateText and endDateText, not from these fields.
		startDateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DateSelectDialog di = new DateSelectDialog(YuyueActivity.this,
						startDate);
				di.showDatePicker(startDateText);
			}
		});

		endDateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateSelectDialog di = new DateSelectDialog(YuyueActivity.this,
						endDate);
				di.showDatePicker(endDateText);

			}
		});
		// Each group listener maps the checked button id to the string field sent with the
		// request. An id matching none of the buttons leaves the field unchanged.
		startPeriodGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						if (arg1 == amStartRadio.getId()) {
							startPeriod = "上午";
						} else if (arg1 == pmStartRadio.getId()) {
							startPeriod = "下午";
						}
					}
				});

		endPeriodGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						if (arg1 == amEndRadio.getId()) {
							endPeriod = "上午";

						} else if (arg1 == pmEndRadio.getId()) {
							endPeriod = "下午";
						}
					}
				});

		oneselfGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == oneselfRadio1.getId()) {
					oneselfValue = "1";
				} else if (checkedId == oneselfRadio2.getId()) {
					oneselfValue = "2";
				} else if (checkedId == oneselfRadio3.getId()) {
					oneselfValue = "3";
				}
			}
		});

		genderGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == maleRadio.getId()) {
					gender = "1";
				} else if (checkedId == femaleRadio.getId()) {
					gender = "2";
				}
			}
		});
	}

	/**
	 * Also writes startDate and endDate into the two date views, so onCreate must set both before
	 * calling this.
	 */
	private void initViews() {
		departmentInput = (EditText) findViewById(R.id.et_department);
		hospitalText = (TextView) findViewById(R.id.textView11);
		searchView = (TextView) findViewById(R.id.edit_search);
		myButton = (Button) findViewById(R.id.bt_my);
		submitButton = (Button) findViewById(R.id.button1);
		startDateText = (TextView) findViewById(R.id.inputDate);
		endDateText = (TextView) findViewById(R.id.inputDate2);
		startDateLayout = (RelativeLayout) findViewById(R.id.R1);
		endDateLayout = (RelativeLayout) findViewById(R.id.R2);

		startDateText.setText(startDate);
		endDateText.setText(endDate);

		nameInput = (EditText) findViewById(R.id.editText1);
		demandInput = (EditText) findViewById(R.id.editText3);
		phoneInput = (EditText) findViewById(R.id.editText4);

		genderGroup = (RadioGroup) findViewById(R.id.radioGroup3);
		maleRadio = (RadioButton) findViewById(R.id.radio30);
		femaleRadio = (RadioButton) findViewById(R.id.radio31);

		startPeriodGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		amStartRadio = (RadioButton) findViewById(R.id.radio0);
		pmStartRadio = (RadioButton) findViewById(R.id.radio1);

		endPeriodGroup = (RadioGroup) findViewById(R.id.RadioGroup01);
		amEndRadio = (RadioButton) findViewById(R.id.RadioButton01);
		pmEndRadio = (RadioButton) findViewById(R.id.RadioButton02);

		oneselfGroup = (RadioGroup) findViewById(R.id.radioGroup2);
		oneselfRadio1 = (RadioButton) findViewById(R.id.radio00);
		oneselfRadio2 = (RadioButton) findViewById(R.id.radio01);
		oneselfRadio3 = (RadioButton) findViewById(R.id.radio02);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Submit, the my-appointments button and the hospital search share the activity's onClick,
		// which dispatches on view id.
		submitButton.setOnClickListener(this);
		myButton.setOnClickListener(this);
		searchView.setOnClickListener(this);
		

	}

	/**
	 * An empty demand, or empty date text, is replaced by the literal string "null" before
	 * sending. Otherwise a date is sent as its text followed by its period. If the date view reads
	 * D and startPeriod is 上午, startTime is D followed by 上午. An empty date view sends "null"
	 * whatever the period.
	 */
	public void submitAppointment() {
		String name = nameInput.getText().toString();
		String hospital = hospitalText.getText().toString();
		String demand = demandInput.getText().toString();
		String phoneNum = phoneInput.getText().toString();
		String room = departmentInput.getText().toString();
		if (demand.equals("")) {
			demand = "null";
		}
		String tempStartDate = startDateText.getText().toString();
		String sendStartDate = tempStartDate + startPeriod;
		if (tempStartDate.equals("")) {
			sendStartDate = "null";
		}
		String tempEndDate = endDateText.getText().toString();
		String sendEndDate = tempEndDate + endPeriod;
		if (tempEndDate.equals("")) {
			sendEndDate = "null";
		}
		// Checks run in this order, and the first failure only shows a toast; nothing is sent. The
		// hospital text "搜索" is rejected just like an empty one.
		if (name.equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (!isValidPhone(phoneNum)) {
			Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
		} else if (hospital.equals("搜索") || hospital.equals("")) {
			Toast.makeText(this, "医院不能为空！", Toast.LENGTH_SHORT).show();
		} else if (room.equals("")) {
			Toast.makeText(this, "科室不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Besides the form values, the request carries fixed escortid and ordertype values. It
			// also carries the uid, device_token and phone entries read from the "gars"
			// preferences through PrefsHelper.
			final BasicNameValuePair escortid = new BasicNameValuePair(
					"escortid", "2");
			final BasicNameValuePair hospitalnvp = new BasicNameValuePair(
					"hospital", hospital);
			final BasicNameValuePair roomnvp = new BasicNameValuePair("room",
					room);
			final BasicNameValuePair namenvp = new BasicNameValuePair("name",
					name);
			final BasicNameValuePair gendernvp = new BasicNameValuePair(
					"gender", gender);
			final BasicNameValuePair startTime = new BasicNameValuePair(
					"startTime", sendStartDate);
			final BasicNameValuePair endTime = new BasicNameValuePair(
					"endTime", sendEndDate);
			final BasicNameValuePair oneself = new BasicNameValuePair("oneself",
					oneselfValue);
			final BasicNameValuePair demandnvp = new BasicNameValuePair(
					"demand", demand);
			final BasicNameValuePair telInput = new BasicNameValuePair(
					"phoneNumber", phoneNum);
			final BasicNameValuePair orderTypenvp = new BasicNameValuePair(
					"ordertype", "ec");
			final BasicNameValuePair userIdnvp = new BasicNameValuePair(
					"userid", PrefsHelper.getGarsString(this, "uid"));
			final BasicNameValuePair deviceTokennvp = new BasicNameValuePair(
					"device_token", PrefsHelper.getGarsString(
							getApplicationContext(), "device_token"));
			final BasicNameValuePair telnvp = new BasicNameValuePair("telphone",
					PrefsHelper.getGarsString(getApplicationContext(), "phone"));

			final List<NameValuePair> arn = new ArrayList<NameValuePair>();
			arn.add(escortid);
			arn.add(hospitalnvp);
			arn.add(roomnvp);
			arn.add(namenvp);
			arn.add(gendernvp);
			arn.add(startTime);
			arn.add(endTime);
			arn.add(oneself);
			arn.add(demandnvp);
			arn.add(telInput);
			arn.add(orderTypenvp);
			arn.add(userIdnvp);
			arn.add(deviceTokennvp);
			arn.add(telnvp);
			// The request runs off the main thread, and its outcome goes back through
			// messageHandler so the toast is shown on the main thread. The response body is only
			// logged. Any response that can be read as a string counts as success, and any
			// exception counts as failure.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "http://www.service.example/api/api-insert-escortorder.php";
						String resJong = EntityUtils.toString((HttpExecutor
								.execute(1, url, arn)));
						Log.i("TAG", "...RESJONG" + resJong);
						messageHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						messageHandler.sendEmptyMessage(2);
					}
				}
			}).start();

		}
	}

	/**
	 * Request code 0 is the code onClick uses to start the hospital search. Its "data" extra
	 * becomes hospitalText, which submitAppointment then validates. When data is null, nothing
	 * changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("!!!!!!!", ".........=" + requestCode + "        " + resultCode);
		if (data != null) {
			if (requestCode == 0

			) {
				hospitalText.setText(data.getStringExtra("data"));

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_search:
			Intent intent1 = new Intent(this, SearchHospital2Activity.class);
			startActivityForResult(intent1, 0);
			break;
		case R.id.button1:
			submitAppointment();
			break;

		case R.id.bt_my:
			Intent intent3 = new Intent(this, MyYuyueActivity.class);
			startActivity(intent3);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_yuyue);
		// startDate and endDate keep the trailing space added below, so both the initial date text
		// and the picker seeds carry it.
		SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
		String date = s.format(new Date(System.currentTimeMillis()));
		startDate = date + " ";
		endDate = date + " ";

		// initViews must come first, because bindListeners dereferences the views it finds.
		initViews();
		bindListeners();
	}

}
