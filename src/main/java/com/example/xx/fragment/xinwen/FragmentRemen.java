/*
 * Shows a pull-to-refresh list of News records from Bmob, highest Id first, ten per page, and
 * mirrors the first page into a local TableStore named "Remen". When the fragment's "a" argument
 * equals "a", onCreateView first shows any cached rows through an ArticleListAdapter. The first
 * page from the server then replaces that adapter with a NewsAdapter over list and rewrites the
 * cache from it. Queries only return records with CreatTime at or before cutoffDate, which is set
 * on the first load and on each refresh. Pull-down reloads page one, and pull-up appends the page
 * at offset skip.
 */
package com.example.xx.fragment.xinwen;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;

import com.quasalin.R;
import com.example.pharmacy.adapter.ArticleListAdapter;
import com.example.pharmacy.adapter.NewsAdapter;
import com.example.xx.database.TableStore;
import com.example.xx.entityxinwen.News;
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

public class FragmentRemen extends Fragment {
	/**
	 * Rows shown by the NewsAdapter, one map per record; the cache code reads the title, fubiaoti,
	 * author, CreatTime, zhengwen and File entries from each.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); //数据集
	  private PullToRefreshListView pullListView;//下拉更新
	  private NewsAdapter adapter;//适配器
	  private int layoutId;//布局
	  /**
	   * 0 after the first load or a pull-down, raised by pageSize on each pull-up, so the first
	   * pull-up requests records 11–20.
	   */
	  private int skip = 0;//跳过的数据
	  private int pageSize = 10;//一页加载的数量
	  //缓存部分
	  private TableStore cacheDb;
	  private List<String> cachedTitles;
	  
	  /**
	   * Non-null only when cached rows were found and shown; the error path of loadInitialPage
	   * checks it.
	   */
	  private ArticleListAdapter cachedAdapter;//缓存数据适配器
	  /**
	   * All cached rows as returned by getAllRows; only their count is checked here before they
	   * are handed to the adapter.
	   */
	  private List<List<String>> cachedRows;
	  
	  /**
	   * Message 1 arrives after the first page loads; the handler installs a new NewsAdapter over
	   * list, hides the shared progress view, then writes the page into the cache.
	   */
	  Handler handler = new Handler() {
			// Holds the image URL of the row being written and is overwritten on each iteration.
			private String image;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
	  adapter = new NewsAdapter(getActivity(), list, layoutId);
	  pullListView.setAdapter(adapter);
	  //去掉加载进度
	  try {
		  Fragmentshouye.loadingProgress.setVisibility(View.GONE);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	  //开始存入缓存
			  cacheDb = new TableStore(getActivity(), "Remen");
	 	try {
			// If reading row "1" throws, that is treated like a missing row, so the page is
			// inserted as new rows.
			cachedTitles = cacheDb.getRow("1");
		} catch (Exception e) {
			cachedTitles = null;
		}
		// With no row "1", each record is inserted in list order; otherwise the existing rows are
		// overwritten by position.
		if (cachedTitles == null) {
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("title", (String) list.get(i).get("title"));
						values.put("fubiaoti",
								(String) list.get(i).get("fubiaoti"));
						String author1 = "";
						try {
							// A null author makes equals throw, and the exception is caught, so
							// both null and "" store "".
							if (!list.get(i).get("author").equals("")) {
								author1 = (String) list.get(i).get("author");
							}
						} catch (Exception e) {
							author1 = "";
						}
						values.put("author", author1);
						// The BmobDate is stored through getDate(); below, the File entry is cast
						// to BmobFile and stored as its URL under "img".
						values.put("CreatTime",
								((BmobDate) list.get(i).get("CreatTime"))
										.getDate());

						values.put("zhengwen",
								(String) list.get(i).get("zhengwen"));

						BmobFile fff = ((BmobFile) list.get(i).get("File"));
						image = fff.getFileUrl(getActivity());
						values.put("img", image);
				try {
					// An insert failure is printed, and the loop goes on with the next record.
					cacheDb.insert(values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// db有数据，更新
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("title", (String) list.get(i).get("title"));
						values.put("fubiaoti",
								(String) list.get(i).get("fubiaoti"));
						String author1 = "";
						try {
							if (!list.get(i).get("author").equals("")) {
								author1 = (String) list.get(i).get("author");
							}
						} catch (Exception e) {
							author1 = "";
						}
						values.put("author", author1);
						values.put("CreatTime",
								((BmobDate) list.get(i).get("CreatTime"))
										.getDate());
		
						values.put("zhengwen",
								(String) list.get(i).get("zhengwen"));
		
						BmobFile fff = ((BmobFile) list.get(i).get("File"));
						image = fff.getFileUrl(getActivity());
						values.put("img", image);
						// Row ids are the 1-based list positions as strings, so list item 0
						// overwrites row "1" and item 9 overwrites row "10"; this loop doesn't
						// touch cached rows beyond list.size().
						cacheDb.update(values, (i + 1) + "");
			}
		}

		}//存入缓存结束
			}
	  };

	  /**
	   * Header labels go to the pull-down end (true, false) and footer labels to the pull-up end
	   * (false, true).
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
	    // Clearing first keeps a repeated first load from duplicating rows.
	    list.clear();//每次进来应该就清空一下
	    skip = 0;//跳过的数据，默认应该为0
	    // Format then parse drops the milliseconds, so 10:15:30.842 becomes 10:15:30.000; that
	    // value becomes cutoffDate for this query and later page queries, and a failed parse keeps
	    // the previous value.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String time = sdf.format(new Date(System.currentTimeMillis()));
	    try {
	      cutoffDate = sdf.parse(time);
	    } catch (ParseException e1) {
	      e1.printStackTrace();
	    }
	    cn.bmob.v3.BmobQuery<News> query = new cn.bmob.v3.BmobQuery<News>();
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));//根据时间查找
	    cn.bmob.v3.BmobQuery<News> q = query.order("-Id");//按Id降序查询
	    q.setLimit(pageSize);//设置查询的数量
	    // The listener runs after findObjects returns, so the list returned below may still be
	    // empty and is filled in onSuccess.
	    q.findObjects(getActivity(), new FindListener<News>() {

	      @Override
	      public void onSuccess(List<News> object) {
	        for (News xw : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", xw.getTitle());
	          tab.put("zhengwen", xw.getContent());
	          tab.put("fubiaoti", xw.getSubTitle());
	          tab.put("author", xw.getAuthor());
	          tab.put("CreatTime", xw.getCreatTime());
	          tab.put("File", xw.getImg());
	          tab.put("Sum", xw.getSum());
	          tab.put("Id", xw.getObjectId());
	          tab.put("tab", xw);
	          list.add(tab);//向总数据加对象
	        }
	        
	        // Adapter setup and cache writing run in the handler, on the thread the fragment was
	        // constructed on.
	        handler.sendEmptyMessage(1);
	      }

	      // Any cached rows stay on screen. With none, the empty list gets its adapter, so a later
	      // pull shows what it loads, and the loading progress is hidden.
	      @Override
	      public void onError(int code, String msg) {
	        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	        if (cachedAdapter == null) {
	          handler.sendEmptyMessage(1);
	        }
	      }
	    });
	    return list;
	  }

	  //加载更多数据
	  public void loadNextPage() {
	    cn.bmob.v3.BmobQuery<News> query = new cn.bmob.v3.BmobQuery<News>();
	    // Reuses the cutoff from the last first load or refresh, so the offsets count the same
	    // records as the earlier pages.
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));
	    cn.bmob.v3.BmobQuery<News> q = query.order("-Id");
	    q.setSkip(skip);//表示当前页的数据从skip开始
	    q.setLimit(pageSize);//表示每次最多返回pageSize条数据
	    q.findObjects(getActivity(), new FindListener<News>() {
	      @SuppressWarnings("unchecked")
	      @Override
	      public void onSuccess(List<News> object) {
	        for (News xw : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", xw.getTitle());
	          tab.put("zhengwen", xw.getContent());
	          tab.put("fubiaoti", xw.getSubTitle());
	          tab.put("author", xw.getAuthor());
	          tab.put("CreatTime", xw.getCreatTime());
	          tab.put("File", xw.getImg());
	          tab.put("Sum", xw.getSum());
	          tab.put("Id", xw.getObjectId());
	          tab.put("tab", xw);//放入对象
	          list.add(tab);//向总数据加对象
	        }
	        // adapter stays null until message 1 is handled; rows appended before then appear when
	        // the handler builds it.
	        if (adapter != null) {
	          adapter.notifyDataSetChanged();
	        }
	      }

	      // A failed page leaves list unchanged and shows no message.
	      @Override
	      public void onError(int code, String msg) {
	      }
	    });
	  }

	  private View rootView;//根视图
	  private Date cutoffDate = null;
	  @Override
	  public View onCreateView(LayoutInflater inflater,
	      ViewGroup container, Bundle savedInstanceState) {
	    rootView = inflater.inflate(R.layout.fragmentxw, container, false);
	    pullListView = (PullToRefreshListView)rootView.findViewById(R.id.listView1);//找到listview控件
	    //读缓存
	    layoutId = R.layout.xw;
	    try {
			// A missing argument bundle or a missing "a" key throws here; the exception is caught
			// and printed, so the cache step is skipped and loading still goes on.
			if (getArguments().getString("a").equals("a"))//判断参数
			{
		  cacheDb = new TableStore(getActivity(), "Remen");
	cachedRows = cacheDb.getAllRows();//读取缓存
	// With an empty cache nothing is installed, and the progress view stays until the first page
	// arrives.
	if (cachedRows.size() != 0 ) {
		cachedAdapter = new ArticleListAdapter(getActivity(), cachedRows, layoutId);
		pullListView.setAdapter(cachedAdapter);
	  try {
		  Fragmentshouye.loadingProgress.setVisibility(View.GONE);
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
	}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    // Runs whether or not cached rows are shown; on success, the handler replaces the cached
	    // adapter.
	    loadInitialPage();// 初始化数据
	    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
	    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	      @Override
	      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        setPullLabels();
	        // Reset so that the next pull-up resumes at offset pageSize.
	        skip = 0;
	        new RefreshTask().execute();//执行异步更新
	      }
	      @Override
	      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        setPullLabels();
	        // Raised before the task starts, so loadNextPage requests the new page.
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
	    // A failed parse keeps the previous cutoff, since cutoffDate is not cleared first.
	    try {
	      cutoffDate = sdf21.parse(time21);
	    } catch (ParseException e1) {
	      e1.printStackTrace();
	    }
	    //下拉以后从第一条数据开始的查询
	    cn.bmob.v3.BmobQuery<News> query = new cn.bmob.v3.BmobQuery<News>();
	    query.addWhereLessThanOrEqualTo("CreatTime", new BmobDate(cutoffDate));
	    cn.bmob.v3.BmobQuery<News> q = query.order("-Id");
	    q.setLimit(pageSize);
	    q.findObjects(getActivity(), new FindListener<News>() {
	      @SuppressWarnings("unchecked")
	      @Override
	      public void onSuccess(List<News> object) {
	        // Cleared only on success, so a failed refresh leaves the old rows shown; the cache is
	        // not rewritten here, because only message 1 writes it.
	        list.clear();//清空后从头加载
	        for (News xw : object) {
	          HashMap<String, Object>tab = new HashMap<String, Object>();
	          tab.put("title", xw.getTitle());
	          tab.put("zhengwen", xw.getContent());
	          tab.put("fubiaoti", xw.getSubTitle());
	          tab.put("author", xw.getAuthor());
	          tab.put("CreatTime", xw.getCreatTime());
	          tab.put("File", xw.getImg());
	          tab.put("Sum", xw.getSum());
	          tab.put("Id", xw.getObjectId());
	          tab.put("tab", xw);//放入对象
	          list.add(tab);//向总数据加对象
	        }
	        if (adapter != null) {
	          adapter.notifyDataSetChanged();
	        }
	      }
	      // A failed refresh shows no message and leaves list unchanged.
	      @Override
	      public void onError(int code, String msg) {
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
	      // The indicator closes 2000 ms after the task ends, whenever the query itself returns.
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
