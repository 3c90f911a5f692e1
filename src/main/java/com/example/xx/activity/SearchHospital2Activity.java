/*
 * Sends the keyword to the drugstore-list endpoint and narrows the reply to entries of type "2" in
 * a list the adapter shares. A tapped row goes back to the caller as its "storename" in the "data"
 * extra with RESULT_OK.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.ShopListAdapter;
import com.example.xx.util.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择医院：按名称搜索服务器上的医院（type 2），点击后以 extra data 返回医院名称。
 */
public class SearchHospital2Activity extends Activity {

	private EditText searchEdit;
	private ShopListAdapter adapter;
	private List<Map<String, String>> hospitals = new ArrayList<Map<String, String>>();
	/**
	 * Created once in onCreate and shared by every search and by the adapter.
	 */
	private RequestQueue mRequestQueue;

	private void search(String keyword) {
		String url = "http://www.pharmacy-service.example/yijianbao/api/api-get-drugstore-list.php?s="
				+ URLEncoder.encode(keyword);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hospitals.clear();
				for (Map<String, String> store : JsonParser.parseCommunityStores(response)) {
					// Calling "2".equals(...) drops rows that have no "type" instead of throwing.
					if ("2".equals(store.get("type"))) {
						hospitals.add(store);
					}
				}
				// The notify comes after hospitals is refilled in place, because the adapter holds
				// this same list object.
				adapter.notifyDataSetChanged();
				if (hospitals.isEmpty()) {
					Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		((TextView) findViewById(R.id.tv_title)).setText("选择医院");
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("请输入医院名称");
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
		adapter = new ShopListAdapter(hospitals, getApplicationContext(), mRequestQueue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match hospitals, since the adapter is built over that list.
				Intent data = new Intent();
				data.putExtra("data", hospitals.get(position).get("storename"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Runs an empty search when the screen opens, so the list fills before the user types
		// anything.
		search("");
	}
}
