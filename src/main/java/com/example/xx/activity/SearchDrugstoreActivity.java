/*
 * Each search downloads the full nearby list for x,y with the insurance, chain and delivery flags
 * at 0 and an empty city. It then keeps the rows whose name contains the keyword. Results live in
 * one list shared with the adapter, which is cleared and refilled on each successful response.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按名称搜索 x,y（纬度、经度）附近的药店，结果点击进入药店主页。
 */
public class SearchDrugstoreActivity extends Activity {

	private String x;
	private String y;
	private EditText searchEdit;
	/**
	 * Built in onCreate over items, so the list must be changed in place and then notified rather
	 * than replaced.
	 */
	private HospitalListAdapter adapter;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * One HttpUtils instance serves every search from this screen.
	 */
	private HttpUtils httpUtils = new HttpUtils();

	private void search(final String keyword) {
		// The keyword is not part of the request, so filtering happens on the device after the
		// response.
		String url = "http://www.pharmacy.example/app/api/api-get-distance.php?x=" + x + "&y=" + y
				+ "&isInsurance=0&isChain=0&isDelivere=0&city=";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list is cleared only on success, so after a network failure the previous
				// results stay on screen.
				items.clear();
				for (Map<String, String> row : JsonParser.parseGymList(responseInfo.result)) {
					// contains() is case-sensitive and matches anywhere: keyword "康" keeps "健康药房"
					// and "康宁药店", and an empty keyword keeps every row.
					if (row.get("name").contains(keyword)) {
						items.add(row);
					}
				}
				adapter.notifyDataSetChanged();
				if (items.isEmpty()) {
					Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		x = getIntent().getStringExtra("x");
		y = getIntent().getStringExtra("y");
		((TextView) findViewById(R.id.tv_title)).setText("搜索药店");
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
		adapter = new HospitalListAdapter(items, this, Volley.newRequestQueue(getApplicationContext()), 0);
		listView.setAdapter(adapter);
	}
}
