/*
 * Edits and publishes a notice. onCreate loads the "BDId" value and prefills the editor from the
 * "text" entry in the "gars" preferences. Tapping publish runs submitRunnable on a new thread,
 * which saves the text back to the same entry and sends it through HttpExecutor. The parsed
 * response code reaches mHandler as message 1 (failure) or 2 (success), and mHandler shows the
 * matching toast on the main thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PublishActivity extends Activity {
	private TextView tvPublish;
	private EditText etNotice;
	private ImageView backButton;
	private String noticeText;
	private String bdId;
	/**
	 * A single toast is reused, so repeated results replace the visible text instead of queuing
	 * new toasts.
	 */
	private Toast toast;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		tvPublish = (TextView) findViewById(R.id.tv_publish);
		etNotice = (EditText) findViewById(R.id.et_notice);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts its own thread, so several quick taps send several requests.
				new Thread(submitRunnable).start();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		bdId = PrefsHelper.getGarsString(getApplicationContext(), "BDId");
		initViews();
		setListeners();
		// This reads the same preferences file and key that submitRunnable writes, so the last
		// submitted text reappears the next time the screen opens.
		String notice = getSharedPreferences("gars", MODE_PRIVATE).getString(
				"text", "");
		etNotice.setText(notice);

	}

	/**
	 * Runs off the main thread and reports back only through mHandler. Views other than reading
	 * etNotice are not touched here.
	 */
	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			noticeText = etNotice.getText().toString();
			SharedPreferences.Editor sharedPreferences = getSharedPreferences(
					"gars", MODE_PRIVATE).edit();
			sharedPreferences.putString("text", noticeText);
			// commit writes synchronously, which blocks only this worker thread.
			sharedPreferences.commit();

			try {
				JSONObject jsonObject = new JSONObject();
				// For example, the text "Closed today" becomes the data parameter
				// {"notices":"Closed today"}.
				jsonObject.put("notices", noticeText);

				// String concatenation turns a null bdId into the text "null" rather than failing.
				NameValuePair id = new BasicNameValuePair("jsonid", bdId + "");
				NameValuePair type = new BasicNameValuePair("data_type",
						"notice");
				NameValuePair data = new BasicNameValuePair("data",
						jsonObject.toString());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(id);
				params.add(type);
				params.add(data);

				String resJson = EntityUtils.toString(HttpExecutor
						.execute(
								1,
								"http://www.service.example/yijianbao/api/api-set-jsondata.php",
								params));
				Log.i("TAG", "resJson=" + resJson);
				// "0" means the notice was published
				if (!ResponseParser.parseErrorMessage(resJson).equals("0")) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/**
	 * Created as a field on the main thread, so handleMessage runs there and can show toasts
	 * posted from the worker.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the failure text and what 2 the success text, matching the two
			// sendEmptyMessage calls in submitRunnable.
			if (msg.what == 1) {
				if (toast != null) {
					toast.setText("发布失败！!");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(PublishActivity.this, "发布失败！!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} else if (msg.what == 2) {
				if (toast != null) {
					toast.setText("发布成功！!");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				} else {
					toast = Toast.makeText(PublishActivity.this, "发布成功！!",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	};
}
