/*
 * Fetches the current store's goods list with Volley once, in onCreate, and shows it as a grid of
 * tiles. The parsed rows are adjusted before display, and every tile leads to the same shop screen
 * for MainActivity.userId.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.HealthProductAdapter;
import com.example.xx.util.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 健康商城：当前门店的健康商品，点击进入 HealthShopActivity
 */
public class JkshopActivity extends Activity {
	private GridView goodsGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthshop);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		goodsGridView = (GridView) findViewById(R.id.gridView1);
		goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is not used: whichever tile is tapped, the next screen receives
				// only the store id in "id".
				startActivity(new Intent(JkshopActivity.this, HealthShopActivity.class).putExtra("id", MainActivity.userId));
			}
		});
		// MainActivity.userId is both the jsonid of this request and the id passed on click, so
		// the two always name the same store.
		String url = "http://www.shop-server.example/app/api/api-get-jsondata.php?jsonid=" + MainActivity.userId + "&data_type=goodsList";
		Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String response) {
				List<Map<String, String>> goods = JsonParser.parseGoodsList(response, getApplicationContext());
				for (Map<String, String> item : goods) {
					// Each row gains a "count" key that holds its "discount" value, e.g. discount
					// "8.5" gives count "8.5". Rows are otherwise passed on as parsed.
					item.put("count", item.get("discount"));
				}
				int[] icons = new int[goods.size()];
				// Every tile gets the same drawable, with one entry per parsed row so the icon
				// array matches the list length.
				Arrays.fill(icons, R.drawable.kouzhao);
				goodsGridView.setAdapter(new HealthProductAdapter(goods, JkshopActivity.this, icons));
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		}));
	}
}
