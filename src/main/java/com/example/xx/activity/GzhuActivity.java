/*
 * Shows the user's followed stores, loaded from the server, plus two shortcut rows: a fixed
 * default store and a locally saved store. Any of the three can be picked as the current store of
 * MainActivity. onCreate must run initViews before setListeners and showStoreName, because those
 * use the views it looks up. The adapter is bound to guanzhuItems before loadGuanzhu, whose
 * callback refills that same list and notifies the adapter. Every pick writes the store id to the
 * preference key "Id", sets MainActivity's static userId and type, asks MainActivity.instance to
 * restore its fragment and check its store radio, and then finishes.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.FollowListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.JsonParser;
import com.example.xx.view.ListViewForScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GzhuActivity extends Activity {
	private FollowListAdapter guanzhuAdapter;
	private ListViewForScrollView guanzhuListView;
	private HttpUtils httpUtils;
	/**
	 * Holds the latest parse result and is replaced wholesale on each load; the adapter never sees
	 * this list directly.
	 */
	private List<Map<String, String>> parsedGuanzhu = new ArrayList<Map<String, String>>();	//返回的列表
	/**
	 * This is the list the adapter is bound to, so it is cleared and refilled in place rather than
	 * reassigned, keeping the adapter's reference valid.
	 */
	private List<Map<String, String>> guanzhuItems = new ArrayList<Map<String, String>>();		//中途的列表
	private RelativeLayout defaultStoreLayout;			//默认门店,id为465
	private RelativeLayout storeLayout;					//已保存的门店名称
	private TextView storeNameText;		
	private ImageView backButton;
	
	/**
	 * 初始化所有组件
	 */
	private void initViews(){
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		defaultStoreLayout = (RelativeLayout)findViewById(R.id.Ryjgj);
		
		storeLayout = (RelativeLayout)findViewById(R.id.Bdstorename);
		storeNameText = (TextView)findViewById(R.id.tvstorename);
		storeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the saved id from "BDId" into "Id", the key the other pick handlers also
				// write, so the saved store becomes the current one.
				String StoreId =  PrefsHelper.getGarsString(getApplicationContext(),"BDId");
				PrefsHelper.saveGarsString(getApplicationContext(),"Id", StoreId);
				MainActivity.userId = StoreId;	
				String Storetype = PrefsHelper.getGarsString(getApplicationContext(),"BDtype");
				MainActivity.type = Storetype;
				// MainActivity is updated while this screen is still open, and finish comes last.
				MainActivity.instance.restoreFragment();
				MainActivity.instance.storeRadio.setChecked(true);
				finish();
			}
		});
		
		guanzhuListView = (ListViewForScrollView)findViewById(R.id.lv_guanzhu);
	}
	
	/**
	 * 设置所有组件监听事件
	 */
	private void setListeners(){
		//点击默认门店进入默认商城,id为465	
		defaultStoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a connection nothing is stored or changed; only a toast is shown.
				if (PrefsHelper.isNetworkConnected(GzhuActivity.this)) {
					PrefsHelper.saveGarsString(getApplicationContext(),"Id","465");
					MainActivity.userId = "465";	
					MainActivity.type = "6";
					MainActivity.instance.restoreFragment();
					MainActivity.instance.storeRadio.setChecked(true);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
				}					
			}
		});
		
		// Returning true consumes the long press, so a long press on a row does not also select
		// that store.
		guanzhuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return true;
			}
		});
		guanzhuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (PrefsHelper.isNetworkConnected(GzhuActivity.this)) {					
					// position indexes guanzhuItems, the list the adapter displays, so the stored
					// "drugstoreid" and "type" belong to the tapped row.
					PrefsHelper.saveGarsString(getApplicationContext(),"Id", guanzhuItems.get(position).get("drugstoreid"));
					MainActivity.userId = guanzhuItems.get(position).get("drugstoreid");	
					MainActivity.type = guanzhuItems.get(position).get("type");
					MainActivity.instance.restoreFragment();
					// finish only requests the close, so the radio update on the next line still
					// runs.
					finish();
					MainActivity.instance.storeRadio.setChecked(true);//门店被选中
				}else{
					Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 从服务器加载数据到关注列表中
	 */
	public void loadGuanzhu(){
		// MainActivity.phone is appended directly to the followed-stores URL; the request is sent
		// once per onCreate.
		httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.concernDrugstoresUrl + MainActivity.phone, 
				new RequestCallBack<String>() {		
					public void onSuccess(ResponseInfo<String> arg0) {
						// The parsed entries are copied into guanzhuItems so that the bound
						// adapter's list changes in place before it is notified.
						parsedGuanzhu = JsonParser.parseDrugstores(getApplicationContext(),arg0.result);
						guanzhuItems.clear();
						guanzhuItems.addAll(parsedGuanzhu);
						guanzhuAdapter.notifyDataSetChanged();
					}
					
					// On failure guanzhuItems keeps its previous contents; only a toast is shown.
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "加载失败！", 
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * 显示门店名称
	 */
	public void showStoreName(){
		// The saved-store row is hidden when the stored name is empty; otherwise it is shown with
		// that name.
		String StoreName =  PrefsHelper.getGarsString(getApplicationContext(),"BDstorename");
		if(StoreName.equals("")){
			storeLayout.setVisibility(View.GONE);
		}
		else{ 
			storeLayout.setVisibility(View.VISIBLE);
			storeNameText.setText(StoreName);
		}
	}
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //没有标题栏
		setContentView(R.layout.activity_gzhu);
		httpUtils = new HttpUtils();
		initViews();
		setListeners();
		showStoreName();
		// The adapter is created before loadGuanzhu so the success callback's notifyDataSetChanged
		// has an adapter to call.
		guanzhuAdapter = new FollowListAdapter(guanzhuItems,
				getApplicationContext());
		guanzhuListView.setAdapter(guanzhuAdapter);
		loadGuanzhu();
	}

	/**
	 * Inflates the gzhu menu resource and returns true so the menu is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gzhu, menu);
		return true;
	}

	
}
