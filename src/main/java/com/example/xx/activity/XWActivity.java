/*
 * Shows one health article passed in by the caller, counts the view on the server and lets a
 * logged-in user save the article to local favorites. onCreate reads the article map from the
 * intent, fills the views, and checks the favorites store by title to set the collected state. It
 * then adds one to the view counter on the server object whose type matches the "tab" entry.
 * Saving is two steps: the click asks Bmob for a thumbnail URL, and the callback hands that URL to
 * uiHandler, which builds the favorite row and inserts it on the main thread.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.ThumbnailUrlListener;
import cn.bmob.v3.listener.UpdateListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.database.FavoriteStore;
import com.example.xx.entityxinwen.Baby;
import com.example.xx.entityxinwen.Bisexual;
import com.example.xx.entityxinwen.Chronic;
import com.example.xx.entityxinwen.Diet;
import com.example.xx.entityxinwen.News;
import com.example.xx.entityxinwen.Regimen;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;

import java.util.HashMap;
import java.util.List;

public class XWActivity extends Activity {

	/**
	 * Article fields taken from the intent: title, fubiaoti, author, CreatTime (a BmobDate),
	 * zhengwen, File (a BmobFile), Id and tab.
	 */
	private HashMap<String, Object> newsData;
	private TextView collectButton;
	/**
	 * Made fresh in uiHandler for each save; favoriteStore below is made once in onCreate for the
	 * startup check. Both are keyed by the logged-in phone.
	 */
	private FavoriteStore favoriteDb;
	private FavoriteStore favoriteStore;

	private RequestQueue mRequestQueue;
	private BmobFile thumbFile;
	/**
	 * Full URL of the article image, set in onCreate before any click can happen, and stored in
	 * the "img" column when the article is saved.
	 */
	private String imageUrl;
	private List<List<String>> collectedRows;
	private ImageLoader mImageLoader;
	/**
	 * True once this article's title is known to be in favorites; it makes later collect clicks
	 * only show a toast.
	 */
	private boolean collected = false;
	/**
	 * Set by the duplicate scan in uiHandler so an article already stored is not inserted twice.
	 */
	private boolean alreadyCollected = false;
	private List<List<String>> favoriteRows;

	private TextView titleView;
	private TextView contentView;
	private TextView dateView;
	private TextView authorView;

	private NetworkImageView thumbView;
	private String phone;
	private ImageView backButton;
	private Spanned contentText;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there even
	 * when the thumbnail callback that posts to it does not.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				contentView.setText(contentText);
			} else if (msg.what == 2) {
				String title = (String) newsData.get("title");
				String fubiaoti = (String) newsData.get("fubiaoti");
				String author = "";
				// If the author entry is missing, equals throws, the exception is swallowed and
				// the row is saved with an empty author.
				try {
					if (!newsData.get("author").equals(""))

						author = (String) newsData.get("author");
				} catch (Exception e) {

				}
				BmobDate date = (BmobDate) newsData.get("CreatTime");
				String time = date.getDate();
				String zhengwen = (String) newsData.get("zhengwen");

				String suolue = msg.getData().getString("url");
				favoriteDb = new FavoriteStore(XWActivity.this, phone);
				ContentValues values = new ContentValues();
				values.put("title", title);
				values.put("fubiaoti", fubiaoti);
				values.put("author", author);
				values.put("CreatTime", time);
				values.put("zhengwen", zhengwen);
				values.put("suolue", suolue);
				values.put("img", imageUrl);
				// Rescans the stored rows and compares column 1 of each with the title, so a row
				// saved since onCreate is not inserted again.
				collectedRows = favoriteDb.getAllFavorites();
				for (int i = 0; i < collectedRows.size(); i++) {
					if (newsData.get("title").equals(collectedRows.get(i).get(1))) {
						alreadyCollected = true;
					}
				}
				if (alreadyCollected) {
					Toast.makeText(getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					// The new row's thumbnail goes in "suolue" and the full image URL in "img".
					favoriteDb.insert(values);
					Toast.makeText(getApplication(), "收藏成功", Toast.LENGTH_SHORT).show();
					// Switches to the collected background and sets the flag, so further clicks
					// skip the thumbnail request.
					collectButton.setBackgroundResource(R.drawable.yishoucang);
					collected = true;
				}
			}
		}
	};

	/**
	 * Fetches the Regimen object whose id is newsData's "Id", adds one to its sum and writes it
	 * back. The tab argument is not read.
	 */
	private void recordRegimenView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<Regimen> query = new BmobQuery<Regimen>();
		query.getObject(XWActivity.this, id, new GetListener<Regimen>() {

			@Override
			public void onSuccess(Regimen arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				// A sum never set on the server counts as 0, so the first view stores 1 and a
				// stored 4 becomes 5.
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			// If the fetch fails, nothing is logged and the counter is left unchanged.
			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The same fetch, increment and update as recordRegimenView, for Diet objects.
	 */
	private void recordDietView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<Diet> query = new BmobQuery<Diet>();
		query.getObject(XWActivity.this, id, new GetListener<Diet>() {

			@Override
			public void onSuccess(Diet arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The same fetch, increment and update as recordRegimenView, for Chronic objects.
	 */
	private void recordChronicView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<Chronic> query = new BmobQuery<Chronic>();
		query.getObject(XWActivity.this, id, new GetListener<Chronic>() {

			@Override
			public void onSuccess(Chronic arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The same fetch, increment and update as recordRegimenView, for Bisexual objects.
	 */
	private void recordBisexualView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<Bisexual> query = new BmobQuery<Bisexual>();
		query.getObject(XWActivity.this, id, new GetListener<Bisexual>() {

			@Override
			public void onSuccess(Bisexual arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The same fetch, increment and update as recordRegimenView, for Baby objects.
	 */
	private void recordBabyView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<Baby> query = new BmobQuery<Baby>();
		query.getObject(XWActivity.this, id, new GetListener<Baby>() {

			@Override
			public void onSuccess(Baby arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * The same fetch, increment and update as recordRegimenView, for News objects.
	 */
	private void recordNewsView(Object tab) {
		final String id = (String) newsData.get("Id");
		BmobQuery<News> query = new BmobQuery<News>();
		query.getObject(XWActivity.this, id, new GetListener<News>() {

			@Override
			public void onSuccess(News arg0) {
				System.out.println("查询成功");
				Integer sum = arg0.getSum();
				if (sum == null) {
					sum = 0;
				}
				sum = sum + 1;
				arg0.setSum(sum);
				arg0.update(XWActivity.this, id, new UpdateListener() {

					@Override
					public void onSuccess() {
						Log.i("bmob", "更新成功：");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						Log.i("bmob", "更新失败：" + arg1);
					}
				});
			}

			@Override
			public void onFailure(int arg0, String arg1) {

			}
		});
	}

	/**
	 * Must run before the favorites check in onCreate, which changes collectButton's background;
	 * the button starts in the not-collected state.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.textView1);
		contentView = (TextView) findViewById(R.id.textView2);
		dateView = (TextView) findViewById(R.id.textView3);
		authorView = (TextView) findViewById(R.id.textView4);
		thumbView = (NetworkImageView) findViewById(R.id.imageView1);
		
		collectButton = (TextView) findViewById(R.id.textView7);
		collectButton.setBackgroundResource(R.drawable.weishoucang);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupCollectClick() {
		collectButton.setOnClickListener(new View.OnClickListener() {
			private Toast toast;

			@Override
			public void onClick(View v) {
				// An empty phone means no one is logged in; one Toast is kept and reused so
				// repeated clicks do not queue new toasts.
				if (phone.equals("")) {
					if (toast != null) {
						toast.setText("请先登录!");
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} else {
						toast = Toast.makeText(XWActivity.this, "请先登录!", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					if (collected) {
						Toast.makeText(getApplication(), "已收藏", Toast.LENGTH_SHORT).show();
					} else {
						// The "File" entry must be a BmobFile. Nothing is inserted here; the
						// thumbnail URL goes to uiHandler as message 2.
						thumbFile = ((BmobFile) (newsData.get("File")));
						thumbFile.getThumbnailUrl(XWActivity.this, 100, 70, 1000, new ThumbnailUrlListener() {

							@Override
							public void onSuccess(String arg0) {
								System.out.println("FFFFF" + arg0);
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("url", arg0);
								msg.setData(data);
								msg.what = 2;
								uiHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(int arg0, String arg1) {
								// If the thumbnail request fails, nothing is saved and collected
								// stays false, so the user can try again.
								Toast.makeText(getApplication(), "收藏失败", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xw);
		// The request queue and image loader serve only thumbView's image download.
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

		// The activity must be started with a Bundle extra "xinwen" whose "xw" entry is the
		// article map, or this line throws.
		newsData = (HashMap<String, Object>) getIntent().getBundleExtra("xinwen").getSerializable("xw");
		initViews();
		/* 初始化favoriteStore */
		phone = PrefsHelper.getGarsString(this, "phone");
		// The favorites are per user: the phone read from "gars" preferences keys the store, and
		// it is empty when logged out.
		favoriteStore = new FavoriteStore(this, phone);
		// Any failure reading favorites is only printed, so the article still opens and shows as
		// not collected.
		try {
			/* 取出所有已收藏的新闻,判断是否已经收藏 */
			favoriteRows = favoriteStore.getAllFavorites();
			for (int i = 0; i < favoriteRows.size(); i++) {
				// A match on column 1 (the title) marks the article as collected.
				if (newsData.get("title").equals(favoriteRows.get(i).get(1))) {
					collected = true;
					collectButton.setBackgroundResource(R.drawable.yishoucang);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setupCollectClick();

		// Only the first type that matches gets its counter raised; a tab of any other type counts
		// nothing.
		Object tab= newsData.get("tab");
		if(tab instanceof News){
			recordNewsView(tab);
		}else if(tab instanceof Baby){
			recordBabyView(tab);
		}else if(tab instanceof Bisexual){
			recordBisexualView(tab);
		}else if(tab instanceof Chronic){
			recordChronicView(tab);
		}else if(tab instanceof Diet){
			recordDietView(tab);
		}else if(tab instanceof Regimen){
			recordRegimenView(tab);
		}
		
		titleView.setText((String) newsData.get("title"));
		
		contentView.setText((String) newsData.get("zhengwen"));
		// CreatTime must be a non-null BmobDate; getDate supplies the text shown.
		BmobDate date = ((BmobDate) newsData.get("CreatTime"));
		String dates = date.getDate();
		dateView.setText(dates);

		// A missing author throws, and the catch hides the field. An empty author takes neither
		// branch, so the layout's visibility stays.
		try {
			if (!newsData.get("author").equals("")) {
				authorView.setVisibility(View.VISIBLE);
				authorView.setText("作者：" + newsData.get("author"));
			}

		} catch (Exception e) {
			authorView.setVisibility(View.GONE);
		}
		// The same full file URL loads the picture and is kept in imageUrl for saving the
		// favorite.
		BmobFile images = (BmobFile) (newsData.get("File"));
		imageUrl = images.getFileUrl(XWActivity.this);
		thumbView.setImageUrl(imageUrl, mImageLoader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xw, menu);
		return true;
	}

}
