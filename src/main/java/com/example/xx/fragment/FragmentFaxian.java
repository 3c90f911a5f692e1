/*
 * Shows a paged list of nearby places of one chosen kind, fetched over HTTP by coordinates, kind,
 * page number and distance range, with a banner header and two spinners above the rows.
 * Coordinates come from MainActivity's stored position, or from geocoding the city name with AMap
 * when MainActivity.startCity differs from MainActivity.currentCity; either way requestPlaces then
 * sends a GET. Each response is parsed into list and appended to pagedItems, and the handler
 * redraws the rows and stops the pull or load indicator. Pull-to-refresh, spinner changes and the
 * refresh broadcast restart at page 1, while the load-more gesture moves to the next page.
 */
package com.example.xx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.DrugstoreHospitalDetailsActivity;
import com.quasalin.R;
import com.example.xx.activity.MainActivity;
import com.example.pharmacy.adapter.HospitalListAdapter;
import com.example.xx.sortlistview.CityActivity;
import com.example.xx.util.MySwipeRefreshLayout;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is its own swipe-refresh, load-more and spinner listener, so page, range,
 * searchType and typeCode are shared state that each request reads when it is sent.
 */
public class FragmentFaxian extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener,
        MySwipeRefreshLayout.OnLoadListener {

    private HttpUtils httpUtils;
    private ListView listView;
    private View view;
    private GeocodeSearch geocodeSearch;
    private TextView cityView;
    /**
     * x holds the latitude and y the longitude, both as text, and both go into the query string
     * unchanged.
     */
    private String x, y;
    /**
     * Accumulates every page received since the last reset; the adapter shows this list, so it is
     * cleared and notified before each page-1 reload.
     */
    private List<Map<String, String>> pagedItems = new ArrayList<Map<String, String>>();
    private MySwipeRefreshLayout refreshLayout;
    private RequestQueue mRequestQueue;
    /**
     * Stays zero until the user first picks a non-zero spinner position; after that every
     * selection triggers a reload, including position 0.
     */
    private int selectionMade = 0;
    private Spinner typeSpinner, distanceSpinner;
    private String searchType = "hospital";
    /**
     * Type code handed to HospitalListAdapter; a change only reaches the adapter when page 1
     * arrives, because the adapter is rebuilt only then.
     */
    private int typeCode = 2;
    private HospitalListAdapter adapter;
    int width;

    /**
     * Called once from onCreateView, after both spinners have their adapters.
     */
    private void setListeners() {

        // Selections are set before listeners are attached. Any callback the spinner still fires
        // at position 0 is dropped by the selectionMade check in onItemSelected.
        typeSpinner.setSelection(0, true);
        distanceSpinner.setSelection(0, true);
        typeSpinner.setOnItemSelectedListener(this);
        distanceSpinner.setOnItemSelectedListener(this);

        cityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CityActivity.class);
                // Request code 1 is the code onActivityResult checks for the chosen city name.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * While MainActivity.firstLocate is true the label keeps its layout text; otherwise it shows
     * the starting city.
     */
    private void refreshCityText() {
        if (!MainActivity.firstLocate) {
            cityView.setText(MainActivity.startCity);
        }
    }

    /**
     * Resolves x and y for the starting city and then requests the current page. Geocoding is
     * asynchronous, so on that branch requestPlaces runs later from the search callback rather
     * than before this method returns.
     */
    private void loadLocation() {
        if (!MainActivity.startCity.equals(MainActivity.currentCity)) {
            Log.i("TAG", "....!");
            // A new GeocodeSearch and listener are created on each call that needs geocoding.
            geocodeSearch = new GeocodeSearch(getActivity());
            geocodeSearch
                    .setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result,
                                int rCode) {
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult result,

                                int rCode) {


                            // When the city cannot be found, the cleared list makes the handler
                            // show the no-records toast and stop the indicator, and no place
                            // request is sent.
                            if (result == null || result.getGeocodeAddressList() == null
                                    || result.getGeocodeAddressList().isEmpty()) {
                                list.clear();
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            // Only the first geocode match is used, even when the name matches
                            // several places.
                            GeocodeAddress gaddress = result.getGeocodeAddressList().get(0);
                            // String concatenation turns the doubles into decimal text for the
                            // URL.
                            x = gaddress.getLatLonPoint().getLatitude() + "";
                            y = gaddress.getLatLonPoint().getLongitude() + "";

                            requestPlaces();

                        }
                    });
            // The city name serves both as the address to look up and as the city that bounds the
            // search.
            GeocodeQuery query = new GeocodeQuery(MainActivity.startCity,
                    MainActivity.startCity);
            geocodeSearch.getFromLocationNameAsyn(query);
        } else {
            // When the starting city is the current city, the position kept by MainActivity is
            // used directly and no geocoding happens.
            x = MainActivity.latitude;
            y = MainActivity.longitude;
            requestPlaces();
        }

    }



    /**
     * Listens for the main screen's refresh action; onDestroy unregisters the same receiver.
     */
    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.main.refresh");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Assigns listView and both spinners and adds the banner header before onCreateView sets the
     * adapter, because older platform versions only accept ListView header views before
     * setAdapter.
     */
    private void setView(View view) {
        cityView = (TextView) view.findViewById(R.id.city);
        refreshCityText();

        listView = (ListView) view.findViewById(R.id.listView1);
        refreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.green);

        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated against listView with attachToRoot false; addHeaderView is what attaches it.
        View header = getActivity().getLayoutInflater().inflate(
                R.layout.header_faxian, listView, false);
        header.setLayoutParams(layoutParams);
        listView.addHeaderView(header);

        typeSpinner = (Spinner) header.findViewById(R.id.sp0);
        distanceSpinner = (Spinner) header.findViewById(R.id.sp1);
        // The banner is an ImageView, and a click on it opens the details screen for one fixed id
        // and name.
        bannerImage = (ImageView) header.findViewById(R.id.viewPager);
        bannerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        DrugstoreHospitalDetailsActivity.class).putExtra("id", "465").putExtra(
                        "name", "示例服务");

                getActivity().startActivity(intent);
            }
        });

    }

    private ImageView bannerImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_faxian, container, false);
        registerRefreshReceiver();
        httpUtils = new HttpUtils();
        // A cache expiry of zero keeps xUtils from answering a repeated GET with a stored
        // response, so refreshing the same page URL reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);

        mRequestQueue = Volley.newRequestQueue(getActivity());


        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // setView must come first, since it assigns listView, typeSpinner and distanceSpinner,
        // which the following lines use.
        setView(view);
        // The adapter wraps pagedItems itself, so for later pages appending to that list and
        // notifying is enough.
        adapter = new HospitalListAdapter(pagedItems, getActivity(), mRequestQueue, typeCode);
        listView.setAdapter(adapter);


        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.fx1,
                android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<CharSequence> distanceAdapter = ArrayAdapter
                .createFromResource(getActivity(), R.array.fx2,
                        android.R.layout.simple_spinner_item);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceSpinner.setAdapter(distanceAdapter);

        // Starts from the stored device position; loadLocation may replace it with geocoded
        // coordinates.
        x = MainActivity.latitude;
        y = MainActivity.longitude;
        setListeners();
        // The first load starts only after the adapter and spinners are ready, because the handler
        // it ends in uses listView, adapter and refreshLayout.
        loadLocation();

        return view;
    }

    /**
     * Page number sent to the server, starting at 1; every reload resets it to 1 and onLoad raises
     * it.
     */
    private int page = 1;
    /**
     * Distance filter sent as text; "0" is the value for spinner position 0.
     */
    private String range = "0";

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the current x and y; unlike the spinner and broadcast paths it
        // does not geocode again.
        page = 1;
        pagedItems.clear();
        adapter.notifyDataSetChanged();
        requestPlaces();
    }

    String[] strings = {"a", "b", "c"};

    /**
     * Sends one GET for the current page and reports every outcome (success, JSON error or network
     * failure) to the handler with what 2. Example: the second page of gyms within 500 builds a
     * query ending in type=gym&page=2&range=500.
     */
    public void requestPlaces() {


        final String url = "http://www.service.example/api/api-get-distanceservice.php" + "?x=" + x + "&y=" + y + "&type=" + searchType +
                "&page=" + page + "&range=" + range;
        Log.i("TAG", "...URL=" + url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> info) {

                        try {
                            // Clearing first means a JSON error leaves list empty, so the handler
                            // shows the no-records toast instead of redrawing.
                            list.clear();
                            JSONArray array = new JSONArray(info.result);

                            // list now holds only this page's rows; the handler checks it to tell
                            // an empty page from a filled one.
                            list = JsonParser.parseGymList(array
                                    .toString());
                            // Appended rather than replaced, so rows from earlier pages stay in
                            // place above the new ones.
                            pagedItems.addAll(list);
                            handler.sendEmptyMessage(2);
                        } catch (JSONException e) {

                            e.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }

                    }
                });
    }

    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * Created with the thread that constructs the fragment, so the adapter, list view and refresh
     * layout are only touched on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // An empty page adds no rows; a reload of page 1 has already cleared them. Only the
                // indicator below is stopped.
                if (list.isEmpty())
                    Toast.makeText(getActivity(), "无记录", Toast.LENGTH_SHORT).show();
                else {
                    // Page 1 gets a fresh adapter so the current typeCode takes effect; later
                    // pages only notify the existing adapter.
                    if (page == 1) {
                        adapter = new HospitalListAdapter(pagedItems, getActivity(), mRequestQueue, typeCode);
                        listView.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                }

                // The page number decides which indicator stops: the pull-to-refresh spinner for
                // page 1, the load indicator otherwise.
                if (page == 1)
                    refreshLayout.setRefreshing(false);
                else
                    refreshLayout.setLoading(false);
            }
        }
    };

    @Override
    public void onLoad() {
        // The page number goes up before the request and stays up even if that page comes back
        // empty.
        page++;
        requestPlaces();

    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates the city label and reloads from page 1 using the current type and range.
            if (intent.getAction().equals("action.main.refresh")) {
                cityView.setText(MainActivity.startCity);
                Log.i("TAG", "....faxian");
                list.clear();
                pagedItems.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                // loadLocation geocodes again if the starting city now differs from the current
                // city.
                loadLocation();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 0 and non-null data is taken; the label changes but
        // no reload starts.
        if (requestCode == 1 && resultCode == 0 && data != null) {
            String name = data.getStringExtra("city");
            cityView.setText(name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Coming back into view refreshes only the city label; the list keeps its rows.
            cityView.setText(MainActivity.startCity);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Example: the first callback at position 0 is ignored; picking distance position 1 sets
        // range to "500" and selectionMade to 1, and after that choosing position 0 again is
        // processed and sets range back to "0".
        if (position != 0 || selectionMade != 0) {
            selectionMade = 1;
            if (parent == distanceSpinner) {
                // Positions outside 0 to 3 leave range unchanged.
                switch (position) {
                    case 0:
                        range = "0";
                        break;
                    case 1:
                        range = "500";
                        break;
                    case 2:
                        range = "1000";
                        break;
                    case 3:
                        range = "2000";
                        break;
                }
            }
            // 2. 医院, 7.门诊, 8.养老院 0.药房 9. 健身 10. 康复中心
            else if (parent == typeSpinner) {
                Log.i("!!!!!", "........faxian");
                // searchType is the text sent as type in the URL, and typeCode is the matching
                // code for the adapter; positions above 5 leave both unchanged.
                switch (position) {
                    case 0:
                        searchType = "hospital";
                        typeCode = 2;
                        break;
                    case 1:
                        searchType = "drugstores";
                        typeCode = 0;
                        break;
                    case 2:
                        searchType = "beadhouse";
                        typeCode = 8;
                        break;
                    case 3:
                        searchType = "gym";
                        typeCode = 9;
                        break;
                    case 4:
                        searchType = "mec";
                        typeCode = 7;
                        break;
                    case 5:
                        searchType = "carecenter";
                        typeCode = 10;
                        break;
                }
            }

            // Both lists are emptied and the adapter notified before the new request, so old rows
            // disappear at once and page 1 starts from nothing.
            list.clear();
            pagedItems.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loadLocation();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
