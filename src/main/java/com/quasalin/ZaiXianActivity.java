/*
 * Shows a pull-to-refresh list of online visit records fetched with a GET to ApiUrls.visitGetUrl.
 * onCreate opens a loading dialog and calls loadData, and each refresh gesture calls it again.
 * Parsed records land in list and are copied into adapterList, the list the OnlineListAdapter
 * holds, so the adapter sees them after notifyDataSetChanged. The add button opens
 * TanShiAddActivity and passes on the "user" and "img" extras this activity received.
 */
package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.xx.activity.MainActivity;
import com.example.xx.activity.TanShiAddActivity;
import com.example.pharmacy.adapter.OnlineListAdapter;
import com.example.xx.entity.OnlineConsultation;
import com.example.xx.util.MySwipeRefreshLayout;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.LoadingDialog;
import com.example.xx.util.JsonParser;
import com.example.xx.prefs.ApiUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists online visit entries with pull-to-refresh. An empty result, a parse error and a failed
 * request all end up in the handler below.
 */
public class ZaiXianActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

	private MySwipeRefreshLayout swipeRefreshLayout;	
	private HttpUtils httpUtils;
	private ListView listView;
	private OnlineListAdapter adapter;
	
	
	
	/**
	 * Message 1 is the only code handled. It covers an empty result, a parse error and a failed
	 * request: it shows a toast, closes the loading dialog and stops the refresh spinner.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Toast.makeText(getApplicationContext(), "暂时没有探視信息！", Toast.LENGTH_SHORT).show();
				LoadingDialog.close();
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};	
	
	/**
	 * list is replaced by each parse result, while adapterList is the instance the adapter keeps,
	 * so adapterList is only cleared and refilled, never reassigned.
	 */
	private List<OnlineConsultation> list = new ArrayList<OnlineConsultation>();
	private List<OnlineConsultation> adapterList = new ArrayList<OnlineConsultation>();
	
	private ImageView imageButton;
	private Intent intent;
	
	private void initViews(){
		imageButton = (ImageView) findViewById(R.id.imageButton1);
		imageButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		swipeRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);	
		adapter = new OnlineListAdapter(this, adapterList);
		listView.setAdapter(adapter);
	}
	
	private void loadData(){
		httpUtils.send(HttpRequest.HttpMethod.GET, 
				ApiUrls.visitGetUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String msg) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				 try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// The body is first parsed as a JSON object and then turned back into a string
					// for the parser, so a body that is not a JSON object throws JSONException and
					// goes to the handler.
					list = JsonParser.parseMessages(obj.toString());	
					// On an empty result the rows already in adapterList stay on screen; only the
					// toast and the spinner stop happen.
					if(list.size()==0){
						handler.sendEmptyMessage(1);	
					}else{
						// Clearing and refilling in place keeps the adapter's reference valid;
						// assigning a new list here would leave the adapter showing stale rows.
						adapterList.clear();
						adapterList.addAll(list);
						adapter.notifyDataSetChanged();
						swipeRefreshLayout.setRefreshing(false);
					}
					LoadingDialog.close();
				} catch (JSONException e) {
					e.printStackTrace();						
					Log.i("TAG", "...CATCH");
					handler.sendEmptyMessage(1);
				}					
			}				
		});
	}
	
	/**
	 * Only the back view's id finishes the activity; any other id is ignored.
	 */
	public void doClick(View view) {
		switch (view.getId()) {				
		case R.id.textView_back:	
			this.finish();
			break;
		default:
			break;
		}			
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);								
		setContentView(R.layout.activity_zai_xian);
		httpUtils = new HttpUtils();
		new BitmapUtilsHolder();
		BitmapUtilsHolder.init(this, R.drawable.black);
		intent = getIntent();
		initViews();
		
		// MainActivity.userType must already be set when this activity is created. The add button
		// appears only for type "1", and only when there is a resident ("user") to forward.
		if(MainActivity.userType.equals("1") && intent.hasExtra("user")) imageButton.setVisibility(View.VISIBLE);
		
		// Every outcome of the first load closes this dialog: the success path at the end of
		// onSuccess, and failure, parse errors and empty results through the handler.
		LoadingDialog.show(this, "加載中...");
		loadData();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.zai_xian, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Only imageButton has this listener, and it is visible only when the "user" extra exists,
		// so getExtras() has that key here; a missing "img" is read as 0.
		Intent intent0 = new Intent(this, TanShiAddActivity.class);		
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", intent.getExtras().getSerializable("user"));
		bundle.putInt("img", intent.getExtras().getInt("img"));
		bundle.putString("type", "zaixian");
		intent0.putExtras(bundle);
		startActivity(intent0);			
	}
}
