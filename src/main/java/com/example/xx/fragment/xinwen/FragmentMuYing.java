/*
 * Shows a pull-to-refresh list of Baby records fetched from Bmob, highest Id first, ten per page.
 * Each query only returns records whose CreatTime is at or before cutoffDate, which is set when
 * the first page or a refresh is loaded, so records added later don't shift the paging offsets.
 * Results are flattened into maps in the shared list. The first load builds the NewsAdapter
 * through the handler; after that, pull-down reloads page one and pull-up appends the page at
 * offset skip, and each notifies the existing adapter. onCreateView must run first, because it
 * binds pullListView and layoutId, which the handler and the tasks use.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.quasalin.R;
import com.example.pharmacy.adapter.NewsAdapter;
import com.example.xx.entityxinwen.Baby;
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

public class FragmentMuYing extends Fragment {
	/**
	 * Rows shown by the list, one map per record; cleared on the first load and on a successful
	 * refresh, and appended to by loadNextPage.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); //数据集
	  private PullToRefreshListView pullListView;//下拉更新
	  private NewsAdapter adapter;//适配器
	  private int layoutId;//布局
	  /**
	   * Offset for the next-page query: 0 after the first load or a pull-down, raised by pageSize
	   * on each pull-up, so the first pull-up asks for records 11–20 and the second for 21–30.
	   */
	  private int skip = 0;//跳过的数据
	  private int pageSize = 10;//一页加载的数量
	  
	  /**
	   * Message 1 is sent once the first page has arrived; the handler then builds a fresh
	   * NewsAdapter over list with layoutId and installs it, replacing any earlier adapter.
	   */
	  Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
	  adapter = new NewsAdapter(getActivity(), list, layoutId);
	  pullListView.setAdapter(adapter);
	  //去掉加载进度
	  try {
		  // The progress view is a static field of Fragmentshouye; any exception from reaching it
		  // is printed and swallowed, so the list is still shown.
		  Fragmentshouye.loadingProgress.setVisibility(View.GONE);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
				}
			}
	  };

	  /**
	   * Sets the header texts through the proxy for the pull-down end only (true, false) and the
	   * footer texts for the pull-up end only (false, true).
	   */
	  private void setPullLabels() {
	    ILoadingLayout proxyLabel = pullListView.getLoadingLayoutProxy(true, false);
	    proxyLabel.setPullLabel("下拉刷新");
	    proxyLabel.setRefreshingLabel("正在刷新中...");
	    proxyLabel.setReleaseLabel("释放即可刷新");

	    ILoadingLayout proxyFooterLabel = pullListView.getLoadingLayoutProxy(false, true);
	    proxyFooterLabel.setPullLabel("上拉加载更多");
	    proxyFooterLabel.setRefreshingLabel("拼命加载中...");
	    proxyFooterLabel.setReleaseLabel("释放即可加载更多");
	  }

	  //初始化
	  @SuppressWarnings("unchecked")
	  private ArrayList<HashMap<String, Object>> loadInitialPage() {
	    // Clearing before the query keeps a repeated first load from duplicating rows.
	    list.clear();//每次进来应该就清空一下
	    skip = 0;//跳过的数据，默认应该为0
	    // Formatting and re-parsing the current time drops the milliseconds, so 10:15:30.842
	    // becomes 10:15:30.000; that value becomes cutoffDate for this query and later page
	    // queries, and a failed parse keeps the previous value.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = sdf.format(new Date(System.currentTimeMillis()));
	    try {
	      cutoffDate = sdf.parse(time);
	    } catch (ParseException e1) {
	      e1.printStackTrace();
	    }
	    cn.bmob.v3.BmobQuery<Baby> query = new cn.bmob.v3.BmobQuery<Baby>();
	    // With no skip set, this returns the first page of up to pageSize records at or before the
	    // cutoff.
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));//根据时间查找
	    cn.bmob.v3.BmobQuery<Baby> q = query.order("-Id");//按Id降序查询
	    q.setLimit(pageSize);//设置查询的数量
	    // findObjects returns at once and the listener runs later, so the list returned below may
	    // still be empty and fills when onSuccess runs.
	    q.findObjects(getActivity(), new FindListener<Baby>() {
	      @Override
	      public void onSuccess(List<Baby> object) {
	        for (Baby Bab : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", Bab.getTitle());
	          tab.put("zhengwen", Bab.getContent());
	          tab.put("fubiaoti", Bab.getSubTitle());
	          tab.put("author", Bab.getAuthor());
	          tab.put("CreatTime", Bab.getCreatTime());
	          tab.put("File", Bab.getImg());
	          tab.put("Sum", Bab.getSum());
	          tab.put("Id", Bab.getObjectId());
	          tab.put("tab", Bab);
	          list.add(tab);//向总数据加对象
	        }
	       
	        // The handler builds the adapter on the thread the fragment was constructed on.
	        handler.sendEmptyMessage(1);
	      }
	      @Override
	      public void onError(int code, String msg) {
	        // A failed first load shows the message as a long toast and logs it; no adapter is
	        // installed in that case.
	        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	        Log.i("失败", msg + "");
	      }
	    });
	    return list;
	  }

	  //加载更多数据
	  public void loadNextPage() {
	    cn.bmob.v3.BmobQuery<Baby> query = new cn.bmob.v3.BmobQuery<Baby>();
	    // Reuses the cutoffDate from the last first load or refresh, so the offset counts the same
	    // set of records as the earlier pages.
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));
	    cn.bmob.v3.BmobQuery<Baby> q = query.order("-Id");
	    q.setSkip(skip);//表示当前页的数据从skip开始
	    q.setLimit(pageSize);//表示每次最多返回pageSize条数据
	    q.findObjects(getActivity(), new FindListener<Baby>() {
	      @SuppressWarnings("unchecked")
	      @Override
	      public void onSuccess(List<Baby> object) {
	        for (Baby Bab : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", Bab.getTitle());
	          tab.put("zhengwen", Bab.getContent());
	          tab.put("fubiaoti", Bab.getSubTitle());
	          tab.put("author", Bab.getAuthor());
	          tab.put("CreatTime", Bab.getCreatTime());
	          tab.put("File", Bab.getImg());
	          tab.put("Sum", Bab.getSum());
	          tab.put("Id", Bab.getObjectId());
	          tab.put("tab", Bab);//放入对象
	          list.add(tab);//向总数据加对象
	        }
	        // adapter is null until message 1 has been handled; rows appended before then appear
	        // when the handler builds the adapter.
	        if (adapter != null) {
	          adapter.notifyDataSetChanged();
	        }
	      }
	      @Override
	      public void onError(int code, String msg) {
	        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	        Log.i("失败", msg + "");
	      }
	    });
	  }

	  private View rootView;//根视图
	  private Date cutoffDate = null;
	  @Override
	  public View onCreateView(LayoutInflater inflater,
	      ViewGroup container, Bundle savedInstanceState) {
	    // pullListView and layoutId are set before the first query, so the handler can use them
	    // when the page arrives.
	    rootView = inflater.inflate(R.layout.fragmentxw, container, false);
	    pullListView = (PullToRefreshListView)rootView.findViewById(R.id.listView1);//找到listview控件
	    layoutId = R.layout.xw;
	    loadInitialPage();// 初始化数据
	    // BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
	    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
	    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	      @Override
	      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        setPullLabels();
	        // Reset so that the next pull-up resumes from offset pageSize.
	        skip = 0;
	        new RefreshTask().execute();//执行异步更新
	      }
	      @Override
	      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        setPullLabels();
	        // The offset is raised before the task starts, so loadNextPage queries the new page.
	        skip += pageSize;//每次加载skip=skip+pageSize
	        new LoadMoreTask().execute();
	      }
	    });
	    return rootView;
	  }

	  // 下拉刷新后加载的数据
	  protected void reloadFirstPage() {
	    SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time21 = sdf21.format(new Date(System.currentTimeMillis()));
	    // Cleared first, so a failed parse leaves cutoffDate null rather than holding the old
	    // cutoff.
	    cutoffDate = null;
	    try {
	      cutoffDate = sdf21.parse(time21);
	    } catch (ParseException e1) {
	      e1.printStackTrace();
	    }
	    //下拉以后从第一条数据开始的查询
	    cn.bmob.v3.BmobQuery<Baby> query = new cn.bmob.v3.BmobQuery<Baby>();
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));
	    cn.bmob.v3.BmobQuery<Baby> q = query.order("-Id");
	    q.setLimit(pageSize);
	    q.findObjects(getActivity(), new FindListener<Baby>() {
	      @SuppressWarnings("unchecked")
	      @Override
	      public void onSuccess(List<Baby> object) {
	        // Cleared only when the new page arrives, so a failed refresh leaves the old rows on
	        // screen.
	        list.clear();//清空后从头加载
	        for (Baby Bab : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", Bab.getTitle());
	          tab.put("zhengwen", Bab.getContent());
	          tab.put("fubiaoti", Bab.getSubTitle());
	          tab.put("author", Bab.getAuthor());
	          tab.put("CreatTime", Bab.getCreatTime());
	          tab.put("File", Bab.getImg());
	          tab.put("Sum", Bab.getSum());
	          tab.put("Id", Bab.getObjectId());
	          tab.put("tab", Bab);//放入对象
	          list.add(tab);//向总数据加对象
	        }
	        if (adapter != null) {
	          adapter.notifyDataSetChanged();
	        }
	      }
	      @Override
	      public void onError(int code, String msg) {
	        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	        Log.i("失败", msg + "");
	      }
	    });
	  }

	  /**
	   * doInBackground only issues the query, and the listener notifies the adapter when results
	   * arrive, so the notify in onPostExecute may run before them.
	   */
	  class RefreshTask extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {
	      reloadFirstPage();
	      return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	      super.onPostExecute(result);
	      if (adapter != null) {
	        adapter.notifyDataSetChanged();
	      }
	      // The refresh indicator closes 2000 ms after the task ends, not when the query finishes.
	      pullListView.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	          pullListView.onRefreshComplete();
	        }
	      }, 2000);
	    }
	  }
	  /**
	   * Same pattern as RefreshTask, used to append the page at the current skip.
	   */
	  class LoadMoreTask extends AsyncTask<Void, Void, Void> {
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
	      pullListView.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	          pullListView.onRefreshComplete();
	        }
	      }, 2000);
	    }
	  }
	}
