/*
 * Lists the drugs of one category in the current store and opens a detail screen for a tapped
 * drug. The category name arrives as the "name" extra and is shown as the title. Together with
 * MainActivity.userId, it forms the query that loadDrugs sends through Volley. Parsed rows are
 * appended to drugData, which MedicineAdapter displays. A tap reports the drug's click to the
 * server on a separate thread and passes the row to YaopinDetailsActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.MedicineAdapter;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YaopinActivity extends Activity{
	private ListView listView;  
	private MedicineAdapter adapter;
	private List<Map<String, String>> drugData = new ArrayList<Map<String, String>>();
	private List<Map<String,String>> list = new ArrayList<Map<String, String>>();
	private ImageView backButton;
	private String name;
	private TextView typeTextView;
	private RequestQueue mRequestQueue= null;  //请求队列
	
	
	//加载药品从服务器
	public void loadDrugs(){
		    // name must be non-null; a missing extra would make URLEncoder.encode throw.
		    String url ="http://www.pharmacy-service.example/yijianbao/api/api-get-drugslist.php?indication="+URLEncoder.encode(name)+"&drugstoreid="+MainActivity.userId;
			StringRequest mStringRequest = new StringRequest(url,
	
			new Response.Listener<String>() {
				@Override
			  	//请求成功
			    	public void onResponse(String response) {			  		
			  		    // A null result from the parser means no records and leaves the list
			  		    // unchanged; otherwise rows are appended, not replaced.
			  		    list = JsonParser.parseDrugListWithVip(response);
			  		    if (list == null) {
			  		    	Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
			  		    } else {  		    	
			  		    	drugData.addAll(list);
			  		    	adapter.notifyDataSetChanged();
			  		    }
			    	}
			}, new Response.ErrorListener() {
			 	   //请求失败
			    	@Override
			    	public void onErrorResponse(VolleyError arg0) {
			    		Toast.makeText(getApplicationContext(), "加载失败！",
								Toast.LENGTH_SHORT).show();
			    	}
			});
			//加入请求队列
			mRequestQueue.add(mStringRequest);	 
			
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	//隐藏标题
		setContentView(R.layout.activity_yaopin);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaopinActivity.this.finish();
			}
		});
		
	
		Intent intent = this.getIntent();
		name = intent.getStringExtra("name");   //传过来的分类名
		typeTextView = (TextView) findViewById(R.id.textView_type);
		typeTextView.setText(name);
		mRequestQueue= Volley.newRequestQueue(getApplicationContext());
		listView = (ListView) findViewById(R.id.listView1);
		// The request is sent before the adapter exists. Volley delivers the response on the main
		// thread only after onCreate returns, and by then adapter has been assigned.
		loadDrugs();
		adapter = new MedicineAdapter(drugData, this.getApplicationContext(),mRequestQueue);
		listView.setAdapter(adapter);	
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				//添加药品点击次数到服务器

				new Thread(new Runnable() {			
	        		@Override
					public void run() {
						   	try {
							// Fire-and-forget click count keyed by the row's id. position is final
							// so the thread can read it, and any exception is ignored so
							// navigation still proceeds.
							HttpExecutor.execute(0,
									"http://www.pharmacy-service.example/yijianbao/api/api-set-drugsnum.php?drugsid="+drugData.get(position).get("id"), null);
						} catch (Exception e) {
							 
						}
					}
				}).start();
				//跳到商品详情页面
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),YaopinDetailsActivity.class);
				Bundle bundle = new Bundle();
				Map<String,String> map=new HashMap<String,String>(); 
				map = (Map<String, String>) drugData.get(position);
				// The row map is cast to Serializable and sent under "list2". The map produced by
				// the parser must therefore be serializable at runtime, or the cast throws.
				bundle.putSerializable("list2", (Serializable) map);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
