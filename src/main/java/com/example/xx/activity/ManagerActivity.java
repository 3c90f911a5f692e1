/*
 * Lets the user switch five app features on or off with check boxes and saves the choices both on
 * the device and on the server. Pressing save stores each box as the string "true" or "false"
 * under its own key in the "gars" preferences and turns it into a View.VISIBLE or View.GONE flag.
 * A background thread then posts those five flags as JSON, along with an id read from preferences.
 * mHandler turns the server's reply into a failure or success toast on the UI thread. The five
 * visibility fields are the state passed from the click handler to submitRunnable, so they must be
 * set before the thread starts.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 管理设置
 */
public class ManagerActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_save;
	/**
	 * The boxes map in order to checkBox1..5 and to the pref keys Medicine_library,
	 * Medicine_remind, Medicine_identification, Current_pharmacy and Near_hospital.
	 */
	private CheckBox cb_drug_library, cb_drug_reminder, cb_drugs_identification,
			cb_pharmacy, cb_hospital;

	private List<CheckBox> cb;
	// View.VISIBLE = 显示，View.GONE = 隐藏
	private int libraryVisibility, remindVisibility, identificationVisibility, pharmacyVisibility, hospitalVisibility;
	private View view;

	/**
	 * One Toast is kept and reused through setText, so pressing save several times updates a
	 * single toast instead of queueing new ones.
	 */
	private Toast toast;


	/**
	 * Must run after setContentView, because findViewById only finds views in the layout that has
	 * already been set.
	 */
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);

		cb_drug_library = (CheckBox) findViewById(R.id.checkBox1);
		cb_drug_reminder = (CheckBox) findViewById(R.id.checkBox2);
		cb_drugs_identification = (CheckBox) findViewById(R.id.checkBox3);
		cb_pharmacy = (CheckBox) findViewById(R.id.checkBox4);
		cb_hospital = (CheckBox) findViewById(R.id.checkBox5);
	}

	/**
	 * Needs initViews to have run first, since both listeners are attached to iv_back and tv_save.
	 */
	private void setListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches store each box in prefs as "true" or "false" and set its flag to
				// View.VISIBLE (shown) or View.GONE (hidden).
				if(MainActivity.instance.medicationsFragment != null) {
					if(cb_drug_library.isChecked()){
						saveLibrary("true");
						libraryVisibility = View.VISIBLE;
					} else {
						saveLibrary("false");
						libraryVisibility = View.GONE;
					}
					if(cb_drug_reminder.isChecked()){
						saveRemind("true");
						remindVisibility = View.VISIBLE;
					} else {
						saveRemind("false");
						remindVisibility = View.GONE;
					}
					if(cb_drugs_identification.isChecked()){
						saveIdentification("true");
						identificationVisibility = View.VISIBLE;
					} else {
						saveIdentification("false");
						identificationVisibility = View.GONE;
					}
					if(cb_pharmacy.isChecked()){
						savePharmacy("true");
						pharmacyVisibility = View.VISIBLE;
					} else {
						savePharmacy("false");
						pharmacyVisibility = View.GONE;
					}
					if(cb_hospital.isChecked()){
						saveHospital("true");
						hospitalVisibility = View.VISIBLE;
					} else {
						saveHospital("false");
						hospitalVisibility = View.GONE;
					}
				} else {
					if(cb_drug_library.isChecked()){
						saveLibrary("true");
						libraryVisibility = View.VISIBLE;
					} else {
						saveLibrary("false");
						libraryVisibility = View.GONE;
					}
					if(cb_drug_reminder.isChecked()){
						saveRemind("true");
						remindVisibility = View.VISIBLE;
					} else {
						saveRemind("false");
						remindVisibility = View.GONE;
					}
					if(cb_drugs_identification.isChecked()){
						saveIdentification("true");
						identificationVisibility = View.VISIBLE;
					} else {
						saveIdentification("false");
						identificationVisibility = View.GONE;
					}
					if(cb_pharmacy.isChecked()){
						savePharmacy("true");
						pharmacyVisibility = View.VISIBLE;
					} else {
						savePharmacy("false");
						pharmacyVisibility = View.GONE;
					}
					if(cb_hospital.isChecked()){
						saveHospital("true");
						hospitalVisibility = View.VISIBLE;
					} else {
						saveHospital("false");
						hospitalVisibility = View.GONE;
					}
				}
				// The flags above must be set before the thread starts, because submitRunnable
				// reads the five visibility flags when it runs. The upload runs off the main thread because
				// Android rejects network calls on it.
				new Thread(submitRunnable).start();
			}
		});
	}

	/**
	 * 保存用药情况
	 */
	protected void saveLibrary(String string) {
		// Each save method opens the private "gars" file and uses commit(), which writes to disk
		// at once on the calling thread, here the UI thread; the value is a string, not a boolean.
		SharedPreferences pref = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Medicine_library",string);
		editor.commit();
	}
	
	/**
	 * 保存用药情况
	 */
	protected void saveRemind(String string) {
		// Same pattern as saveLibrary, under the key Medicine_remind.
		SharedPreferences pref = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Medicine_remind",string);
		editor.commit();
	}
	/**
	 * 保存用药情况
	 */
	protected void saveIdentification(String string) {
		SharedPreferences pref = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Medicine_identification",string);
		editor.commit();
	}
	/**
	 * 保存用药情况
	 */
	protected void savePharmacy(String string) {
		// Same pattern, under the key Current_pharmacy.
		SharedPreferences pref = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Current_pharmacy",string);
		editor.commit();
	}
	/**
	 * 保存用药情况
	 */
	protected void saveHospital(String string) {
		SharedPreferences pref = getSharedPreferences("gars",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Near_hospital",string);
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		cb = new ArrayList<CheckBox>();
		cb.add((CheckBox) findViewById(R.id.checkBox1));
		cb.add((CheckBox) findViewById(R.id.checkBox2));
		cb.add((CheckBox) findViewById(R.id.checkBox3));
		cb.add((CheckBox) findViewById(R.id.checkBox4));
		cb.add((CheckBox) findViewById(R.id.checkBox5));
		initViews();
		view = getLayoutInflater().inflate(R.layout.medications_fragment, null);
		setListeners();
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread; what 1 means
	 * failure and 2 means success, and any other value is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// On the first message the toast is created; after that the same instance is
				// reused.
				if (toast != null) {
					toast.setText( "选择失败！!");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(ManagerActivity.this, "选择失败！!", Toast.LENGTH_SHORT);
					toast.show();
				}
				return;
			} else if (msg.what == 2) {
				if (toast != null) {
					toast.setText( "选择成功！!");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(ManagerActivity.this, "选择成功！!", Toast.LENGTH_SHORT);
					toast.show();
				}
				return;
			}
		}
	};

	/**
	 * Runs on the worker thread started by the save button and must not touch views directly; it
	 * reports back only through mHandler.
	 */
	Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject jss = new JSONObject();
				// Each value is the int flag, not the pref string, so View.VISIBLE is sent as 0
				// and View.GONE as 8; e.g. only library checked gives medicine_library 0 and the
				// other four 8.
				jss.put("medicine_library", libraryVisibility);
				jss.put("medicine_remind", remindVisibility);
				jss.put("medicine_identification", identificationVisibility);
				jss.put("current_pharmacy", pharmacyVisibility);
				jss.put("near_hospital", hospitalVisibility);
				jss.put("audit", "able");
				Log.i("TAG", "jss=" + jss);

				// The request is posted as three form fields: jsonid taken from the "BDId" pref,
				// the fixed data_type "function", and data holding the JSON text.
				BasicNameValuePair id = new BasicNameValuePair("jsonid", ""
						+ PrefsHelper.getGarsString(getApplicationContext(),
								"BDId"));
				BasicNameValuePair data_type = new BasicNameValuePair(
						"data_type", "function");
				BasicNameValuePair data = new BasicNameValuePair("data",
						jss.toString());
				List<NameValuePair> lists = new ArrayList<NameValuePair>();
				lists.add(id);
				lists.add(data_type);
				lists.add(data);
				HttpEntity response = HttpExecutor
						.execute(
								1,
								"http://www.server.example/app/api/api-set-jsondata.php",
								lists);
				String result = EntityUtils.toString(response);
				// Only an error code of exactly "0" counts as success (message 2); any other code
				// sends message 1.
				if (!ResponseParser.parseErrorMessage(result).equals("0")) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};
}
