/*
 * Lists the bills of the signed-in user or of their drugstore, a page at a time, with pull-down
 * refresh and pull-up paging. onCreateView reads the stored ids, builds the URL from the "type"
 * argument, attaches OrderAdapter to the orders list and fetches page 0 with loadOrders. onRefresh
 * resets pageIndex and reloads on a worker thread whose results come back through messageHandler.
 * onLoad moves pageIndex forward and loadMoreOrders appends that page. A row tap starts
 * DdxqActivity for the chosen order.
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuXiaoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        MySwipeRefreshLayout.OnLoadListener {

    /**
     * Inflated in onCreateView and searched by initView, so it has to exist before initView runs.
     */
    private View view;
    private ListView listView;
    private OrderAdapter adapter;
    /**
     * The same instance backs the adapter for the fragment's lifetime; loads only clear and refill
     * it.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();

    private MySwipeRefreshLayout swipeLayout;

    private RequestQueue mRequestQueue;
    private HttpUtils httpUtils;

    /**
     * Current page number, appended as text to url on every request.
     */
    private int pageIndex = 0;
    /**
     * Latest parsed page; its entries are copied into orders rather than shown directly.
     */
    private List<OrderDetail> pageOrders = new ArrayList<OrderDetail>();

    private String uid;
    private String bdId;

    private LayoutInflater layoutInflater;
    /**
     * Prefix chosen in onCreateView; a load for pageIndex 2 requests url + "2".
     */
    private String url;
    private String type;

    /**
     * Wires this fragment as the listener for both gestures of MySwipeRefreshLayout.
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listView1);
        swipeLayout = (MySwipeRefreshLayout) view
                .findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        swipeLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * The background load cannot hand its outcome straight to the views, so it posts here. A what
     * of 1 shows the empty-list toast, redraws the list and ends the refresh spinner; 2 redraws the
     * list and ends the refresh spinner.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Toast.makeText(getActivity(), "暂时没有订单！", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            } else if (msg.what == 2) {
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        }

    };

    // 加载订单
    private void loadOrders() {

        // Asks for the page in pageIndex, which is 0 on the initial call from onCreateView.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure nothing in orders changes; the refresh spinner is simply
                        // stopped.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // Parsing to a JSONObject first routes a non-JSON body to the catch
                            // block before orders is cleared.
                            JSONObject orderObject = new JSONObject(arg0.result);
                            // The result replaces the shown orders.
                            orders.clear();
                            pageOrders = ResponseParser.parseOrders(orderObject
                                    .toString());
                            orders.addAll(pageOrders);
                            // An empty page also goes through the handler, which shows the toast
                            // and repeats the redraw and spinner stop.
                            if (orders.size() == 0) {
                                messageHandler.sendEmptyMessage(1);
                            }
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                        } catch (JSONException e) {

                            e.printStackTrace();
                            // A parse error is reported to the user the same way as an empty list.
                            messageHandler.sendEmptyMessage(1);
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    // 加载更多订单
    private void loadMoreOrders() {

        // Called after onLoad has incremented pageIndex, so this is the next page, not the first.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Pull-up uses its own loading indicator, which is the one reset here.
                        swipeLayout.setLoading(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject orderObject = new JSONObject(arg0.result);
                            // Only page 0 replaces the list; any later page is added after the
                            // rows already shown.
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
        // Refreshing always goes back to the first page.
        pageIndex = 0;
        loadOrdersInBackground();
    }

    @Override
    public void onLoad() {
        // Advanced first, so from page 0 the request is for page 1.
        ++pageIndex;
        loadMoreOrders();
    }

    /**
     * First-page load on its own thread, used by pull-to-refresh. The response is parsed there, and
     * the list is refilled and the UI told through messageHandler.
     */
    public void loadOrdersInBackground() {
        Thread getOrderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Network call and body read block this worker thread; EntityUtils reads the
                    // whole entity into a string.
                    String responseString = EntityUtils
                            .toString(HttpExecutor.execute(0, url + pageIndex,
                                    null));
                    final List<OrderDetail> parsed = ResponseParser.parseOrders(responseString);
                    // The list update is posted to messageHandler's thread so orders, which the
                    // adapter reads, is not touched by the worker.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            orders.clear();
                            pageOrders = parsed;
                            orders.addAll(pageOrders);
                            // What 1 adds the empty-list toast; both 1 and 2 redraw and stop the
                            // spinner, and both are sent after the refill.
                            if (orders.size() == 0) {
                                messageHandler.sendEmptyMessage(1);
                            } else {
                                messageHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception, both the pull-up and pull-down indicators are cleared,
                    // leaving orders unchanged.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setLoading(false);
                            swipeLayout.setRefreshing(false);
                        }
                    });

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
        // Passed to OrderAdapter; the order pages themselves are loaded through httpUtils and
        // HttpExecutor.
        mRequestQueue = Volley.newRequestQueue(getActivity());

        httpUtils = new HttpUtils();

        // Ids kept in preferences: uid selects the user's bills, BDId the drugstore's.
        uid = PrefsHelper.getGarsString(getActivity(), "uid");
        bdId = PrefsHelper.getGarsString(getActivity(), "BDId");

        // Requires a "type" argument; if it is absent the equals call below throws
        // NullPointerException on null.
        type = getArguments().getString("type");

        // "1" means drugstore bills keyed by bdId; every other value means user bills keyed by
        // uid.
        if (type.equals("1"))
            url = ApiUrls.drugstoreBillsUrl(bdId, 3);
        else
            url = ApiUrls.userBillsUrl(uid, 3);


        // Assigns listView and swipeLayout, which the following lines rely on.
        initView();
        adapter = new OrderAdapter(orders, getActivity().getApplicationContext(), mRequestQueue);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new QuXiaoFragment.OrderItemClickListener());
        // Initial page 0 load through the xUtils callback path.
        loadOrders();

        return view;
    }

    class OrderItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // Looks up the order at the tapped position through the adapter.
            OrderDetail bean = (OrderDetail) arg0.getAdapter().getItem(arg2);

            Intent intent = new Intent(getActivity(), DdxqActivity.class);
            Bundle bundle = new Bundle();
            // Hands the full order to the detail screen as a Serializable under "xq".
            bundle.putSerializable("xq", bean);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);

        }

    }
}
