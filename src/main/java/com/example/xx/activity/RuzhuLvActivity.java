/*
 * Shows the stores registered under the current phone number, each with its review status.
 * onCreate binds the views, attaches StoreListAdapter to the shared items list and calls
 * loadStores. loadStores fetches and parses the stores on a worker thread into list, then signals
 * handler, which copies list into items on the main thread and refreshes the adapter.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

public class RuzhuLvActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created instance, so other code can reach this screen.
	 */
	public static RuzhuLvActivity instance;

	private ListView listView;
	private ImageView backView;
	private StoreListAdapter adapter;
	private List<Map<String, String>> list = null;
	/**
	 * The adapter holds this same list object. The handler refills it in place on the main thread,
	 * so the adapter sees new rows once notified.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is ever sent. After a failed fetch nothing arrives, and the shown
			// list stays as it was.
			if (msg.what == 1) {
				items.clear();
				items.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	};

	class StoreListAdapter extends BaseAdapter {

		private TextView nameText;
		private TextView statusText;

		private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

		private Context context;

		public StoreListAdapter(Context context,
				List<Map<String, String>> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int id) {
			return items.get(id);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int id, View view, ViewGroup parent) {

			// A new row is inflated on every call; the recycled view passed in is not reused.
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.ruzhu_item, parent, false);

			nameText = (TextView) convertView.findViewById(R.id.textView1);
			statusText = (TextView) convertView.findViewById(R.id.textView2);

			nameText.setText(items.get(id).get("name"));
			// Status "0", "1" and "2" map to gray, green and red labels. Any other value leaves
			// the default text of the row layout.
			if (items.get(id).get("status").equals("0")) {
				statusText.setText("正在审核");
				statusText.setTextColor(Color.GRAY);
			} else if (items.get(id).get("status").equals("1")) {
				statusText.setText("审核通过");
				statusText.setTextColor(Color.GREEN);
			} else if (items.get(id).get("status").equals("2")) {
				statusText.setText("审核被拒");
				statusText.setTextColor(Color.RED);
			}

			return convertView;
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView1);

		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {

	}

	/**
	 * The phone number goes in the tel query parameter, with first argument 0 and no body params.
	 * Parsing happens on the worker thread, so only the list swap runs on the UI thread.
	 */
	public void loadStores() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String responseString = EntityUtils.toString(HttpExecutor
							.execute(
									0,
									"https://www.service-host.example/yjgj-ly/drugs/index.php/Admin/Index/getRegrugstore.html?tel="
											+ MainActivity.phone, null));
					list = ResponseParser.parseDrugstoreStatuses(responseString);

					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ruzhu_lv);
		instance = this;

		initViews();
		initData();

		// The adapter must be set before loadStores starts, because handler calls
		// notifyDataSetChanged on it.
		adapter = new StoreListAdapter(this, items);
		listView.setAdapter(adapter);
		loadStores();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ruzhu_lv, menu);
		return true;
	}

}
