/*
 * Each resume reloads the user's addresses from the server into a static list and adapter, unless
 * the static shouldFinish flag asks the screen to close. A tap either copies the address into
 * "shopData" and closes, or opens the editor with the address split into two parts and its list
 * position. Adding appends a blank row first so the editor gets a position.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.AddressAdapter;
import com.example.xx.entity.StoreLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表。panduan 为 true（从 DdjsActivity 进入）时点击地址即写入 shopData 并返回；
 * 否则点击进入 BianjiShouhuoAddressActivity 编辑。新增同样进入编辑页。
 */
public class ShouhuoAddressActivity extends Activity {

	/**
	 * These are public and static. onCreate replaces list and adapter every time, so only
	 * references taken after the latest onCreate reach the visible list.
	 */
	public static List<StoreLocation> list = new ArrayList<StoreLocation>();
	public static AddressAdapter addressAdapter;
	/**
	 * Assigned only when an address is chosen in selection mode.
	 */
	public static SharedPreferences sharedPrefs;
	/**
	 * One-shot flag: onResume clears it and finishes, which skips the reload.
	 */
	public static boolean shouldFinish = false;
	/**
	 * True when the screen is opened with "panduan" true, and it is also forwarded to the editor.
	 */
	private boolean panduan;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shouhuo_address);
		panduan = getIntent().getBooleanExtra("panduan", false);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		list = new ArrayList<StoreLocation>();
		addressAdapter = new AddressAdapter(list, this);
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (panduan) {
					useAddress(list.get(position));
				} else {
					edit(position);
				}
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 编辑页保存成功后按 position 写回列表，新地址先占一行
				StoreLocation location = new StoreLocation();
				// The blank row gets an empty id and "0" coordinates and flag. It lasts only until
				// the next reload clears the list.
				location.setId("");
				location.setX("0");
				location.setY("0");
				location.setFlag("0");
				list.add(location);
				addressAdapter.notifyDataSetChanged();
				// The new row is last, so its index is size - 1; e.g. 3 after three loaded
				// addresses.
				edit(list.size() - 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldFinish) {
			shouldFinish = false;
			finish();
			return;
		}
		// Reloads on every resume, so returning from the editor shows the server's current list.
		loadAddresses();
	}

	private void loadAddresses() {
		String url = "http://www.orders.example/api/api-get-user-address.php?tel=" + MainActivity.phone;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Cleared before parsing. If a field is missing, the rows parsed so far are kept
				// and the rest are dropped.
				list.clear();
				try {
					JSONArray data = new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						StoreLocation location = new StoreLocation();
						location.setId(item.getString("Id"));
						location.setName(item.getString("cname"));
						location.setTelephone(item.getString("phone"));
						location.setAddress(item.getString("address"));
						location.setX(item.getString("x"));
						location.setY(item.getString("y"));
						location.setFlag(item.getString("flag"));
						list.add(location);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				addressAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list keeps whatever it held, including a pending blank
				// row.
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}

	private void useAddress(StoreLocation location) {
		sharedPrefs = getSharedPreferences("shopData", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("name", location.getName());
		editor.putString("telephone", location.getTelephone());
		editor.putString("address", location.getAddress());
		editor.putString("x", location.getX());
		editor.putString("y", location.getY());
		// commit() writes synchronously, so the values are stored by the time this screen closes.
		editor.commit();
		finish();
	}

	private void edit(int position) {
		StoreLocation location = list.get(position);
		// A null address becomes "", which gives two empty parts; the blank row added by bt_add
		// takes this path.
		String address = location.getAddress() == null ? "" : location.getAddress();
		// The address is split at the first space: "Garden 5-302" gives Xiaoqu "Garden" and
		// DetailAdd "5-302". With no space, the whole text becomes Xiaoqu and DetailAdd is "".
		int space = address.indexOf(' ');
		Intent intent = new Intent(this, BianjiShouhuoAddressActivity.class);
		intent.putExtra("Xiaoqu", space < 0 ? address : address.substring(0, space));
		intent.putExtra("DetailAdd", space < 0 ? "" : address.substring(space + 1));
		intent.putExtra("Name", location.getName());
		intent.putExtra("Telephone", location.getTelephone());
		intent.putExtra("Id", location.getId());
		intent.putExtra("position", position);
		intent.putExtra("panduan", panduan);
		intent.putExtra("x", location.getX());
		intent.putExtra("y", location.getY());
		startActivity(intent);
	}
}
