/*
 * Lets the user pick a place by keyword: each text change, button press or load-more runs an
 * asynchronous AMap POI search limited to one fixed category and to MainActivity.startCity.
 * Results collect in allPoiItems, which PoiLocationAdapter shows. Every search stores a new Query
 * in query, and onPoiSearched keeps a reply only when its query equals that field, so replies to
 * older searches are dropped. pageIndex decides whether a reply replaces the list (0) or is
 * appended (later pages from onLoad). Tapping a row returns latitude, longitude and an address to
 * the caller and closes the screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quasalin.R;
import com.example.pharmacy.adapter.PoiLocationAdapter;
import com.example.xx.util.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,PoiSearch.OnPoiSearchListener, MySwipeRefreshLayout.OnLoadListener{

	private ImageView backButton;
	private EditText searchEdit;
	private Button searchButton;
	private ListView listView;
	private PoiLocationAdapter adapter;	
	private PoiResult result;	
	private PoiSearch.Query query;
	/**
	 * Holds only the most recent page; the adapter is bound to allPoiItems, so that list must be
	 * changed in place and never reassigned.
	 */
	private List<PoiItem> poiItems=new ArrayList<PoiItem>();//poi数据
	/**
	 * Zero means a fresh search whose reply clears the list; onLoad raises it so replies are
	 * appended.
	 */
	private int pageIndex=0;
	private MySwipeRefreshLayout   refreshLayout;
	private List<PoiItem> allPoiItems=new ArrayList<PoiItem>();//所有poi数据
	private Intent intent;
	/**
	 * Set from the launching intent, then overwritten with the chosen item's latitude and
	 * longitude text before being returned.
	 */
	private String x,y;
	private int pageNum;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_search);
		initViews();
		initListeners();
		
		intent=this.getIntent();
		x=intent.getStringExtra("x");
		y=intent.getStringExtra("y");
		

	   // The adapter holds allPoiItems itself, and onPoiSearched clears and refills that same list
	   // before notifying it.
	   adapter=new PoiLocationAdapter(this.getApplication(), allPoiItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runs a first search with whatever text the box holds when the screen opens.
		searchPage(0);
	}
	private void initViews() {
		backButton=(ImageView)findViewById(R.id.iv_back);
		searchEdit=(EditText)findViewById(R.id.edit_search);
		searchButton=(Button)findViewById(R.id.bt_search);
		listView=(ListView)findViewById(R.id.listview);	
		refreshLayout=(MySwipeRefreshLayout)findViewById(R.id.mySwipeRefreshLayout);
		refreshLayout.setOnLoadListener(this);//加载更多
		refreshLayout.setOnRefreshListener(this);//刷新
	}
	
	private void initListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapSearchActivity.this.finish();
				
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting to zero makes the reply replace the list instead of being appended to
				// the old results.
				pageIndex=0;
				searchPage(pageIndex);

			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new page-0 search; typing three characters fires three
				// searches, and any reply whose query no longer equals the latest one is ignored.
				pageIndex=0;
				searchPage(pageIndex);

			}
		});
		

	}
	/**
	 *根据关键字搜索poi
	 */
	private void searchPage(int num){
		// Only records the requested page; onPoiSearched branches on pageIndex, not on this field.
		this.pageNum=num;
		// With a page size of 10, page n covers results n*10 to n*10+9, for example page 2 gives
		// items 20 to 29.
		query=new PoiSearch.Query(searchEdit.getText().toString(), "商务住宅", MainActivity.startCity);
		query.setPageSize(10);	
		query.setPageNum(pageNum);	
		PoiSearch poiSearch=new PoiSearch(MapSearchActivity.this, query);
		poiSearch.setOnPoiSearchListener(MapSearchActivity.this);//设置监听
		// The reply arrives later in onPoiSearched through the listener set above.
		poiSearch.searchPOIAsyn();
	}
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}
	
	@Override
	public void onPoiSearched(PoiResult result1, int code) {
		// Ends the load-more state whenever a footer is showing, even if the search failed.
		if(listView.getFooterViewsCount()>0){
			refreshLayout.setLoading(false);
		}
		// Only code 0 is handled; any other code leaves the list unchanged and shows nothing.
		if(code==0){
			 if(result1!=null&&result1.getQuery()!=null){
			if(result1.getQuery().equals(query)){
				this.result=result1;
				poiItems=this.result.getPois();
				//清空后重新添加
				if(pageIndex==0){
					allPoiItems.clear();
				}else{
					refreshLayout.setLoading(false);
				}
				allPoiItems.addAll(poiItems);
				adapter.notifyDataSetChanged();											
			}	
			}
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the spinner and does not search again.
		refreshLayout.setRefreshing(false);
		
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		// After two loads pageIndex is 2, so items 20 to 29 are requested and appended.
		pageIndex++;
		searchPage(pageIndex);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads from the adapter, so position maps straight onto allPoiItems; this list has no
		// header rows.
		PoiItem item=(PoiItem)parent.getAdapter().getItem(position);
		String province = item.getProvinceName();

		String city = item.getCityName();
		String district= item.getAdName();
		String title = item.getTitle();
		// These getters' return values are discarded.
		item.getDirection();
		
		item.getDistance();
		item.getEmail();
		item.getEnter();
		
		x=item.getLatLonPoint().getLatitude()+"";
		y=item.getLatLonPoint().getLongitude()+"";
		
		Log.i("TAG", "..CODE="+province+"  "+district+"  "+title+"    "+item.getEnter()+"  snippet="+item.getSnippet()+"  "+item.getLatLonPoint());

		Intent intent=new Intent();
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		// City, district and title are joined with no separators.
		intent.putExtra("address", city+district+title);
		
		// The caller receives "x" (latitude), "y" (longitude) and "address" with RESULT_OK.
		setResult(Activity.RESULT_OK, intent);
		this.finish();
		
		
		
	}
}
