/*
 * Lists escort appointments fetched from the server and splits them by status into three lists; a
 * radio group chooses which one the shared displayList shows. loadData fetches on a worker thread.
 * Then, on the main thread, it clears all lists, sorts the parsed orders and refills displayList
 * for the current tab before the adapter is notified. Pull-to-refresh and refreshData, which
 * YuYueDetailsActivity calls through the static instance, both reload. Tapping a row opens the
 * details screen with that row's map.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.AppointmentListAdapter;
import com.example.xx.util.HttpExecutor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YuYueListActivity extends Activity implements OnItemClickListener ,OnRefreshListener
{
	private ImageView backButton;
	private ListView listView;
	private RadioGroup radioGroup ;
	private RadioButton tabRadioButton;
	private ViewPager viewPager;

	/**
	 * The adapter is built with displayList, so that list is only ever cleared and refilled, never
	 * replaced. The other three hold orders whose await is 1, 2 and 3.
	 */
	private List<Map<String, String>> displayList,rejectedList,pendingList,approvedList;
	private SwipeRefreshLayout refreshLayout;
	
	private List<Fragment> fragments;
	
	private AppointmentListAdapter adapter;
	
	/**
	 * Current tab: 1 pending, 2 approved, 3 rejected. loadData uses it to pick which list refills
	 * displayList.
	 */
	private int index = 1;
	/**
	 * Set in onCreate so the details screen can reach this one.
	 */
	public static YuYueListActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		rejectedList=new ArrayList<Map<String, String>>();
		displayList=new ArrayList<Map<String, String>>();
		pendingList=new ArrayList<Map<String, String>>();
		approvedList=new ArrayList<Map<String, String>>();
		fragments= new ArrayList<Fragment>();
		setContentView(R.layout.activity_yuyuelist);
		initViews();
		instance = this;
		
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
		listView = (ListView)findViewById(R.id.listView1);
		adapter = new AppointmentListAdapter(YuYueListActivity.this, displayList);
		listView.setAdapter(adapter);	
		loadData();
		listView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.green);		
	}

	/**
	 * Message 1 stops the refresh spinner and redraws the list; message 2 shows a network error
	 * and stops the spinner.
	 */
	Handler handler = new  Handler(){
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==1)
			{
				refreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				
			}
			else if(msg.what==2)
			{
				Toast.makeText(YuYueListActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				refreshLayout.setRefreshing(false);
			}

			
		}
	};

	// 对界面试图进行初始化
	private void initViews() 
	{
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tabRadioButton = (RadioButton) findViewById(R.id.rb2);
		viewPager = (ViewPager) findViewById(R.id.viewPager_scoket);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Each tab copies its list into displayList, which the adapter keeps a reference
				// to, and then redraws.
				switch(checkedId)
				{
				case R.id.daishenhe:
					index  = 1;		
					displayList.clear();
					displayList.addAll(pendingList);
					adapter.notifyDataSetChanged();
					break;
				case R.id.yishenhe:
					index  = 2;		
					displayList.clear();
					displayList.addAll(approvedList);
					adapter.notifyDataSetChanged();
					break;
				case R.id.yijujue:		
					index  = 3;
					displayList.clear();
					displayList.addAll(rejectedList);
					adapter.notifyDataSetChanged();
					break;
				}
							
			}
		});
	}

	@Override
	public void onRefresh()
	{
		loadData();	
	}
	
	public void refreshData()
	{
		loadData();		
	}
	
	//加载数据
	protected void loadData() 
	{
		new Thread(new Runnable() {			
			@Override
			public void run() 
			{
				try {								
					// The query always sends escortid 2 and ordertype ec.
					String url = "http://www.shop.example/app/api/api-get-escortorder.php?escortid="
							+"2"+"&ordertype=ec";
					final String json = EntityUtils.toString(HttpExecutor.execute(0, url, null));
					// The post and the message go to the main thread's queue in that order. The
					// lists are therefore rebuilt before message 1 notifies the adapter, and every
					// list change happens on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							displayList.clear();rejectedList.clear();pendingList.clear();approvedList.clear();
							parseOrders(json);
							if(index == 1)
								displayList.addAll(pendingList);
							else if(index ==2)
								displayList.addAll(approvedList);
							else if(index == 3)
								displayList.addAll(rejectedList);
						}
					});
					
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	

	/**
	 * Fills the three status lists from the "data" array and drops orders whose await is not 1, 2
	 * or 3. A missing field or malformed JSON stops parsing at that order; orders already sorted
	 * are kept.
	 */
	private void parseOrders(String json){

		
			JSONObject root;
			try {
				root = new JSONObject(json);
				JSONArray orderArray = root.getJSONArray("data");
				for (int i = 0; i < orderArray.length(); i++) 
				{

					JSONObject order = orderArray.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
	
					String await=order.getString("await");

					// These keys match the ones YuYueDetailsActivity reads, including Id, userid
					// and phoneNumber.
					item.put("Id", order.getString("Id"));
					item.put("await", await);
					item.put("hospital", order.getString("hospital"));
					item.put("room", order.getString("room"));
					item.put("name", order.getString("name"));
					item.put("gender", order.getString("gender"));
					
					item.put("startTime", order.getString("startTime"));
					item.put("endTime", order.getString("endTime"));
					
					item.put("oneself", order.getString("oneself"));
					item.put("demand", order.getString("demand"));
					item.put("phoneNumber", order.getString("phoneNumber"));
					item.put("userid", order.getString("userid"));
					item.put("escortid", order.getString("escortid"));
					item.put("createtime", order.getString("createtime"));
					
					
					if(await.equals("1"))
					{
						pendingList.add(item);
					}
					else if(await.equals("2"))
					{
						approvedList.add(item);
					}
					else if(await.equals("3"))
					{
						rejectedList.add(item);
					}					
				}					
			} catch (Exception e)
			{
				e.printStackTrace();
			}			
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes displayList, the list shown for the current tab. The item is a HashMap,
		// so the Serializable cast holds.
		Map<String,String> item = displayList.get(position);
		Intent intent = new Intent(YuYueListActivity.this,YuYueDetailsActivity.class);
		intent.putExtra("data", (Serializable)item);
		startActivity(intent);
	}
}
