/*
 * Shows a pull-to-refresh list of Diet records fetched through Bmob queries in pages of pageSize.
 * refreshData loads the first page when the view is created. Pulling down runs reloadData and
 * pulling up runs loadMore, each from an AsyncTask. All three share list, skip and cutoffTime,
 * filter on CreatTime at or before cutoffTime, sort by Id descending and add one map per record to
 * list. Their listeners post what 1 or 2 to handler, which builds the adapter when it is missing
 * or on what 1 and otherwise notifies it.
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
import com.example.xx.entityxinwen.Diet;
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

public class FragmentYinShi extends Fragment{
	private View rootView;

	private PullToRefreshListView listView;
	/**
	 * Rows added by the query listeners; refreshData clears it at once, reloadData only when its
	 * new page arrives.
	 */
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	private NewsAdapter adapter;
	/**
	 * Row offset used only by loadMore; reset to 0 on pull-down and raised by pageSize before each
	 * pull-up, so with 10 the second pull-up skips 20 rows.
	 */
	private int skip=0;
	private int layoutId;
	private int pageSize=10;
	
	/**
	 * what 1 comes only from refreshData and what 2 from reloadData and loadMore. The adapter is
	 * built here and is null until a first query succeeds.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==2 && adapter!=null)
			{
				adapter.notifyDataSetChanged();
			}
			else if(msg.what==1 || msg.what==2)
			{
				adapter=new NewsAdapter(getActivity(), list, layoutId);
				listView.setAdapter(adapter);
				try {
					// Any exception from hiding the shared progress view is printed and ignored;
					// the adapter stays set.
					Fragmentshouye.loadingProgress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
		
	/**
	 * Cutoff shared by all queries; loadMore reuses the last value set by refreshData or
	 * reloadData, so paging keeps the same upper time.
	 */
	private Date cutoffTime = null;
	/**
	 * Header texts apply to pull-down and footer texts to pull-up; set again on each pull.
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
		// Format then parse truncates to whole seconds, for example 08:30:12.400 becomes 08:30:12;
		// on a parse failure cutoffTime is left as it was.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 获取当前系统时间
		String time = format.format(new Date(System.currentTimeMillis()));
		try {
			cutoffTime = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BmobQuery<Diet> query = new BmobQuery<Diet>();
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
		query.order("-Id");
		// Limit with the descending Id order gives the pageSize highest Ids at or before the
		// cutoff.
		query.setLimit(pageSize);
		query.findObjects(getActivity(), new FindListener<Diet>() {
			@Override
			public void onSuccess(List<Diet> object) {
				for (Diet tab : object) {
					HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
					itemHashMap.put("title", tab.getTitle());// 标题
					itemHashMap.put("zhengwen", tab.getContent());// 正文
					itemHashMap.put("fubiaoti", tab.getSubTitle());// 副标题
					itemHashMap.put("author", tab.getAuthor());// 作者
					itemHashMap.put("CreatTime", tab.getCreatTime());// 创建时间
					itemHashMap.put("File", tab.getImg());// 图片
					itemHashMap.put("Sum", tab.getSum());
					itemHashMap.put("Id", tab.getObjectId());//objectid
					// Keeps the full Diet object beside the copied fields.
					itemHashMap.put("tab", tab);
					list.add(itemHashMap);
				}
				// Sent only on success; on error the list stays empty and the adapter is not built
				// here.
				handler.sendEmptyMessage(1);
			}
			@Override
			public void onError(int code, String msg) {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				Log.i("失败", msg + "");
			}
		});
		return list;
	}
	// 下拉刷新时重新加载第一页数据
		protected void reloadData() {
			// Unlike refreshData, this does not clear list or skip itself; skip is reset by the
			// pull-down listener.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 获取当前系统时间
			String time = format.format(new Date(System.currentTimeMillis()));
			// Reset first, so a failed parse leaves null instead of the earlier cutoff.
			cutoffTime = null;
			try {
				cutoffTime = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			BmobQuery<Diet> query = new BmobQuery<Diet>();
			query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
			query.order("-Id");
			query.setLimit(pageSize);
			query.findObjects(getActivity(), new FindListener<Diet>() {
				@Override
				public void onSuccess(List<Diet> object) {
					// Clearing waits for the new page, so a failed reload keeps the old rows.
					list.clear();
					for (Diet tab : object) {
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
					// The handler turns this into a new adapter when none exists, otherwise a
					// notify.
					handler.sendEmptyMessage(2);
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
        // Starts the first-page query before pulling is enabled.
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
				// Raised before loading: after a first page of 10, this pull-up asks for rows 10
				// to 19.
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
				// Only issues the query; list changes are delivered through handler messages from
				// the listener.
				reloadData();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (adapter != null) {
					// Not called until a first successful query has created the adapter.
					adapter.notifyDataSetChanged();
				}

				// The indicator closes after a fixed 2000 ms, whatever the query outcome.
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
		BmobQuery<Diet> query = new BmobQuery<Diet>();
		query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffTime));
		query.order("-Id");
		// Skip counts rows in the same order and under the same cutoff as the first page.
		query.setSkip(skip);
		query.setLimit(pageSize);
		query.findObjects(getActivity(), new FindListener<Diet>() {
			@Override
			public void onSuccess(List<Diet> object) {
				for (Diet tab : object) {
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
				// Appended rows reach the screen through the handler, which builds the adapter if
				// it is still null.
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
