/*
 * Shows a paged list of bills for either the signed-in user or their drugstore, built from the
 * "type" argument and stored ids. onCreateView picks the request URL, binds OrderAdapter to the
 * shared orders list and runs loadOrders for page 0. A pull-down calls onRefresh, which resets
 * pageIndex and reloads on a worker thread that reports back through messageHandler. A pull-up
 * calls onLoad, which advances pageIndex and appends that page via loadMoreOrders. Tapping a row
 * opens DdxqActivity with that order.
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

public class PeiSongFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        MySwipeRefreshLayout.OnLoadListener {

    /**
     * Root of the inflated layout; initView looks up its children in it, so it must be assigned
     * first.
     */
    private View view;
    private ListView listView;
    private OrderAdapter adapter;
    /**
     * The list OrderAdapter displays; every load changes this same instance in place with
     * clear/addAll, so the adapter keeps seeing the current data.
     */
    private List<OrderDetail> orders = new ArrayList<OrderDetail>();
    private MySwipeRefreshLayout swipeLayout;

    private RequestQueue mRequestQueue;
    private HttpUtils httpUtils;

    /**
     * Request prefix; each load appends pageIndex as text, so page 3 is requested as url + "3".
     */
    private String url;

    /**
     * Page last asked for: onRefresh sets it back to 0 and onLoad increments it before fetching
     * more.
     */
    private int pageIndex = 0;
    /**
     * Holds the most recently parsed page; its items are copied into orders, which is what the
     * list shows.
     */
    private List<OrderDetail> pageOrders = new ArrayList<OrderDetail>();

    private String uid;
    private String bdId;

    private LayoutInflater layoutInflater;
    private String type;

    /**
     * Requires view to be inflated; registers this fragment for both the pull-down refresh and the
     * pull-up load callbacks.
     */
    private void initView() {
        listView = (ListView) view.findViewById(R.id.listView1);
        swipeLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);

        swipeLayout.setColorSchemeResources(R.color.green);
    }

    /**
     * Carries results back from the thread in loadOrdersInBackground. A what of 1 shows the
     * empty-list toast, redraws the list and stops the refresh spinner, 2 redraws the list and
     * stops the refresh spinner, and any other value is ignored.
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
        // Fetches the page in pageIndex, which is 0 when called from onCreateView.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // A failed request leaves the shown list as it was and only stops the
                        // spinner.
                        swipeLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            // Building a JSONObject first sends a non-JSON body to the
                            // JSONException branch; the object is then turned back into a string
                            // for the parser.
                            JSONObject orderObject = new JSONObject(arg0.result);

                            // The fetched page replaces what was shown instead of being appended.
                            orders.clear();
                            pageOrders = ResponseParser.parseOrders(orderObject
                                    .toString());
                            orders.addAll(pageOrders);
                            // An empty page also queues message 1, so the toast appears and the
                            // redraw and spinner stop run again through the handler.
                            if (orders.size() == 0)
                                messageHandler.sendEmptyMessage(1);
                            adapter.notifyDataSetChanged();
                            swipeLayout.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be parsed is reported like an empty result: toast
                            // shown and spinner stopped.
                            messageHandler.sendEmptyMessage(1);
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    // 加载更多订单
    private void loadMoreOrders() {
        // Same URL scheme as loadOrders, but onLoad has already advanced pageIndex, so this asks
        // for the next page.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + pageIndex,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // This path ends the pull-up loading indicator rather than the refresh
                        // spinner.
                        swipeLayout.setLoading(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject orderObject = new JSONObject(arg0.result);
                            // Page 0 replaces the list; a later page is appended, so 10 shown plus
                            // 10 fetched leaves 20 rows.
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
        // A pull-down always starts over from the first page.
        pageIndex = 0;
        loadOrdersInBackground();
    }

    @Override
    public void onLoad() {
        // Incremented before the request so loadMoreOrders fetches the page after the last one
        // loaded, e.g. 0 becomes 1.
        ++pageIndex;
        loadMoreOrders();
    }

    /**
     * Runs the same first-page load as loadOrders on a plain thread, where the response is parsed,
     * and refills the list and hands the outcome over through messageHandler.
     */
    public void loadOrdersInBackground() {
        Thread getOrderThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The blocking fetch and the full read of the response body both run on this
                    // worker thread.
                    String responseString = EntityUtils.toString(HttpExecutor.execute(0, url + pageIndex, null));
                    final List<OrderDetail> parsed = ResponseParser.parseOrders(responseString);
                    // The worker only parses; clearing and refilling orders is posted to
                    // messageHandler's thread, so the adapter's list is not changed from the
                    // worker.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            orders.clear();
                            pageOrders = parsed;
                            orders.addAll(pageOrders);
                            if (orders.size() == 0) {
                                // Sent from inside the posted runnable, so the redraw and spinner
                                // stop run after the list has been refilled.
                                messageHandler.sendEmptyMessage(1);
                            } else {
                                messageHandler.sendEmptyMessage(2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, whether network, read or parse, clears both the loading
                    // and refreshing indicators on the handler's thread.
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
        // This queue goes only to OrderAdapter; the fragment's own page loads go through httpUtils
        // and HttpExecutor.
        mRequestQueue = Volley.newRequestQueue(getActivity());

        httpUtils = new HttpUtils();

        // Stored ids used to build the URL: uid for the user's bills, BDId for the drugstore's.
        uid = PrefsHelper.getGarsString(getActivity(), "uid");
        bdId = PrefsHelper.getGarsString(getActivity(), "BDId");

        // The arguments must carry "type"; without it getString returns null and the equals call
        // below throws NullPointerException.
        type = getArguments().getString("type");

        // Type "1" lists the drugstore's bills by bdId; any other type lists the user's bills by
        // uid.
        if (type.equals("1"))
            url = ApiUrls.drugstoreBillsUrl(bdId, 2);
        else
            url = ApiUrls.userBillsUrl(uid, 2);


        // Must run before the adapter is attached, since it assigns listView and swipeLayout.
        initView();
        adapter = new OrderAdapter(orders, getActivity().getApplicationContext(), mRequestQueue);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PeiSongFragment.OrderItemClickListener());

        // The first page loads as soon as the view is created, through the callback path rather
        // than the worker thread.
        loadOrders();

        return view;
    }

    class OrderItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // The position indexes the adapter's data, i.e. the matching entry in orders.
            OrderDetail bean = (OrderDetail) arg0.getAdapter().getItem(arg2);

            Intent intent = new Intent(getActivity(), DdxqActivity.class);
            Bundle bundle = new Bundle();
            // The whole order is passed as a Serializable extra under the key "xq".
            bundle.putSerializable("xq", bean);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);

        }

    }
}
