/*
 * Shows a pull-to-refresh list of Regimen records fetched through Bmob queries in pages of
 * pageSize. refreshData loads the first page when the view is created. Pulling down runs
 * reloadData and pulling up runs loadMore, each from an AsyncTask. All three share list, skip and
 * cutoffTime: they ask for rows whose CreatTime is at or before cutoffTime, highest Id first, and
 * add one map per record to list. Their listeners post what 1 or 2 to handler, which builds the
 * adapter on first data and otherwise tells it the list changed.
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
import com.example.xx.entityxinwen.Regimen;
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

public class FragmentYangSheng extends Fragment{
	private View rootView;

	private PullToRefreshListView listView;
	/**
	 * Rows added by the three query listeners; refreshData clears it at once, reloadData only when
	 * its new page arrives.
	 */
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	private NewsAdapter adapter;
	/**
	 * Row offset used only by loadMore; reset to 0 on pull-down and raised by pageSize before each
	 * pull-up, so the second pull-up skips 20 rows.
	 */
	private int skip=0;
	private int layoutId;
	private int pageSize=10;
	
	/**
	 * refreshData, and reloadData while the adapter is still null, send what 1. The adapter is
	 * created here, so it stays null until a first page has loaded successfully.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				adapter=new NewsAdapter(getActivity(), list, layoutId);
				listView.setAdapter(adapter);
				try {
					// Any exception from hiding the shared progress view is printed and ignored,
					// so the adapter set above stays in place.
					Fragmentshouye.loadingProgress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==2 && adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	};
		
	/**
	 * Upper bound on CreatTime for every query; set by refreshData and reloadData and reused
	 * unchanged by loadMore, so later pages are cut at the same time as the first.
	 */
	private Date cutoffTime = null;
	/**
	 * Sets the header texts for pull-down and the footer texts for pull-up; runs on each pull
	 * before the task starts.
	 */
	private void configureLabels() { // 配置刷新文案
		ILoadingLayout loadingLayoutProxy = listView
				.getLoadingLayoutProxy(true, false); // 设置下拉时屏幕显示的文案
		loadingLayoutProxy.setPullLabel("下拉刷新");
		loadingLayoutProxy.setRefreshingLabel("正在刷新中...");
		loadingLayoutProxy.setReleaseLabel("释放即可刷新");

		loadingLayoutProxy = listView.getLoadingLayoutProxy(false, true); // 设置上拉时屏幕显示的文案
		loadingLayoutProxy.setPullLabel("上拉加载更多");
		loadingLayoutProxy.setRefreshingLabel("拼命加载中...");
		loadingLayoutProxy.setReleaseLabel("释放即可加载更多");
	}
	// 获取数据
	private ArrayList<HashMap<String, Object>> refreshData() {
		list.clear();
		skip=0;
		// Formatting and then parsing drops the milliseconds, so 12:00:05.750 becomes 12:00:05. If
		// parsing fails, cutoffTime keeps its earlier value.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前系统时间
		String time = format.format(new Date(System.currentTimeMillis()));
		try {
			cutoffTime = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BmobQuery<Regimen> query = new BmobQuery<Regimen>();
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
		// With the limit below, this returns the pageSize matching rows with the highest Id.
		query.order("-Id");
		query.setLimit(pageSize);
		query.findObjects(getActivity(), new FindListener<Regimen>() {
			@Override
			public void onSuccess(List<Regimen> object) {
				for (Regimen tab : object) {
					HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
					itemHashMap.put("title", tab.getTitle());// 标题
					itemHashMap.put("zhengwen", tab.getContent());// 正文
					itemHashMap.put("fubiaoti", tab.getSubTitle());// 副标题
					itemHashMap.put("author", tab.getAuthor());// 作者
					itemHashMap.put("CreatTime", tab.getCreatTime());// 创建时间
					itemHashMap.put("File", tab.getImg());// 图片
					itemHashMap.put("Sum", tab.getSum());
					itemHashMap.put("Id", tab.getObjectId());//objectid
					// The whole Regimen is kept under key tab next to its copied fields.
					itemHashMap.put("tab", tab);
					list.add(itemHashMap);
				}
				// Sent only on success; after an error the list stays cleared and no adapter is
				// built.
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Log.i("失败", msg + "");
			}
		});
		// Returns the shared field as soon as the query is issued; onCreateView ignores the
		// result.
		return list;
	}
	// 下拉刷新时重新加载第一页数据
		protected void reloadData() {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 获取当前系统时间
			String time = format.format(new Date(System.currentTimeMillis()));
			// Cleared first, so a failed parse leaves null rather than the previous cutoff.
			cutoffTime = null;
			try {
				cutoffTime = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			BmobQuery<Regimen> query = new BmobQuery<Regimen>();
			query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
			query.order("-Id");
			query.setLimit(pageSize);
			query.findObjects(getActivity(), new FindListener<Regimen>() {
				@Override
				public void onSuccess(List<Regimen> object) {
					// Cleared only once the new page has arrived, so old rows stay on screen
					// during the pull and after a failed reload.
					list.clear();
					for (Regimen tab : object) {
						HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
						itemHashMap.put("title", tab.getTitle());// 标题
						itemHashMap.put("zhengwen", tab.getContent());// 正文
						itemHashMap.put("fubiaoti", tab.getSubTitle());// 副标题
						itemHashMap.put("author", tab.getAuthor());// 作者
						itemHashMap.put("CreatTime", tab.getCreatTime());// 创建时间
						itemHashMap.put("File", tab.getImg());// 图片
						itemHashMap.put("Sum", tab.getSum());
						itemHashMap.put("Id", tab.getObjectId());//objectid
						itemHashMap.put("tab", tab);
						list.add(itemHashMap);
					}
					// Builds the adapter if no earlier load has succeeded; otherwise it only
					// refreshes it.
					handler.sendEmptyMessage(adapter == null ? 1 : 2);
				}
				@Override
				public void onError(int code, String msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					Log.i("失败", msg + "");
				}
			});
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragmentxw, container,false);
		listView=(PullToRefreshListView) rootView.findViewById(R.id.listView1);
		layoutId=R.layout.xw;
        // The first-page query starts before the refresh listener is attached.
        refreshData();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				configureLabels();
				skip=0;
				new ReloadTask().execute();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				configureLabels();
				// Advanced before the query runs: after a first page of 10, the first pull-up asks
				// for rows 10 to 19.
				skip+=pageSize;
				new LoadMoreTask().execute();
			}
		});
		return rootView;
	}
	// 下拉刷新异步任务类
		class ReloadTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				// This only issues the query; rows reach the adapter through handler messages sent
				// by the listener.
				reloadData();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Ends the refresh indicator after a fixed 2000 ms, whether or not the query has
				// answered.
				listView.postDelayed(new Runnable() {// 延迟结束刷新
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		}
		// 上拉加载异步任务类
		class LoadMoreTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				loadMore();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.postDelayed(new Runnable() {// 延迟结束刷新

					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		}
	public void loadMore() {//上拉刷新时加载数据
		BmobQuery<Regimen> query = new BmobQuery<Regimen>();
		// Uses the cutoff from the last refreshData or reloadData, so pages after the first skip
		// over the same rows the first page counted.
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
		query.order("-Id");
		query.setSkip(skip);
		query.setLimit(pageSize);
		query.findObjects(getActivity(), new FindListener<Regimen>() {
			@Override
			public void onSuccess(List<Regimen> object) {
				for (Regimen tab : object) {
					HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
					itemHashMap.put("title", tab.getTitle());
					itemHashMap.put("zhengwen", tab.getContent());
					itemHashMap.put("fubiaoti", tab.getSubTitle());
					itemHashMap.put("author", tab.getAuthor());
					itemHashMap.put("CreatTime", tab.getCreatTime());//创建时间
					itemHashMap.put("File", tab.getImg());// 图片
					itemHashMap.put("Sum", tab.getSum());
					itemHashMap.put("Id", tab.getObjectId());//objectid
					itemHashMap.put("tab", tab);
					list.add(itemHashMap);
				}
				// Only notifies; if no adapter exists yet, the handler drops this message.
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Log.i("失败", msg + "");
			}
		});
	}
}
