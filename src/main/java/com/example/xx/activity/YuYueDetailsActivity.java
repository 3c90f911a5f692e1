/*
 * Shows one escort appointment passed from the list screen and lets the user accept or decline it.
 * onCreate reads the appointment map from the "data" extra into fields and then fills the views.
 * The phone view dials the contact, and the two buttons post a new status to the server on a
 * background thread. Results return to the main thread through handler messages. On success, the
 * list screen held in YuYueListActivity.instance is told to reload, and then this screen closes.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class YuYueDetailsActivity extends Activity implements OnClickListener 
{
	private TextView hospitalView , nameView ,timeView ,serviceView ,phoneView ;
	private Button confirmButton ,cancelButton;
	private String demand , phone ,name ,hospital , await , userId ,id;
	private String timeRange ;
	private String endTime = "" , startTime = "";
	private ImageView backButton;
	/**
	 * Taken from the static instance in onCreate. It must be non-null by the time a successful
	 * submit arrives, since refreshData is called on it.
	 */
	private YuYueListActivity listActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue_details);
		initViews();
		loadData();
		listActivity = YuYueListActivity.instance;
		
		serviceView = (TextView)findViewById(R.id.tv_fuwu);
		hospitalView = (TextView)findViewById(R.id.tv_hospital);
		nameView = (TextView)findViewById(R.id.tv_name);
		phoneView = (TextView)findViewById(R.id.tv_phone);
		timeView = (TextView)findViewById(R.id.tv_time);
		
		cancelButton = (Button)findViewById(R.id.bt_cancel);
		confirmButton = (Button)findViewById(R.id.bt_determine);

		phoneView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	
		// Runs after loadData, because it copies the fields loadData sets.
		fillViews();
	}
	
	/**
	 * Receives submitStatus results from the worker thread on the main thread: 2 means failure,
	 * and 3 means success, which reloads the list and closes this screen.
	 */
	Handler handler = new  Handler(){
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==1)
			{
			
			}
			else if(msg.what==2)
			{
				Toast.makeText(YuYueDetailsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			
			}
			else if(msg.what==3)
			{
				Toast.makeText(YuYueDetailsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				listActivity.refreshData();
				finish();
			}
		}
	};

	// 对界面试图进行初始化
	private void initViews() 
	{
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void fillViews() 
	{
		serviceView.setText(demand);
		hospitalView.setText(hospital);
		nameView.setText(name);
		phoneView.setText(phone);
		timeView.setText(timeRange);
	}
	//加载数据
	protected void loadData() 
	{
		// The map comes from YuYueListActivity.onItemClick. Every key read below must be present,
		// since calling toString on a missing value throws.
		Map<String,String> data = (Map<String, String>) getIntent().getSerializableExtra("data");
		hospital=data.get("hospital").toString();
		name=data.get("name").toString();
		phone=data.get("phoneNumber").toString();
		demand=data.get("demand").toString();
		await=data.get("await").toString();
		id=data.get("Id").toString();
		userId=data.get("userid").toString();
	
		try 
		{
			// A time of "0" leaves that side empty; otherwise only the first ten characters are
			// kept. For a start of "0" and a long enough end, timeRange is "-" followed by the
			// end's first ten characters. A value shorter than ten characters throws, the
			// exception is caught, and timeRange stays null.
			if(!data.get("startTime").equals("0"))
				startTime = data.get("startTime").toString().substring(0, 10);
			if(!data.get("endTime").equals("0"))
				endTime = data.get("endTime").toString().substring(0, 10);
			
			timeRange = startTime + "-" + endTime;
				
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.tv_phone:
		{	Uri uri = Uri.parse("tel:" + phone);
			Intent it = new Intent(Intent.ACTION_CALL, uri); //用intent启动拨打电话
				startActivity(it);
		}
			break;
	
		case R.id.bt_determine:
			// Confirm sends await 2 and cancel sends 3, the values the list screen files under its
			// approved and rejected lists.
			submitStatus("2");
			break;
		case R.id.bt_cancel:
			submitStatus("3");
			break;
		}

	}
	
	/**
	 * Runs the network call off the main thread and reports only through handler messages, because
	 * views may be touched only on the main thread.
	 */
	private void submitStatus(final String status)
	{
		new Thread(new Runnable() 
		{	
			@Override
			public void run()
			{
				try 
				{
					Log.i("TAG","Id="+id +"escortuserid" + PrefsHelper.getGarsString(YuYueDetailsActivity.this.getApplication(),"uid")
							+"bycareid"+userId);
					BasicNameValuePair param1 = new BasicNameValuePair("await", status);
					BasicNameValuePair param2 = new BasicNameValuePair("Id", id );
					BasicNameValuePair param3 = new BasicNameValuePair("escortuserid", PrefsHelper.getGarsString(YuYueDetailsActivity.this.getApplication(),"uid"));
					BasicNameValuePair param4 = new BasicNameValuePair("bycareid",userId);
					
					List<NameValuePair> paramList = new ArrayList<NameValuePair>();
					paramList.add(param1);
					paramList.add(param2);
					paramList.add(param3);
					paramList.add(param4);
					String responseJson = EntityUtils.toString(HttpExecutor.execute(1,"http://www.shop.example/app/api/api-set-escortorder.php", paramList));
					String errorCode = ResponseParser.parseErrorMessage(responseJson);
					Log.i("TAG", "...JSON="+responseJson);
					// An error code of "0" counts as success. Any other code, or any exception
					// including a parse failure, reports failure.
					if(errorCode.equals("0"))
					{
						handler.sendEmptyMessage(3);						
					}
					else
					{
						handler.sendEmptyMessage(2);		
					}
				} catch (Exception e){
					handler.sendEmptyMessage(2);	
					e.printStackTrace();
				}
			}
		}).start();
	}
	
}
