/*
 * Fetches a goods list with Volley for the id passed in the intent extra "id", shows it in a grid,
 * and opens HealthGoodDetailsActivity for a tapped item. loadGoods refills goodsItems in place;
 * that is the list the HealthShopAdapter is built on. onActivityResult with request code 0 clears
 * the list, reloads it and rebuilds the adapter. uploadTask posts a "goodsList" JSON object built
 * from goodsJson to the server, on whatever thread runs it, and reports the outcome to
 * messageHandler as message 1 or 2.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.HealthShopAdapter;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HealthShopActivity extends Activity {
	/**
	 * This is the list the adapter is bound to, so loadGoods clears and refills it instead of
	 * replacing it.
	 */
	private List<Map<String, String>> goodsItems = new ArrayList<Map<String, String>>();	//商品列表
	/**
	 * Holds the latest parsed response. The click handler reads "imageKey" from this list and the
	 * other fields from goodsItems; both are filled from the same parse, so their positions line
	 * up.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();	//商品列表
	private HealthShopAdapter goodsAdapter;
	private GridView goodsGridView;
	private int clickedPosition;	//点中商品的位置
	private JSONArray goodsJson;
	private ImageView backButton;
	private RequestQueue mRequestQueue = null;
	
	/**
	 * 从服务器加载商品列表
	 */
	public void loadGoods(){
		// The URL joins the intent's "id" with data_type goodsList; if the extra is missing, the
		// text "null" is appended.
		String urlString = "http://www.shop-server.example/app/api/api-get-jsondata.php?jsonid=" + getIntent().getStringExtra("id") + "&data_type=goodsList";
		StringRequest stringRequest = new StringRequest(urlString, new Response.Listener<String>() {
			public void onResponse(String response) {
				list = JsonParser.parseGoodsList(response,getApplicationContext());
				goodsItems.clear();
				goodsItems.addAll(list);
				goodsAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		});
		// mRequestQueue is created in onCreate before loadGoods is first called, so it is non-null
		// here.
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Calls HttpExecutor synchronously and reads the response body, so it has to run off the main
	 * thread; results come back through messageHandler.
	 */
	Runnable uploadTask = new Runnable() {
		public void run() {
			try {
				JSONObject goodsJSON = new JSONObject();
				goodsJSON.put("goodsList", goodsJson);	
				Log.i("TAG", "JSS="+goodsJSON);
				// The pair named phone carries "jsonid", set to the same intent id that loadGoods
				// uses.
				BasicNameValuePair phone = new BasicNameValuePair("jsonid",getIntent().getStringExtra("id") +"");
				BasicNameValuePair paramType = new BasicNameValuePair("data_type","goodsList");
				BasicNameValuePair json = new BasicNameValuePair("data",goodsJSON.toString());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(phone);
				nameValuePairs.add(paramType);
				nameValuePairs.add(json);
				HttpEntity httpEntity = HttpExecutor.execute(1, 
						"http://www.shop-server.example/app/api/api-set-jsondata.php", nameValuePairs);
				String resJson = EntityUtils.toString(httpEntity);
			
				
				Log.i("TAG", "resJson="+resJson);
				// An error message other than "0" sends 1, the failure toast; exactly "0" sends 2,
				// the success toast.
				String errMessage = ResponseParser.parseErrorMessage(resJson);
				if (!errMessage.equals("0")) {
					messageHandler.sendEmptyMessage(1);
				}else {
					messageHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				// Any exception from the JSON, network or parsing steps is only printed, and no
				// message is sent, so no toast appears.
				e.printStackTrace();
			}
			
		}
	};

	Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what ==1){
				Toast.makeText(HealthShopActivity.this,"删除失败！",Toast.LENGTH_LONG).show(); 
			}
			else if(msg.what ==2){
				Toast.makeText(HealthShopActivity.this,"删除成功！",Toast.LENGTH_LONG).show(); 
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 triggers a refresh. The reload is only queued here, so the new
		// adapter starts over the emptied goodsItems, and the response refills it later.
		if (requestCode==0) {
			goodsItems.clear();
			loadGoods();
			goodsAdapter = new HealthShopAdapter(goodsItems,
					getApplicationContext(),mRequestQueue);
			goodsGridView.setAdapter(goodsAdapter);
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //没有标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthshop);
		backButton = (ImageView)findViewById(R.id.iv_back);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		goodsGridView = (GridView)findViewById(R.id.gridView1);
		// loadGoods only queues the request. Volley delivers the response later on the main
		// thread, after the adapter below has been created, so notifyDataSetChanged has an adapter
		// to reach.
		loadGoods();
	
		goodsAdapter = new HealthShopAdapter(goodsItems,
				getApplicationContext(),mRequestQueue);
		goodsGridView.setAdapter(goodsAdapter);
		goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				clickedPosition = position;
				
				intent.setClass(getApplicationContext(), HealthGoodDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The image key is taken from list and the other fields from goodsItems at the
				// same position.
				bundle.putString("imageKey",list.get(position).get("imageKey"));
				bundle.putString("name", goodsItems.get(position).get("name"));
				bundle.putString("discount", goodsItems.get(position).get("discount"));
				bundle.putString("intro", goodsItems.get(position).get("intro"));
				intent.putExtras(bundle);
				startActivity(intent);
			}


		}) ;
	}

}
