/*
 * Presents the user's or their drugstore's bills as a paged list that can be refreshed by pulling
 * down and extended by pulling up. onCreateView builds the request URL from the "type" argument
 * and stored ids, attaches OrderAdapter to orders and loads page 0. onRefresh restarts at page 0
 * on a worker thread that reports through messageHandler, while onLoad advances pageIndex and
 * appends the page fetched by loadMoreOrders. Tapping a row opens DdxqActivity with that order.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WanChengFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		MySwipeRefreshLayout.OnLoadListener {

	private View view;
	private ListView listView;
	private OrderAdapter adapter;
	/**
	 * Adapter-backed list; loads refill this instance in place so the adapter keeps the same
	 * reference.
	 */
	private List<OrderDetail> orders = new ArrayList<OrderDetail>();
	private MySwipeRefreshLayout swipeLayout;

	private RequestQueue mRequestQueue;
	private HttpCache httpCache;

	/**
	 * Page number appended as text to url, e.g. url + "2" for the third page counting from 0.
	 */
	private int pageIndex = 0;
	private HttpUtils httpUtils;
	private List<OrderDetail> pageOrders = new ArrayList<OrderDetail>();

	private String uid;
	private String bdId;

	private LayoutInflater layoutInflater;
	private String type;
	private String url;

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listView1);
		swipeLayout = (MySwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		swipeLayout.setColorSchemeResources(R.color.green);
	}

	/**
	 * Receives the worker's results. What 1 only shows the empty-list toast; what 2 redraws the
	 * list and stops the refresh spinner, and is also used to stop the spinner after a failure.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "暂时没有订单！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
			}
		}

	};

	// 加载订单
	private void loadOrders() {
		httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						swipeLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// A non-JSON body throws here, before orders is cleared.
							JSONObject orderObject = new JSONObject(arg0.result);
							orders.clear();
							pageOrders = ResponseParser.parseOrders(orderObject
									.toString());
							orders.addAll(pageOrders);
							// For an empty page, message 1 only adds the toast; the redraw and
							// spinner stop happen directly below.
							if (orders.size() == 0)
								messageHandler.sendEmptyMessage(1);
							adapter.notifyDataSetChanged();
							swipeLayout.setRefreshing(false);
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is shown to the user as an empty list.
							messageHandler.sendEmptyMessage(1);
							swipeLayout.setRefreshing(false);
						}
					}
				});
	}

	// 加载更多订单
	private void loadMoreOrders() {
		// Runs after onLoad has advanced pageIndex, so this fetches the following page.
		httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						swipeLayout.setLoading(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject orderObject = new JSONObject(arg0.result);
							// Page 0 replaces the list; later pages are appended to it.
							if (pageIndex == 0)
								orders.clear();
							pageOrders = ResponseParser.parseOrders(orderObject
									.toString());
							orders.addAll(pageOrders);
							adapter.notifyDataSetChanged();
							swipeLayout.setLoading(false);
						} catch (JSONException e) {
							e.printStackTrace();
							swipeLayout.setLoading(false);
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from the first page.
		pageIndex = 0;
		loadOrdersInBackground();
	}

	@Override
	public void onLoad() {
		// Incremented before the request so the next page is fetched.
		++pageIndex;
		loadMoreOrders();
	}

	public void loadOrdersInBackground() {
		Thread getOrderThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking fetch and body read, done on this worker thread.
					String responseString = EntityUtils
							.toString(HttpExecutor.execute(0, url + pageIndex,
									null));
					final List<OrderDetail> page = ResponseParser.parseOrders(responseString);
					// Refilling orders is posted to the handler's thread instead of being done on
					// the worker.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							orders.clear();
							pageOrders = page;
							orders.addAll(pageOrders);
						}
					});
					// Checks the parsed page itself, since orders may not be refilled yet at this
					// point on the worker.
					if (page.size() == 0) {
						messageHandler.sendEmptyMessage(1);
					}
					// Queued after the posted refill on the same handler, so the redraw and
					// spinner stop run once the list is refilled, e.g. an empty page queues
					// refill, then 1, then 2.
					messageHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure only message 2 is sent, which stops the spinner and redraws
					// the unchanged list.
					messageHandler.sendEmptyMessage(2);
				}
			}
		});
		getOrderThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layoutInflater = getActivity().getLayoutInflater();
		view = layoutInflater.inflate(R.layout.fragment_daiqueren, container,
				false);
		mRequestQueue = Volley.newRequestQueue(getActivity());
		httpUtils = new HttpUtils();

		this.httpCache = new HttpCache();

		
		// uid keys the user's bills and BDId the drugstore's.
		uid = PrefsHelper.getGarsString(getActivity(), "uid");
		bdId = PrefsHelper.getGarsString(getActivity(), "BDId");
		
		// The arguments must hold "type"; a null value makes the equals call below throw.
		type = getArguments().getString("type");

		// "1" selects drugstore bills by bdId; any other value selects user bills by uid.
		if (type.equals("1"))
			url = ApiUrls.drugstoreBillsUrl(bdId, 4);
		else
			url = ApiUrls.userBillsUrl(uid, 4);
		

		// Assigns listView and swipeLayout before the adapter is attached.
		initView();
		adapter = new OrderAdapter(orders, getActivity().getApplicationContext(), mRequestQueue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new WanChengFragment.OrderItemClickListener());

		loadOrders();

		return view;
	}

	class OrderItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The order at the tapped position, taken from the adapter's data.
			OrderDetail bean = (OrderDetail) arg0.getAdapter().getItem(arg2);

			Intent intent = new Intent(getActivity(), DdxqActivity.class);
			Bundle bundle = new Bundle();
			// The full order travels to DdxqActivity as a Serializable under "xq".
			bundle.putSerializable("xq", bean);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);

		}

	}
}
