/*
 * Lists the current user's appointment orders from the server, reloads them on pull-down refresh,
 * and opens a detail screen for a tapped row. loadOrders sends the request on a worker thread
 * using the stored "uid" and "phone". It parses the reply with ResponseParser.parseAppointments
 * and posts it to handler as message 1, or posts message 2 on any exception. handler runs on the
 * main thread, refills orderList and stops the refresh spinner.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.AppointmentAdapter2;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

/**
 * 我的-- 点击"我的预约"-- 预约订单列表
 * 下拉刷新重新加载，点击条目进入详情
 */

public class MyYuyueActivity extends Activity  implements SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener,AdapterView.OnItemClickListener{

	private SwipeRefreshLayout refreshLayout;
	private ListView lv;
	
	private ImageView backButton;
	
	private List<Map<String, String>> orders;
	/**
	 * The exact list given to the adapter; it must be changed in place, because reassigning it
	 * would leave the adapter showing the old list.
	 */
	private List<Map<String, String>> orderList;
	
	private AppointmentAdapter2 adapter;
	
	//1：加载成功刷新列表，2：网络异常
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what==1){
				// Clear then addAll keeps the adapter's list reference valid while swapping in the
				// new rows.
				orderList.clear();
				orders = (List<Map<String, String>>) msg.obj;
				orderList.addAll(orders);
				// Both branches stop the spinner, so a refresh never stays stuck whether it
				// succeeds or fails.
				refreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				
			}else if(msg.what==2){
				Toast.makeText(MyYuyueActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				refreshLayout.setRefreshing(false);
			}
		}
	};
  
	private void initViews(){
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
		lv=(ListView) findViewById(R.id.listView1);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
	}
	
	private void loadOrders(){
		new Thread(new Runnable() {
			
			public void run() {
				try {
					Log.i("!!!!!!", "....url=http://www.service.example/app/api/api-get-escortorder-bytel.php?userid="+PrefsHelper.getGarsString(MyYuyueActivity.this, "uid")+"&ordertype=ec&phoneNumber="+PrefsHelper.getGarsString(MyYuyueActivity.this, "phone"));
					// EntityUtils reads the response entity fully into a String before parsing.
					String str=EntityUtils.toString(HttpExecutor.execute(0, "http://www.service.example/app/api/api-get-escortorder-bytel.php?userid="+PrefsHelper.getGarsString(MyYuyueActivity.this, "uid")+"&ordertype=ec&phoneNumber="+PrefsHelper.getGarsString(MyYuyueActivity.this, "phone"), null));
					handler.obtainMessage(1, ResponseParser.parseAppointments(str)).sendToTarget();
				} catch (Exception e) {
					// Parse errors land here too, so they show the same network-error toast.
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	@Override
	public void onRefresh() {
		loadOrders();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_yuyue);
		
		initViews();
		orders=new ArrayList<Map<String,String>>();
		orderList=new ArrayList<Map<String,String>>();
		// Runs before the adapter exists, which works because the reply is handled on the main
		// thread and cannot arrive until onCreate returns.
		loadOrders();
		adapter=new AppointmentAdapter2(MyYuyueActivity.this,orderList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.green);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes orderList, the same list the adapter displays.
		Map<String,String> data=orderList.get(position);
		Intent intent=new Intent(MyYuyueActivity.this,MyYuyueDetailsActivity.class);
		// The cast needs the parser's map objects to implement Serializable at runtime, or a
		// ClassCastException is thrown.
		intent.putExtra("data", (Serializable)data);
		startActivity(intent);
	}
	
	

}
