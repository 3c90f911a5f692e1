/*
 * Lists the current user's orders in a ListView with pull-to-refresh and load-more. onCreateView
 * reads the stored uid and BDId, picks a seller or buyer URL from the "type" argument, builds the
 * adapter over the shared orders list and starts a first load. Pull-to-refresh resets page to 0
 * and fetches on a background thread; load-more increments page and appends. Each request appends
 * page to url, results go into orders, and UI updates arrive through handler, with message 1 for
 * no orders and 2 for new data. Tapping a row opens DdxqActivity with that order.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.OrderAdapter;
import com.example.xx.activity.DdxqActivity;
import com.example.xx.entity.OrderDetail;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.MySwipeRefreshLayout;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DaiQuerenFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,MySwipeRefreshLayout.OnLoadListener{ 
	
	private LayoutInflater layoutInflater;
	
	private HttpUtils httpUtils;
	
	private String uid;
	
	private String bdId;
	
	//订单类型
	private String type;
	
	private OrderAdapter adapter;
	
	/**
	 * Volley queue that is only passed to the adapter.
	 */
	private RequestQueue mRequestQueue;
	//ListView控件
	private ListView listView;
	//下拉刷新控件
	private MySwipeRefreshLayout refreshLayout;
	//数据
	private List<OrderDetail> orders = new ArrayList<OrderDetail>();
	
	/**
	 * Holds the last parsed page; its rows are copied into orders, the list the adapter shows.
	 */
	private List<OrderDetail> pageOrders = new ArrayList<OrderDetail>();
	
	//页数
	private int page = 0;
	
	//根布局
	private View view;
	
	private String url;
	//消息
	private Handler handler = new Handler() {

		// Message 1 shows the no-orders toast and message 2 refreshes the list; both stop the
		// refresh spinner.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				//没有更多的订单信息
				Toast.makeText(getActivity(), "暂时没有订单！", Toast.LENGTH_SHORT).show();
				//隐藏刷新图标
				refreshLayout.setRefreshing(false);
			}else if(msg.what==2){
				adapter.notifyDataSetChanged();
				//隐藏刷新图标
				refreshLayout.setRefreshing(false);
			}
		}

	};
	
	//初始化布局
	private void initView(){
		listView = (ListView) view.findViewById(R.id.listView1);
		//获取下拉刷新布局
		refreshLayout = (MySwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		//设置刷新监听
		refreshLayout.setOnRefreshListener(this);
		//设置加载更多监听
		refreshLayout.setOnLoadListener(this);
		//设置颜色
		refreshLayout.setColorSchemeResources(R.color.green);
	}
	
	//刷新数据
	private void refreshData() {
		Log.i("TAG", "...URL="+url);
		// Replaces the whole list with the requested page; called only from onCreateView, where
		// page is still 0 on first creation.
		httpUtils.send(HttpRequest.HttpMethod.GET, url+page,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				refreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					
					orders.clear();//数据清空
					pageOrders = ResponseParser.parseOrders(json.toString());
					orders.addAll(pageOrders);//添加数据
					
					
					// An empty result posts message 1 for the toast; the adapter is still notified
					// so the cleared list is shown.
					if(orders.size()==0){//没有数据
						handler.sendEmptyMessage(1);//没有更多的数据
					}
					
					adapter.notifyDataSetChanged();
					//隐藏刷新图标
					refreshLayout.setRefreshing(false);
					
				} catch (JSONException e) {
					// A body that is not a JSON object fails before orders.clear(), so the old
					// rows stay and only the toast appears.
					e.printStackTrace();
					handler.sendEmptyMessage(1);//没有更多的数据
					//隐藏刷新图标
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}
	
	/*
	 * 加载更多
	 */
	private void loadMoreData() {
		Log.i("TAG", "...URL="+url);
		// Each successful page is added to orders, so rows from earlier pages stay; on failure or
		// bad JSON only the loading indicator is stopped.
		httpUtils.send(HttpRequest.HttpMethod.GET, url+page,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//隐藏刷新图标
				refreshLayout.setLoading(false);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					
					if(page==0){
						orders.clear();//数据清空
					}
					pageOrders = ResponseParser.parseOrders(json.toString());
					orders.addAll(pageOrders);//添加数据
					//隐藏刷新图标
					refreshLayout.setLoading(false);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
					//隐藏刷新图标
					refreshLayout.setLoading(false);
				}
			}
		});
	}
	
	//下拉刷新
	@Override
	public void onRefresh() {
		// Resetting to 0 makes the next load-more request page 1 again.
		page = 0;
		fetchOrdersInBackground();
	}
	
	//加载更多
	@Override
	public void onLoad() {
		// The page is advanced before the request, so after the first load it goes from 0 to 1 and
		// url followed by "1" is fetched.
		page++;
		loadMoreData();
	}

	/**
	 * The blocking HttpExecutor call runs on a new thread; the parsed list is handed to
	 * handler.post, so orders and the adapter are changed only on the handler's thread.
	 */
	public void fetchOrdersInBackground(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {						
					HttpEntity entity = HttpExecutor.execute(0, url+page, null);
					String json = EntityUtils.toString(entity);
					
					//下拉刷新
					final List<OrderDetail> result = ResponseParser.parseOrders(json);
					handler.post(new Runnable() {
						@Override
						public void run() {
							orders.clear();//数据清空
							pageOrders = result;
							orders.addAll(pageOrders);//添加数据
							adapter.notifyDataSetChanged();
							
							// Message 2 notifies the adapter once more and stops the spinner;
							// message 1 shows the toast and stops it.
							if(orders.size()==0){//没有数据
								handler.sendEmptyMessage(1);//没有更多的数据
							}else{
								handler.sendEmptyMessage(2);
							}
						}
					});
				} catch (Exception e) {
					// Any failure, network or parsing, only stops the spinner and leaves the
					// current rows.
					e.printStackTrace();
					//隐藏刷新图标
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					});
				}
				
			}
		}).start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		
		layoutInflater = getActivity().getLayoutInflater();
		view = layoutInflater.inflate(R.layout.fragment_daiqueren, container, false);
		//创建一个请求对象
		mRequestQueue = Volley.newRequestQueue(getActivity());
		httpUtils = new HttpUtils();
		// Both ids come from stored preferences; only the one matching type is used in the URL.
		uid = PrefsHelper.getGarsString(getActivity(), "uid");
		bdId = PrefsHelper.getGarsString(getActivity(), "BDId");
		// The fragment must be created with arguments holding "type"; a missing bundle or key
		// throws here. A value of "1" selects the drugstore URL built from BDId, and any other
		// value selects the user URL built from uid.
		type = getArguments().getString("type");
		
		//卖家或者买家
		if(type.equals("1")){
			//卖家数据
			url = ApiUrls.drugstoreBillsUrl(bdId, 1);
		}else{
			//买家数据
			url = ApiUrls.userBillsUrl(uid, 1);
		}
		//初始化布局
		initView();
		
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer, null, false);
		
		// The adapter wraps the same orders list that the loaders clear and fill, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new OrderAdapter(orders, getActivity().getApplicationContext(), mRequestQueue);
		
		// Adding a footer before setAdapter makes the ListView wrap the adapter so that footers
		// can be added later on older Android versions; this one is removed straight away.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.removeFooterView(footView);
		
		//item点击事件
		listView.setOnItemClickListener(new ItemClickListener());
		//刷新数据
		refreshData();
		return view;
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reading through parent's adapter keeps positions matched to OrderDetail rows even
			// when the list wraps the adapter.
			OrderDetail order = (OrderDetail) parent.getAdapter().getItem(position);
			
			Intent intent = new Intent(getActivity(), DdxqActivity.class);
			Bundle bundle = new Bundle();
			// The order goes under key "xq" as a Serializable, so DdxqActivity reads it from that
			// key.
			bundle.putSerializable("xq", order);
		
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}
}
