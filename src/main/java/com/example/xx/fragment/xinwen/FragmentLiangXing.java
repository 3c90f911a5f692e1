/*
 * Shows a pull-to-refresh list of Bisexual records fetched from Bmob ten at a time, highest Id
 * first, limited to records whose CreatTime is at or before a cutoff taken when loading starts.
 * onCreateView runs the first query, and its callback fills the shared list and sends message 1 so
 * the handler builds a NewsAdapter over that list. Pulling down resets skip and runs RefreshTask,
 * which takes a new cutoff and replaces the list contents; pulling up advances skip by pageSize
 * and runs LoadMoreTask, which appends the next page. Every query path writes into the same list
 * object, so once the adapter exists it only needs notifying, not rebuilding.
 */
package com.example.xx.fragment.xinwen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.quasalin.R;
import com.example.pharmacy.adapter.NewsAdapter;
import com.example.xx.entityxinwen.Bisexual;
import com.example.xx.fragment.Fragmentshouye;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentLiangXing extends Fragment{
	
	/**
	 * One map per record; the handler passes this same object to NewsAdapter, so later queries
	 * update the display by mutating it and then notifying.
	 */
	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private int itemLayout;
	private NewsAdapter adapter;
	private View rootView;
	private PullToRefreshListView listView;
	 /**
	  * Offset of the next page for loadNextPage: 0 after a first load or pull-down, then 10, 20
	  * and so on after each pull-up.
	  */
	 private int skip = 0;
	    private int pageSize = 10;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentxw, container, false);
		
		listView = (PullToRefreshListView)rootView. findViewById(R.id.listView1);
		
		itemLayout = R.layout.xw;
		// Only starts the first query; its rows reach the list later through the query callback
		// and the handler.
		loadFirstPage();
		
		// BOTH turns on the header gesture (pull down to refresh) and the footer gesture (pull up
		// to load more).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		//设置刷新回调
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				initLabels();
				skip = 0;
				new RefreshTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				initLabels();
				// The offset is advanced before the task runs, so the first pull-up asks for the
				// 11th to 20th records of the ordered result.
				skip += pageSize;
				new LoadMoreTask().execute();
			}
		});
		return rootView;
	}
	/**
	 * Sets the texts of the header loading layout (first proxy) and the footer loading layout
	 * (second proxy); it runs at the start of each pull.
	 */
	private void initLabels() {
		ILoadingLayout proxyLabel = listView.getLoadingLayoutProxy(true, false);
		proxyLabel.setPullLabel("下拉刷新");
		proxyLabel.setRefreshingLabel("正在刷新中...");
		proxyLabel.setReleaseLabel("释放即可刷新");
		ILoadingLayout proxyFooterLabel = listView.getLoadingLayoutProxy(false, true);
		proxyFooterLabel.setPullLabel("上拉加载更多");
		proxyFooterLabel.setRefreshingLabel("拼命加载中...");
		proxyFooterLabel.setReleaseLabel("释放即可加载更多");
	}
	private ArrayList<HashMap<String, Object>> loadFirstPage() {
		list.clear();
		skip = 0;
		// 1.获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting and reparsing with a seconds-only pattern drops the milliseconds, e.g.
		// 12:00:05.750 becomes 12:00:05; the result is kept as the cutoff for this and later
		// pages.
		String queryDate = sdf.format(new Date(System.currentTimeMillis()));
		try {
			queryTime = sdf.parse(queryDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 2.访问后台，获取相应数据
		BmobQuery<Bisexual> query = new BmobQuery<Bisexual>();
		// Only records created at or before the cutoff match, so records added after loading do
		// not shift the offsets that loadNextPage uses.
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
		// The leading minus sorts by Id in descending order.
		BmobQuery<Bisexual> orderedQuery = query.order("-Id");
		orderedQuery.setLimit(pageSize);
		
		// On success the rows are appended to the list cleared at the top of this method; on error
		// there is only a toast and a log entry, and the list stays empty.
		orderedQuery.findObjects(getActivity(),new FindListener<Bisexual>() {
					@Override
					public void onSuccess(List<Bisexual> results) {
						HashMap<String,Object> hashMap;
						for (Bisexual Bisexual : results) {
							hashMap = new HashMap<String,Object>();
							hashMap.put("title", Bisexual.getTitle());
							hashMap.put("zhengwen", Bisexual.getContent());
							hashMap.put("fubiaoti", Bisexual.getSubTitle());
							hashMap.put("author", Bisexual.getAuthor());
							hashMap.put("CreatTime", Bisexual.getCreatTime());
							hashMap.put("File", Bisexual.getImg());
							hashMap.put("Sum", Bisexual.getSum());
							hashMap.put("Id", Bisexual.getObjectId());
							hashMap.put("tab", Bisexual);
							list.add(hashMap);
						}
						// The adapter is created and attached here once the first page has arrived, or
						// by notifyListChanged when a later page arrives while it is still missing.
						handler.sendEmptyMessage(1);
	
					}
					
					@Override
					public void onError(int code, String msg) {
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						Log.i("失败", "" + msg);
					}
				});
		return list;
	}
	/**
	 * Message 1 creates a new NewsAdapter over the shared list, attaches it and hides the home
	 * page progress view. Any exception from hiding that view, for example when
	 * Fragmentshouye.loadingProgress is null, is caught and printed, so the adapter stays
	 * attached.
	 */
	Handler handler = new Handler() {
		//调用handler的sendEmptyMessage(1)之后会执行这个，来更新UI
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				//设置适配器数据
				adapter = new NewsAdapter(getActivity(), list, itemLayout);
				listView.setAdapter(adapter);
				try {//隐藏Fragmentshouye里的loadingProgress，不影响其它的控件
					Fragmentshouye.loadingProgress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Appends the page at skip to the shared list without clearing it, then tells the adapter, or
	 * has the handler build it while it is still missing.
	 */
	public void loadNextPage() {
		BmobQuery<Bisexual> query =new BmobQuery<Bisexual>();
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
		BmobQuery<Bisexual> orderedQuery = query.order("-Id");
		// With pageSize 10 and skip 20 this requests the 21st to 30th records, under the same
		// cutoff as the first page.
		orderedQuery.setSkip(skip);
		orderedQuery.setLimit(pageSize);
		orderedQuery.findObjects(getActivity(),new FindListener<Bisexual>() {
			
			@Override
			public void onSuccess(List<Bisexual> results) {
				HashMap<String, Object> hashMap;
				for (Bisexual Bisexual : results) {
					hashMap=new HashMap<String, Object>();
					hashMap.put("title", Bisexual.getTitle());
					hashMap.put("zhengwen", Bisexual.getContent());
					hashMap.put("fubiaoti", Bisexual.getSubTitle());
					hashMap.put("author", Bisexual.getAuthor());
					hashMap.put("CreatTime", Bisexual.getCreatTime());
					hashMap.put("File", Bisexual.getImg());
					hashMap.put("Sum", Bisexual.getSum());
					hashMap.put("Id", Bisexual.getObjectId());
					hashMap.put("tab", Bisexual);
					list.add(hashMap);
				}
				notifyListChanged();
			}
			
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Log.i("失败", "" + msg);
			}
		});
	}
	/**
	 * doInBackground only issues the query through reloadData, and the rows are handled in the
	 * query callback. onPostExecute therefore notifies the adapter with whatever the list holds at
	 * that moment.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			reloadData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (adapter != null) adapter.notifyDataSetChanged();
			// Closes the indicator 2000 ms after the task ends, whether or not the query callback
			// has run by then.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 2000);
		}
	}
	/**
	 * Same flow as RefreshTask, but it appends rows through loadNextPage and closes the footer
	 * indicator.
	 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			loadNextPage();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (adapter != null) adapter.notifyDataSetChanged();
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			}, 2000);
		}
	}
	/**
	 * Notifies the existing adapter, or, while there is none yet, sends message 1 so the handler
	 * creates and attaches one; the reload and load-more callbacks both end here.
	 */
	private void notifyListChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Takes a new cutoff and fetches the first page again. The list is cleared only inside the
	 * success callback, so old rows stay visible until new ones arrive and remain if the query
	 * fails.
	 */
	protected void reloadData() {
		// 1.获取当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String queryDate = sdf.format(new Date(System.currentTimeMillis()));
		// Reset first so that a parse failure leaves the cutoff null instead of keeping the
		// previous one.
		queryTime = null;
		try {
			queryTime = sdf.parse(queryDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BmobQuery<Bisexual> query =new BmobQuery<Bisexual>();
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
		BmobQuery<Bisexual> orderedQuery = query.order("-Id");
		orderedQuery.setLimit(pageSize);
		orderedQuery.findObjects(getActivity(), new FindListener<Bisexual>() {
						@Override
			public void onSuccess(List<Bisexual> results) {
							list.clear();
			HashMap<String,Object> hashMap;
			for (Bisexual Bisexual : results) {
				hashMap = new HashMap<String,Object>();
				hashMap.put("title", Bisexual.getTitle());
				hashMap.put("zhengwen", Bisexual.getContent());
				hashMap.put("fubiaoti", Bisexual.getSubTitle());
				hashMap.put("author", Bisexual.getAuthor());
				hashMap.put("CreatTime", Bisexual.getCreatTime());
				hashMap.put("File", Bisexual.getImg());
				hashMap.put("Sum", Bisexual.getSum());
				hashMap.put("Id", Bisexual.getObjectId());
				hashMap.put("tab", Bisexual);
				list.add(hashMap);
			}
			notifyListChanged();
		}
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Log.i("失败", "" + msg);
			}
		});
	}
	 /**
	  * Cutoff shared by the three queries: loadFirstPage and reloadData set it and loadNextPage
	  * reads it, so pages loaded after a pull-down use the newer cutoff.
	  */
	 private Date queryTime = null;
	
}
