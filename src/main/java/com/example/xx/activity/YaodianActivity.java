/*
 * Shows a list of drugstores fetched with Volley and lets the user pick one as the current store.
 * onCreate builds the queue and the adapter around drugstoreData. It then sends either a full-list
 * request through initData or a name search through searchDrugstores. Both append the parsed rows
 * to drugstoreData and refresh the adapter. Picking a row stores its Id in preferences and in
 * MainActivity's static fields, then closes this screen and SearchYaodianActivity.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.ShopListAdapter;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YaodianActivity extends Activity{

	private ListView listView;
	private ShopListAdapter adapter;
	private ImageView backButton;
	/**
	 * Backing list shared with the adapter; rows are only ever appended, never cleared.
	 */
	private List<Map<String,String>> drugstoreData = new ArrayList<Map<String, String>>();
	/**
	 * Most recent parsed response; the item click handler reads rows from this list.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String, String>>();
	private String drugstoreName;
	private RequestQueue mRequestQueue= null;  //请求队列
	
	
	//初始化从服务器获取到的药店数据
		private void initData() {

				// Requests the unfiltered list; the query carries the s parameter with no value.
				String url = "http://www.pharmacy-service.example/yijianbao/api/api-get-drugstore-list.php?s";
				StringRequest mStringRequest = new StringRequest(url,
		
				new Response.Listener<String>() {
					@Override
				  	//请求成功
				    	public void onResponse(String response) {
				  		// A parse failure lands in the catch and shows a no-data toast instead of
				  		// updating the list.
				  		try{
				  			list = JsonParser.parseCommunityStores(response);
				  			drugstoreData.addAll(list);
							adapter.notifyDataSetChanged();
						 }catch(Exception e){

								Toast.makeText(getApplicationContext(), "无数据！",
										Toast.LENGTH_SHORT).show();				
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
	       
	//搜索药店
	public void searchDrugstores(){
			// drugstoreName must be non-null here. The one-argument URLEncoder.encode uses the
			// platform default charset.
			String url1 = "http://www.pharmacy-service.example/yijianbao/api/api-get-drugstore-list.php?s="+URLEncoder.encode(drugstoreName);
			StringRequest mStringRequest1 = new StringRequest(url1,
	
			new Response.Listener<String>() {
				@Override
			  	//请求成功
			    	public void onResponse(String response) {
					try{
						list = JsonParser.parseCommunityStores(response);
						drugstoreData.addAll(list);
						adapter.notifyDataSetChanged();
					 }catch(Exception e){
				
							Toast.makeText(getApplicationContext(), "无数据！",
									Toast.LENGTH_SHORT).show();				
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
    		mRequestQueue.add(mStringRequest1);	
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaodian);
		
		
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YaodianActivity.this.finish();
			}
		});
		
		mRequestQueue= Volley.newRequestQueue(getApplicationContext());
		listView = (ListView) findViewById(R.id.lv1);
		adapter = new ShopListAdapter(drugstoreData, this.getApplicationContext(),mRequestQueue);
		listView.setAdapter(adapter);
	
		
		//初始化服务器获取的数据
		try{
			 // getExtras() returns null when the Intent carries no extras. The resulting
			 // NullPointerException from getString sends control to initData for the full list. A
			 // bundle without "name" leaves drugstoreName null, so no request is sent at all.
			 Bundle bundle = this.getIntent().getExtras();
	         drugstoreName = bundle.getString("name");
		}catch(Exception e){
			this.initData();
		}
		

         // At most one of the two requests is sent per onCreate, because the catch path always
         // leaves drugstoreName null.
         if(drugstoreName!=null){
        	 this.searchDrugstores();
         }

	
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Since only one response is ever loaded, list and drugstoreData hold the same
				// rows and position indexes both. The Id is persisted and also copied into
				// MainActivity before that activity restores its fragment and selects the store
				// tab.
				PrefsHelper.saveGarsString(getApplicationContext(), "Id", list.get(position).get("Id"));	
				MainActivity.userId = list.get(position).get("Id");
				MainActivity.type = list.get(position).get("type");
				MainActivity.instance.restoreFragment();
				YaodianActivity.this.finish();  
				SearchYaodianActivity.instance.finish(); 
				MainActivity.instance.storeRadio.setChecked(true);
			}
		});
	
	}

}
