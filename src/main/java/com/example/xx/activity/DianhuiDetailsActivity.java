/*
 * Shows one member's points and mark records for this drugstore. onCreate takes "tel" from the
 * intent and the store id from PrefsHelper, then starts loadPoints and waits on pointsLock until
 * that thread sets pointsDone. It does the same for loadMarks and marksLock, so the two fetches
 * run one after the other and each view is filled only after its fetch finishes. The add button
 * opens InsertActivity with the same tel.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.pharmacy.adapter.OrderRecordAdapter;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class DianhuiDetailsActivity extends Activity {
	/**
	 * Written by the points loader thread and read in onCreate only after the wait on pointsLock
	 * ends.
	 */
	String points;
	private String tel;
	private String drugstoreId;
	private TextView pointsTextView;
	private TextView exchangePointsTextView;
	private Button addButton;
	private Button exchangeButton;
	private ListView marksListView;
	private OrderRecordAdapter marksAdapter;
	private int itemLayoutId;
	private List<Map<String, String>> userMarks = new ArrayList<Map<String, String>>();
	private ImageView backImage;
	// Monitors the loader threads notify once they have finished
	private String marksLock = "a";
	private String pointsLock = "b";
	/**
	 * Both flags are set inside their monitor in a finally block, so the wait loops in onCreate
	 * end even when a request throws. The while loops also cover spurious wakeups.
	 */
	private boolean pointsDone;
	private boolean marksDone;

	/**
	 * Starts the fetch and returns points at once, before the thread has set it. onCreate ignores
	 * the return value and reads the field after waiting instead.
	 */
	private String loadPoints() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://www.pharmacy.example/app/api/api-get-user-marks-list.php?tel="
							+ tel + "&drugstoreid=" + drugstoreId;

					HttpEntity httpEntity = HttpExecutor.execute(
							0, url, null);

					String jsonString = EntityUtils.toString(httpEntity);
					points = ResponseParser.parseSumMark(jsonString);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (pointsLock) {
						pointsDone = true;
						pointsLock.notify();
					}
				}
			}
		}).start();
		return points;
	}

	private void initViews() {
		pointsTextView = (TextView) findViewById(R.id.textView_jf);
		exchangePointsTextView = (TextView) findViewById(R.id.textView_dhjf);
		addButton = (Button) findViewById(R.id.button1);
		exchangeButton = (Button) findViewById(R.id.button2);
	}

	/**
	 * Calls the same URL as loadPoints but parses the reply with parseSumMarkRecords. On failure
	 * userMarks keeps its previous value, initially an empty list.
	 */
	private List<Map<String, String>> loadMarks() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://www.pharmacy.example/app/api/api-get-user-marks-list.php?tel="
							+ tel
							+ "&drugstoreid="
							+ drugstoreId;
					HttpEntity httpEntity = HttpExecutor.execute(
							0, url, null);

					String jsonString = EntityUtils.toString(httpEntity);
					userMarks = ResponseParser.parseSumMarkRecords(jsonString);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (marksLock) {
						marksDone = true;
						marksLock.notify();
					}
				}
			}
		}).start();
		return userMarks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dianhui_details);
		backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tel = getIntent().getExtras().getString("tel");
		drugstoreId = PrefsHelper.getGarsString(getApplicationContext(), "Id");
		initViews();
		// The points view shows the member's tel; the fetched points go to the exchange view.
		pointsTextView.setText(tel);
		loadPoints();
		// Blocks the calling thread until the loader sets pointsDone and notifies pointsLock.
		synchronized (pointsLock) {
			try {
				while (!pointsDone) {
					pointsLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		exchangePointsTextView.setText(points);
		loadMarks();
		synchronized (marksLock) {
			try {
				while (!marksDone) {
					marksLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The adapter is built only after the marks wait, so userMarks already holds the parsed
		// records or the empty starting list.
		itemLayoutId = R.layout.huiyuan;
		marksAdapter = new OrderRecordAdapter(this, userMarks, itemLayoutId);
		marksListView = (ListView) findViewById(R.id.listView_dhxq);
		marksListView.setAdapter(marksAdapter);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), InsertActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("tel", tel);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		instance = this;

	}

	/**
	 * Static reference to the most recently created instance, assigned at the end of onCreate and
	 * never cleared here.
	 */
	public static Activity instance = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dianhui_details, menu);
		return true;
	}
}
