package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pharmacy.adapter.CoachListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Shows the coach list fetched from the gym coach API.
 */
public class JiaoLianActivity extends Activity implements View.OnClickListener {

	private String itemId;

	private CoachListAdapter adapter;
	private ListView listView;
	private TextView backView;
	private Intent intent;
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> list;

	/**
	 * Runs on the main thread, so the adapter's list is only changed and announced from here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dataList.clear();
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initViews() {

		listView = (ListView) findViewById(R.id.listView1);
		backView = (TextView) findViewById(R.id.textView_back);
		backView.setOnClickListener(this);

	}

	/**
	 * The request runs off the main thread. The handler refills dataList in place because the
	 * adapter holds this same list instance. On failure, the list stays empty without notice.
	 */
	private void loadData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpEntity entity = HttpExecutor.execute(0,ApiUrls.gymCoachUrl(itemId),null);
					list = JsonParser.parseDoctorList(EntityUtils
							.toString(entity));
					handler.sendEmptyMessage(1);
				} catch (Exception ex) {
				}
			}
		}).start();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Placed before setContentView, which the window feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiao_lian);
		BitmapUtilsHolder.init(this, R.drawable.morentouxiang);

		intent = getIntent();
		itemId = intent.getStringExtra("id");

		initViews();

		adapter = new CoachListAdapter(getApplicationContext(), dataList);
		listView.setAdapter(adapter);

		loadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.jiao_lian, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
