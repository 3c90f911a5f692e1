/*
 * Loads consultation records from a web API and shows them in a pull-to-refresh list. onCreate
 * builds the HTTP client, wires the views, shows a loading dialog and starts the first load, and
 * each pull calls loadData again. A successful non-empty result replaces the contents of
 * visitList, which the adapter displays. Failures, parse errors and empty results all go through
 * the handler's message 1, which shows a notice and ends both the dialog and the refresh spinner.
 */
package com.quasalin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.example.pharmacy.adapter.OnlineListAdapter;
import com.example.xx.entity.OnlineConsultation;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.MySwipeRefreshLayout;
import com.example.xx.util.LoadingDialog;
import com.example.xx.util.JsonParser;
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

public class YueziZaiXianActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Holds the latest parsed result and is reassigned on every successful response.
	 */
	private List<OnlineConsultation> list=new ArrayList<OnlineConsultation>();
	/**
	 * The exact list object handed to OnlineListAdapter. It is only cleared and refilled, never
	 * reassigned, so the adapter keeps seeing current data.
	 */
	private List<OnlineConsultation> visitList=new ArrayList<OnlineConsultation>();
	private ListView listView;
	private MySwipeRefreshLayout refreshLayout;
	private OnlineListAdapter visitAdapter;
	private HttpUtils httpClient;

	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper. Message
	 * 1 is the single signal for no data or a failed load, and any other what value is ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				Toast.makeText(getApplicationContext(), "暂时没有探視信息！", Toast.LENGTH_SHORT).show();

				LoadingDialog.close();
				refreshLayout.setRefreshing(false);             //刷新结束
			}
			
		};
	};


	private void initViews(){
		listView=(ListView) findViewById(R.id.listView1);
		refreshLayout=(MySwipeRefreshLayout) findViewById(R.id.swipeLayout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.green);
		visitAdapter=new OnlineListAdapter(this, visitList);
		listView.setAdapter(visitAdapter);
	}
	/**
	 * Sends a GET to ApiUrls.visitGetUrl. httpClient, refreshLayout and visitAdapter must be set
	 * first, because the callbacks use them.
	 */
	private void loadData()
	{
		httpClient.send(HttpRequest.HttpMethod.GET, ApiUrls.visitGetUrl,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject=new JSONObject(responseInfo.result);
					// The body is parsed once as a JSON object, then turned back into text for
					// JsonParser. A body that is not a JSON object lands in the catch and is
					// reported as no data.
					list=JsonParser.parseMessages(jsonObject.toString());
					Log.i("TAG", "...size"+list+"");
					if(list.size()==0)
					{
						handler.sendEmptyMessage(1);
					}
					else
					{
						// Clearing and refilling in place, then notifying, swaps the shown rows
						// for the new result instead of adding to them.
						visitList.clear();
						visitList.addAll(list);
						visitAdapter.notifyDataSetChanged();
						refreshLayout.setRefreshing(false);
					}

					LoadingDialog.close();  //载入结束
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	/********返回按钮监听器************/
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.textView_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadData();   //刷新 实际上只是清空了 再来一次 没有增加

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.activity_zai_xian);
		// Must exist before loadData runs below, or the send call hits a null reference.
		httpClient=new HttpUtils();
		BitmapUtilsHolder.init(this, R.drawable.black);
		getIntent();
		// Views and adapter are set up before the first load, so the callback has a list and a
		// refresh layout to update.
		initViews();
		LoadingDialog.show(YueziZaiXianActivity.this,"加載中...");     //开始载入Loading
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
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
