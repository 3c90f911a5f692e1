/*
 * Runs a complaint form with area, hospital and department spinners, a bed number, two rating
 * bars, free text and a phone number. onCreate binds views in init, wires the expand toggles and
 * rating listeners in onclick, fills the spinners, then calls onchange so each area choice reloads
 * the hospital list. The rating listeners write the shared directorRating and workerRating
 * strings, which doClick reads along with the other fields. doClick validates the form and posts
 * eight name/value pairs on a worker thread. myHandler shows the outcome on the main thread and
 * closes the screen on success.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SuggestActivity extends Activity {

	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private RelativeLayout layout3;

	private Spinner areaSpinner;
	private Spinner hospitalSpinner;
	private Spinner departmentSpinner;
	private EditText bedNumberEdit;
	private EditText suggestEdit;

	/**
	 * Each flag mirrors one expandable panel and starts false, so the first click on its header
	 * sets the panel VISIBLE whatever the layout declared.
	 */
	private boolean isshow = false;
	private boolean isshow1 = false;
	private boolean isshow2 = false;

	private RatingBar ratingBar0;
	private RatingBar ratingBar1;
	
	private TextView directorRatingText;
	private TextView workerRatingText;

	/**
	 * Sent as "0" when the user never touches the matching rating bar.
	 */
	private String directorRating = "0";
	private String workerRating = "0";

	private ImageView iv;

	/**
	 * Built with no Looper argument during activity construction on the main thread, so
	 * handleMessage runs there. Code 1 means the post succeeded and closes the form. Code 2 keeps
	 * it open so the user can resubmit.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(SuggestActivity.this, "提交成功", Toast.LENGTH_LONG)
						.show();
				SuggestActivity.this.finish();
			} else if (msg.what == 2) {
				Toast.makeText(SuggestActivity.this, "提交失败", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	// 手机号：1 开头，第二位为 3/5/7/8，共 11 位
	public static boolean isValidPhone(String phoneNumber) {
		// TextUtils.isEmpty treats null and "" alike. matches needs the whole string to fit, so
		// "13812345678" passes, "12812345678" fails on the second digit and "1381234567" fails on
		// length.
		if (TextUtils.isEmpty(phoneNumber))
			return false;
		else
			return phoneNumber
					.matches("[1][3578]\\d{9}");
	}

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout.
	 * telEdit and expandLayout1 to expandLayout3 are declared lower in the class but set here.
	 */
	private void init() {
		areaSpinner = (Spinner) findViewById(R.id.sp0);
		hospitalSpinner = (Spinner) findViewById(R.id.sp1);
		departmentSpinner = (Spinner) findViewById(R.id.sp2);
		bedNumberEdit = (EditText) findViewById(R.id.cw);
		suggestEdit = (EditText) findViewById(R.id.editText1);
		telEdit = (EditText) findViewById(R.id.editText2);
		layout1 = (RelativeLayout) findViewById(R.id.R1);
		layout2 = (RelativeLayout) findViewById(R.id.R2);
		layout3 = (RelativeLayout) findViewById(R.id.R3);

		expandLayout1 = (LinearLayout) findViewById(R.id.L1);
		expandLayout2 = (LinearLayout) findViewById(R.id.L2);
		expandLayout3 = (LinearLayout) findViewById(R.id.L3);

		ratingBar0 = (RatingBar) findViewById(R.id.RatingBar01);
		directorRatingText = (TextView) findViewById(R.id.tt1);

		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		workerRatingText = (TextView) findViewById(R.id.tt2);

		iv = (ImageView) this.findViewById(R.id.iv_back);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
		});
	}

	private void onchange() {
		areaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Spinner parent = (Spinner) arg0;
				// The cast works because areaSpinner's adapter is built from a string-array
				// resource.
				String str = (String) parent.getItemAtPosition(arg2);

				// Starts as the qg list, so any area other than the four named below falls back to
				// qg.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(SuggestActivity.this, R.array.qg,
								android.R.layout.simple_spinner_item);

				if (str.equals("-全国-")) {
					adapter = ArrayAdapter.createFromResource(
							SuggestActivity.this, R.array.qg,
							android.R.layout.simple_spinner_item);

				} else if (str.equals("北京市")) {

					adapter = ArrayAdapter.createFromResource(
							SuggestActivity.this, R.array.bj,
							android.R.layout.simple_spinner_item);

				} else if (str.equals("天津市")) {

					adapter = ArrayAdapter.createFromResource(
							SuggestActivity.this, R.array.tj,
							android.R.layout.simple_spinner_item);

				} else if (str.equals("辽宁省")) {

					adapter = ArrayAdapter.createFromResource(
							SuggestActivity.this, R.array.ln,
							android.R.layout.simple_spinner_item);

				}

				// Replacing hospitalSpinner's adapter resets its selection to the first entry each time
				// areaSpinner changes.
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				hospitalSpinner.setAdapter(adapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	private void onclick() {
		// Each header click flips its own flag and panel independently; the three panels can be
		// open at once.
		layout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isshow == false) {
					expandLayout1.setVisibility(View.VISIBLE);
					isshow = true;
				} else {
					expandLayout1.setVisibility(View.GONE);
					isshow = false;
				}
			}

		});

		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isshow1 == false) {
					expandLayout2.setVisibility(View.VISIBLE);
					isshow1 = true;
				} else {
					expandLayout2.setVisibility(View.GONE);
					isshow1 = false;
				}
			}
		});

		layout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isshow2 == false) {
					expandLayout3.setVisibility(View.VISIBLE);
					isshow2 = true;
				} else {
					expandLayout3.setVisibility(View.GONE);
					isshow2 = false;
				}
			}
		});

		ratingBar0.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only whole values 0 to 5 are mapped. Any other rating leaves the label and directorRating
				// as they were.
				if (rating == 0.0) {

					directorRatingText.setText("请您评分");
					directorRating = "0";

				} else if (rating == 1.0) {

					directorRatingText.setText("很不满意");
					directorRating = "1";

				} else if (rating == 2.0) {

					directorRatingText.setText("不满意");
					directorRating = "2";

				} else if (rating == 3.0) {

					directorRatingText.setText("一般");
					directorRating = "3";

				} else if (rating == 4.0) {

					directorRatingText.setText("满意");
					directorRating = "4";

				} else if (rating == 5.0) {

					directorRatingText.setText("非常满意");
					directorRating = "5";

				}

			}
		});

		ratingBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Same mapping as ratingBar0, but writes workerRatingText and workerRating.
				if (rating == 0.0) {

					workerRatingText.setText("请您评分");
					workerRating = "0";

				} else if (rating == 1.0) {

					workerRatingText.setText("很不满意");
					workerRating = "1";

				} else if (rating == 2.0) {

					workerRatingText.setText("不满意");
					workerRating = "2";

				} else if (rating == 3.0) {

					workerRatingText.setText("一般");
					workerRating = "3";

				} else if (rating == 4.0) {

					workerRatingText.setText("满意");
					workerRating = "4";

				} else if (rating == 5.0) {

					workerRatingText.setText("非常满意");
					workerRating = "5";

				}
			}

		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggest);

		// init must come before onclick, onchange and the adapter calls, since they all
		// dereference the views it binds.
		init();

		onclick();

		// hospitalSpinner starts with the qg list. After onchange registers its listener, hospitalSpinner follows
		// whatever areaSpinner selects.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.province,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(adapter);

		ArrayAdapter<CharSequence> adapter_0 = ArrayAdapter
				.createFromResource(this, R.array.qg,
						android.R.layout.simple_spinner_item);
		adapter_0
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hospitalSpinner.setAdapter(adapter_0);

		// Registered only after both spinners have adapters, so the listener never meets a spinner
		// without data.
		onchange();
		

		ArrayAdapter<CharSequence> adapter_1 = ArrayAdapter
				.createFromResource(this, R.array.ks,
						android.R.layout.simple_spinner_item);
		adapter_1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		departmentSpinner.setAdapter(adapter_1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.suggest, menu);
		return true;
	}

	/**
	 * Set in init, not at declaration; they are null until onCreate has run.
	 */
	private EditText telEdit;
	private LinearLayout expandLayout1;
	private LinearLayout expandLayout2;
	private LinearLayout expandLayout3;

	/**
	 * Reads the form, validates it and starts the upload. Nothing is sent when the text is empty
	 * or the phone fails isValidPhone.
	 */
	public void doClick(View v) {
		String suggest = suggestEdit.getText().toString();
		final String tel = telEdit.getText().toString();
		String area = areaSpinner.getSelectedItem().toString();
		String hospital = hospitalSpinner.getSelectedItem().toString();
		String department = departmentSpinner.getSelectedItem().toString();
		String bedNumber = bedNumberEdit.getText().toString();

		// Placeholder choices and an empty bed number become the four-letter text "null", not Java
		// null. For example, an untouched department spinner sends room=null as text.
		if (area.equals("-全国-")) {
			area = "null";
		}
		if (hospital.equals("-医院-")) {
			hospital = "null";
		}
		if (department.equals("-科室-")) {
			department = "null";
		}
		if (bedNumber.equals("")) {
			bedNumber = "null";
		}

		// Checked after the placeholder swap, and only against exactly "", so text made only of
		// spaces is accepted.
		if (suggest.equals("")) {
			Toast.makeText(SuggestActivity.this, "投诉不能为空", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// An invalid number only shows a toast; the user stays on the form with all inputs kept.
		if (!isValidPhone(tel)) {
			Toast.makeText(SuggestActivity.this, "手机格式不正确", Toast.LENGTH_LONG)
					.show();
		} else {

			final BasicNameValuePair p1 = new BasicNameValuePair("city", area);
			final BasicNameValuePair p2 = new BasicNameValuePair("hospital", hospital);
			final BasicNameValuePair p3 = new BasicNameValuePair("room", department);
			final BasicNameValuePair p4 = new BasicNameValuePair("bednumber",
					bedNumber);
			final BasicNameValuePair p5 = new BasicNameValuePair("director",
					directorRating);
			final BasicNameValuePair p6 = new BasicNameValuePair("worker",
					workerRating);
			final BasicNameValuePair p7 = new BasicNameValuePair("suggest",
					suggest);
			final BasicNameValuePair p8 = new BasicNameValuePair("tel", tel);

			// Pairs are added in form order: city, hospital, room, bednumber, director, worker,
			// suggest, tel.
			final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(p1);
			params.add(p2);
			params.add(p3);
			params.add(p4);
			params.add(p5);
			params.add(p6);
			params.add(p7);
			params.add(p8);

			// The request runs off the main thread, which Android requires for network calls.
			// params is final, so the Runnable can capture it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The response entity is read fully into a String and printed. Its
						// contents are not checked, so any response that arrives without an
						// exception counts as success.
						String result = EntityUtils.toString(HttpExecutor
								.execute(
										1,
										"http://www.server.example:8080/cgi/owifi-insert.php?token=YOUR_TOKEN&key=app-jianyi",
										params));
						System.out.println(result);
						myHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(2);
					}

				}

			}).start();
		}
	}
}
