/*
 * Shows one store's drug list under a header that holds a delivery note, a search entry and nine
 * category tiles. onCreate copies intent extras into static fields and places this instance in the
 * static activeListener so XiuGaiYaoDianActivity can push a new note through refresh. It inflates
 * the header before init, because init finds the note, search and tile views inside it, and then
 * loadDrugs fetches the list with an xUtils GET keyed by itemId. A parsed result replaces drugList
 * in place and notifies MedicineAdapter2, while an empty or unparsable reply posts message 1 to
 * show a toast. Tiles and search open SearchYaoNameActivity, and a row opens YaopinDetailsActivity
 * with that row's map.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.MedicineAdapter2;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.entity.ShopInfo;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicationsActivity extends Activity implements XiuGaiYaoDianActivity.ListRefresher{
	/**
	 * Static so other screens can read them; each new instance overwrites them in
	 * readIntentExtras.
	 */
	public static String x,y,range,itemId;
	/**
	 * Holds the latest instance created, assigned in onCreate.
	 */
	public static XiuGaiYaoDianActivity.ListRefresher activeListener;
	private ImageView cartButton;
	private ImageView backButton;
	private TextView noteText;
	private String storeName;
	private TextView searchText;
	private RelativeLayout category1;
	private RelativeLayout category2;
	private RelativeLayout category3;
	private RelativeLayout category4;
	private RelativeLayout category5;
	private RelativeLayout category6;
	private RelativeLayout category7;
	private RelativeLayout category8;
	private RelativeLayout category9;
	private ListView lv;
	private MedicineAdapter2  adapter;
	private RequestQueue mRequestQueue=null;
	private HttpUtils http;
    /**
     * The adapter's backing list, so it is cleared and refilled rather than reassigned.
     */
    private List<Map<String,String>> drugList=new ArrayList<Map<String,String>>();
    /**
     * Holds the parsed response for a moment; loadDrugs reassigns it on every load.
     */
    private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
    private View headerView;
	
	
	/**
	 * Message 1 is posted when the server returns no drugs or the reply cannot be parsed.
	 */
	private Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 if(msg.what==1){
				
				 Toast.makeText(getApplicationContext(), "暂时没有药品！", Toast.LENGTH_SHORT).show();
			 }
			 
		 };
	 };
	 
	private void readIntentExtras() {
		Intent intent=getIntent();
		x=intent.getStringExtra("x");
		y=intent.getStringExtra("y");
		range=intent.getStringExtra("range");
		itemId=intent.getStringExtra("Id");
		
	}
	@Override
	public void refresh(List<Map<String, String>> newList) {
		// Uses only the first map's "note", so newList must not be empty or get(0) throws.
		noteText.setText(newList.get(0).get("note"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medications);
		mRequestQueue=Volley.newRequestQueue(getApplicationContext());
		http=new HttpUtils();
		// 1000*60*60 ms is one hour, so a repeat GET of the same URL within that hour may be
		// answered from the cache.
		http.configCurrentHttpCacheExpiry(1000*60*60);
		// Passed on as "stname" to the search, cart and detail screens.
		this.storeName=this.getIntent().getStringExtra("stname");
		readIntentExtras();
		
		activeListener=this;
		// Must be inflated before init, which looks up the header's child views.
		headerView=getLayoutInflater().inflate(R.layout.listview_header, null);
		
		
		
		init();
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		lv.addHeaderView(headerView);
		
		  adapter = new MedicineAdapter2(drugList, getApplicationContext(),mRequestQueue);
		lv.setAdapter(adapter);
		
		// A non-empty note from ShopInfo is shown in parentheses; if that note is the text "null"
		// or empty, a default message is shown, and if it is null nothing is set here.
		if(ShopInfo.getNote()!=null){
			if((!ShopInfo.getNote().equals("null"))&&(!ShopInfo.getNote().equals(""))){
				noteText.setText("("+ShopInfo.getNote()+")");
			}else{
				noteText.setText("(50元起送，1小时送达，免运费)");
			}
			
		}
		
		// A non-empty "note" preference overrides both ShopInfo cases above.
		if(!PrefsHelper.getGarsString(MedicationsActivity.this, "note").equals("")){
			noteText.setText(PrefsHelper.getGarsString(MedicationsActivity.this, "note"));
		}
		
		//加载药店对应药品列表
		loadDrugs();
	}

	/**
	 * 初始化控件
	 */
   public void init() {
	    lv = (ListView) findViewById(R.id.listView1);
		backButton = (ImageView) findViewById(R.id.iv_back);
		noteText = (TextView)headerView.findViewById(R.id.textView_note);
		searchText = (TextView)headerView.findViewById(R.id.edit_search);
		category1 = (RelativeLayout) headerView.findViewById(R.id.view1);
		category2 = (RelativeLayout) headerView.findViewById(R.id.view2);
		category3 = (RelativeLayout) headerView.findViewById(R.id.view3);
		category4 = (RelativeLayout) headerView.findViewById(R.id.view4);
		category5 = (RelativeLayout) headerView.findViewById(R.id.view5);
		category6 = (RelativeLayout) headerView.findViewById(R.id.view6);
		category7 = (RelativeLayout) headerView.findViewById(R.id.view7);
		category8 = (RelativeLayout) headerView.findViewById(R.id.view8);
		category9 = (RelativeLayout) headerView.findViewById(R.id.view9);
		cartButton=(ImageView) findViewById(R.id.shoppingCart);

		// 设置监听器
		category1.setOnClickListener(clickListener);
		category2.setOnClickListener(clickListener);
		category3.setOnClickListener(clickListener);
		category4.setOnClickListener(clickListener);
		category5.setOnClickListener(clickListener);
		category6.setOnClickListener(clickListener);
		category7.setOnClickListener(clickListener);
		category8.setOnClickListener(clickListener);
		category9.setOnClickListener(clickListener);
		searchText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		
		// listview项目以及对应监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on header rows are ignored.
				if(position<lv.getHeaderViewsCount()){
					return;
				}
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), YaopinDetailsActivity.class);
				Bundle bundle=new Bundle();
				Map<String,String> list2=new HashMap<String,String>();
				// 列表带有头部视图，位置需减一
				list2=drugList.get(position-1);
				// The map is sent as a Serializable under "list2".
				bundle.putSerializable("list2", (Serializable)list2);
				intent.putExtra("stname", getIntent().getStringExtra("stname"));
				intent.putExtras(bundle);			
			    startActivity(intent);
				
			}
		});	
		
		
	
	}
	
	/**
	 * 
	 * 点击事件监听
	 */

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The search text opens SearchYaoNameActivity with no disease; the tiles go through
			// searchByDisease, which adds a "disease" extra.
			switch (v.getId()) {
			case R.id.edit_search:
				Intent intent=new Intent();
				intent.setClass(MedicationsActivity.this, SearchYaoNameActivity.class);
				intent.putExtra("stname", storeName);
				startActivity(intent);	

				break;
			case R.id.iv_back:
				MedicationsActivity.this.finish();
				break;

			case R.id.shoppingCart: 
				// The cart opens only when the stored "number" preference is not zero; otherwise a
				// toast is shown.
				if( PrefsHelper.getInt(MedicationsActivity.this, "number")==0){
				Toast.makeText(MedicationsActivity.this, "购物车暂时没有物品！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent2=new Intent();
					intent2.setClass(MedicationsActivity.this, CartActivity.class);
					intent2.putExtra("stname", storeName);
					startActivity(intent2);					
				}
				
				break;
			case R.id.view1:
				searchByDisease("感冒");
				break;
			case R.id.view2:
				searchByDisease("安神");
				break;
			case R.id.view3:
				searchByDisease("肠胃");
				break;
			case R.id.view4:
				searchByDisease("妇科");
				break;
			case R.id.view5:
				searchByDisease("小儿腹泻");
				break;
			case R.id.view6:
				searchByDisease("皮肤");
				break;
			case R.id.view7:
				searchByDisease("风湿");
				break;
			case R.id.view8:
				searchByDisease("眼");
				break;
			case R.id.view9:
				searchByDisease("避孕");
				break;
			}

		}

		
	};
	/**
	 * Opens the drug search with the category text as the "disease" extra and the store name as
	 * "stname".
	 */
	private void searchByDisease(String category) {
		Intent intent=new Intent();
		intent.setClass(MedicationsActivity.this, SearchYaoNameActivity.class);
		 Bundle bundle=new Bundle();
	     bundle.putString("disease", category);
	     intent.putExtra("stname", storeName);
	     intent.putExtras(bundle);
	     startActivity(intent);	
		
	}
    /**
     * 请求并解析药品数据
     */
	public void loadDrugs() {
		// itemId comes from the "Id" extra; if that extra is null, string concatenation appends
		// the text "null" to the URL.
		http.send(HttpRequest.HttpMethod.GET, ApiUrls.drugslistUrl+itemId, new RequestCallBack<String>() {

			// A failed request does nothing, so the list keeps whatever it showed before.
			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object=new JSONObject(responseInfo.result);
					list.clear();
					// The body is parsed into a JSONObject first, so a body that is not a JSON
					// object throws JSONException and reaches the toast path.
					list=JsonParser.parseDrugList(object.toString());
					// An empty result keeps the old list on screen and only shows the toast.
					if(list.size()==0){
						handler.sendEmptyMessage(1); 
					}else{
						// The list is cleared and refilled rather than replaced, because the
						// adapter holds drugList.
						drugList.clear(); 
						drugList.addAll(list);
						adapter.notifyDataSetChanged(); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1); 
				}
			}
		});
	}
	

}
