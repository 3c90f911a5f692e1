/*
 * Shows a pull-to-refresh list of Chronic records from Bmob, ten per request, highest Id first,
 * restricted to records whose CreatTime is at or before a cutoff recorded when loading starts.
 * onCreateView issues the first query, and its callback fills the shared list and posts message 1
 * so the handler attaches a NewsAdapter over it. A pull-down sets skip to 0 and runs RefreshTask,
 * which renews the cutoff and swaps in a fresh first page. A pull-up adds pageSize to skip and
 * runs LoadMoreTask, which appends the following page. The adapter wraps the list object itself,
 * so after it is created each query only has to call notifyDataSetChanged.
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
import com.example.xx.entityxinwen.Chronic;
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

public class FragmentManXiingBing extends Fragment{
	
		/**
		 * Row maps read by NewsAdapter; the list object is never replaced, only cleared and
		 * refilled, so the adapter built from it stays valid.
		 */
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		private int itemLayout;
		private NewsAdapter adapter;
		private View rootView;
		private PullToRefreshListView listView;
		 /**
		  * Start offset for loadNextPage; with pageSize 10 it runs 0, 10, 20 as the user keeps
		  * pulling up, and returns to 0 on a pull-down.
		  */
		 private int skip = 0;
		    private int pageSize = 10;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater. inflate(R.layout.fragmentxw, container, false);
			
			listView = (PullToRefreshListView)rootView. findViewById(R.id.listView1);
			
			itemLayout = R.layout.xw;
			// Runs before the listener is set and before any adapter exists; the handler attaches
			// the adapter when this query answers.
			loadFirstPage();
			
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
					// Raised before the query, so the first pull-up fetches the 11th to 20th
					// records and the second the 21st to 30th.
					skip += pageSize;
					new LoadMoreTask().execute();
				}
			});
			return rootView;
		}
		/**
		 * The first proxy configures the header layout and the second the footer layout; the
		 * labels are set again on every pull.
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
			// The seconds-only pattern drops the milliseconds on the round trip, so 08:30:12.400
			// turns into 08:30:12 and that value becomes the cutoff.
			String queryDate = sdf.format(new Date(System.currentTimeMillis()));
			try {
				queryTime = sdf.parse(queryDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 2.访问后台，获取相应数据
			BmobQuery<Chronic> query = new BmobQuery<Chronic>();
			// Fixing the cutoff keeps the ordered result stable while paging, so records created
			// later cannot push earlier ones into the range that skip has already passed.
			query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
			BmobQuery<Chronic> orderedQuery = query.order("-Id");
			orderedQuery.setLimit(pageSize);
			
			// On success each record becomes a map that is added to the list cleared above; on
			// failure the user sees a toast, the message is logged and the list stays empty.
			orderedQuery.findObjects(getActivity(),new FindListener<Chronic>() {
						@Override
						public void onSuccess(List<Chronic> results) {
							HashMap<String,Object> hashMap;
							for (Chronic chronic : results) {
								hashMap = new HashMap<String,Object>();
								hashMap.put("title", chronic.getTitle());
								hashMap.put("zhengwen", chronic.getContent());
								hashMap.put("fubiaoti", chronic.getSubTitle());
								hashMap.put("author", chronic.getAuthor());
								hashMap.put("CreatTime", chronic.getCreatTime());
								hashMap.put("File", chronic.getImg());
								hashMap.put("Sum", chronic.getSum());
								hashMap.put("Id", chronic.getObjectId());
								hashMap.put("tab", chronic);
								list.add(hashMap);
							}
							// This path builds the adapter and attaches it to the list view; later pages
							// do so only while it is still missing.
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
		 * For message 1, builds a new NewsAdapter over the shared list, attaches it and hides the
		 * progress view of Fragmentshouye. A failure while hiding it, such as loadingProgress
		 * being null, is printed and does not undo the attach.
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
		 * Adds the page at skip to the end of the list without clearing it, then tells the adapter,
		 * or sends message 1 to build it while it is still missing.
		 */
		public void loadNextPage() {
			BmobQuery<Chronic> query =new BmobQuery<Chronic>();
			query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
			BmobQuery<Chronic> orderedQuery = query.order("-Id");
			// Uses the current skip together with the cutoff from the last first-page load, so
			// pages line up with what is already in the list.
			orderedQuery.setSkip(skip);
			orderedQuery.setLimit(pageSize);
			orderedQuery.findObjects(getActivity(),new FindListener<Chronic>() {
				
				@Override
				public void onSuccess(List<Chronic> results) {
					HashMap<String, Object> hashMap;
					for (Chronic chronic : results) {
						hashMap=new HashMap<String, Object>();
						hashMap.put("title", chronic.getTitle());
						hashMap.put("zhengwen", chronic.getContent());
						hashMap.put("fubiaoti", chronic.getSubTitle());
						hashMap.put("author", chronic.getAuthor());
						hashMap.put("CreatTime", chronic.getCreatTime());
						hashMap.put("File", chronic.getImg());
						hashMap.put("Sum", chronic.getSum());
						hashMap.put("Id", chronic.getObjectId());
						hashMap.put("tab", chronic);
						list.add(hashMap);
					}
					// The same check as in reloadData: notify the adapter if it exists; otherwise
					// let the handler create it.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						handler.sendEmptyMessage(1);
					}
				}
				
				@Override
				public void onError(int code, String msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					Log.i("失败", "" + msg);
				}
			});
		}
		/**
		 * doInBackground only starts the query through reloadData; the rows arrive in the query
		 * callback, and onPostExecute notifies the adapter with whatever the list contains at that
		 * point.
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
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Ends the header animation 2 seconds after the task finishes, regardless of the
				// query's result.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		}
		/**
		 * Like RefreshTask, but fetches the page at skip through loadNextPage and ends the footer
		 * animation.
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
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		}
		/**
		 * Renews the cutoff and fetches the top page again. The old rows are cleared only in the
		 * success callback, so they stay on screen until the reply arrives and stay there if the
		 * query fails.
		 */
		protected void reloadData() {
			// 1.获取当前时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String queryDate = sdf.format(new Date(System.currentTimeMillis()));
			// Cleared before parsing, so if parsing throws, the cutoff becomes null rather than
			// keeping its previous value.
			queryTime = null;
			try {
				queryTime = sdf.parse(queryDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			BmobQuery<Chronic> query =new BmobQuery<Chronic>();
			query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(queryTime));
			BmobQuery<Chronic> orderedQuery = query.order("-Id");
			orderedQuery.setLimit(pageSize);
			orderedQuery.findObjects(getActivity(), new FindListener<Chronic>() {
							@Override
				public void onSuccess(List<Chronic> results) {
								// Clearing here, not before the query, replaces the rows in one
								// step on the thread that runs the callback.
								list.clear();
				HashMap<String,Object> hashMap;
				for (Chronic chronic : results) {
					hashMap = new HashMap<String,Object>();
					hashMap.put("title", chronic.getTitle());
					hashMap.put("zhengwen", chronic.getContent());
					hashMap.put("fubiaoti", chronic.getSubTitle());
					hashMap.put("author", chronic.getAuthor());
					hashMap.put("CreatTime", chronic.getCreatTime());
					hashMap.put("File", chronic.getImg());
					hashMap.put("Sum", chronic.getSum());
					hashMap.put("Id", chronic.getObjectId());
					hashMap.put("tab", chronic);
					list.add(hashMap);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					handler.sendEmptyMessage(1);
				}
			}
				@Override
				public void onError(int code, String msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					Log.i("失败", "" + msg);
				}
			});
		}
		 /**
		  * Written by loadFirstPage and reloadData and read by loadNextPage, so each pull-down
		  * also moves the cutoff used by later pull-ups.
		  */
		 private Date queryTime = null;
		
	}
