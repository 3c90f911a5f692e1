/*
 * Runs each search on a new thread: it fetches the nearby list for x,y through HttpExecutor and
 * keeps the rows whose name contains the keyword. It then posts the result to a main-thread
 * Handler, which swaps it into the adapter's list. The title comes from the "title" extra.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.HospitalListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * 按名称搜索 x,y（纬度、经度）附近的养老院，结果点击进入对应主页。
 */
public class SearchhospitalActivity extends Activity {

	private String x;
	private String y;
	private EditText searchEdit;
	private HospitalListAdapter adapter;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	/**
	 * Created on the UI thread as a field, so handleMessage runs there and may touch the adapter;
	 * the message code is not checked.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			items.clear();
			// The cast is unchecked, and msg.obj is always the List built in search().
			items.addAll((List<Map<String, String>>) msg.obj);
			adapter.notifyDataSetChanged();
			if (items.isEmpty()) {
				Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void search(final String keyword) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The list starts empty and is always posted, so a failed request shows an empty
				// list and the "无记录" toast instead of an error.
				List<Map<String, String>> found = new ArrayList<Map<String, String>>();
				try {
					String response = EntityUtils.toString(HttpExecutor.execute(0,
							ApiUrls.endowmentDistanceUrl(x, y, "0", "0"), null));
					for (Map<String, String> row : JsonParser.parseGymList(response)) {
						// An empty keyword matches every name, so it keeps all rows.
						if (row.get("name").contains(keyword)) {
							found.add(row);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(1, found).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		x = getIntent().getStringExtra("x");
		y = getIntent().getStringExtra("y");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		searchEdit = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchEdit.getText().toString().trim());
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new HospitalListAdapter(items, this, Volley.newRequestQueue(getApplicationContext()), 8);
		listView.setAdapter(adapter);
	}
}
