/*
 * Shows a member's profile, mark total and mark records, and offers a notice popup. onCreate reads
 * the phone and id from the "gars" preferences and starts two background threads. One fetches the
 * notice and hands it to messageHandler, which stores its text for the popup. The other fetches
 * the mark records and signals through listLoaded and listLock. onCreate blocks on listLock until
 * that signal, and only then fills the header views and hands list to OrderRecordAdapter, so the
 * adapter always gets the list as the records thread left it.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.OrderRecordAdapter;
import com.example.xx.entity.TextHolder;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

public class YunhuiActivity extends Activity {
	private ListView lv;
	private TextView textView_jf, textView1, textView2;
	private NetworkImageView imageView_yh;
	private RelativeLayout relativeLayout;
	private ImageView iv_back;
	private ImageLoader mImageLoader;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private OrderRecordAdapter markAdapter;
	public static String sumMark;
	private int itemLayoutId;
	private String phone;
	private String userId;
	private TextHolder noticeData = null;
	private String noticeContent;
	private TextView tv_notice;
	private String listLock = "a";
	private boolean listLoaded = false;
	private String placeholderTag = "b";

	
	/**
	 * Built during construction on the main thread, so handleMessage runs there. Message 1 is
	 * posted by the notice thread only after noticeData has been assigned, so reading it here sees
	 * the parsed result.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) 
			{
				noticeContent = noticeData.getText();
			}

		};
	};

	/**
	 * Looks up the views the rest of onCreate fills. It must run before bindNoticeClick, which
	 * dereferences relativeLayout.
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.listView_yh);
		textView_jf = (TextView) findViewById(R.id.textView_jf);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView1 = (TextView) findViewById(R.id.textView1);
		imageView_yh = (NetworkImageView) findViewById(R.id.imageView_yh);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
	}
	
	
	
	
	/**
	 * Each tap builds a fresh PublishDialog and shows noticeContent as it stands at that moment.
	 * Both the cancel and the ensure button only dismiss that dialog.
	 */
	private void bindNoticeClick() {
		relativeLayout.setOnClickListener(new OnClickListener() {
			private PublishDialog dialog;

			@Override
			public void onClick(View v) {
				dialog = new PublishDialog(YunhuiActivity.this,
						R.style.dialog);
				dialog.setCanceledOnTouchOutside(true);
				View v1 = dialog.getCustomView();
				tv_notice = (TextView) v1.findViewById(R.id.tv_notice);
				tv_notice.setText(noticeContent);
				dialog.show();
				((Button) v1.findViewById(R.id.cancel))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				((Button) v1.findViewById(R.id.ensure))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	/**
	 * phone and userId must already be set, since both go into the query string. The finally block
	 * always sets listLoaded and notifies listLock, so the wait in onCreate ends even on failure.
	 * On an exception, list keeps its previous value, which is initially an empty ArrayList.
	 */
	private void loadMarkList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://www.service.example/api/api-get-user-marks-list.php?tel="
							+ phone + "&drugstoreid=" + userId;
					String responseString = EntityUtils.toString(HttpExecutor
							.execute(0, url, null));
					list = ResponseParser.parseSumMarkRecords(responseString);
					Log.i("TAG",
							"get="
									+ "http://www.service.example/api/api-get-user-marks-list.php?tel="
									+ phone + "&drugstoreid=" + userId);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					synchronized (listLock) {
						listLoaded = true;
						listLock.notify();
					}
				}

			}
		}).start();

	}
	
	
	
	
	/**
	 * Besides returning it, this stores "Id" in userId, and loadMarkList builds its URL from that
	 * field.
	 */
	public String getId() {
		SharedPreferences sp = getSharedPreferences(
				"gars", Context.MODE_PRIVATE);
		userId = sp.getString("Id", "");
		return userId;

	}
	
	
	/**
	 * Besides returning it, this stores "phone" in the phone field, which loadMarkList and
	 * textView2 read.
	 */
	public String getPhone(){
		SharedPreferences sp =getSharedPreferences(
				"gars", Context.MODE_PRIVATE);
		phone=sp.getString("phone","");
		Log.i("phone", phone);
		return phone;

	}
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_yunhui);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.service.example/api/api-get-jsondata.php?jsonid="
						+ MainActivity.userId
						+ "&data_type=notice";
				Log.i("TAG", "thread" + url);
				try {
					String str = EntityUtils.toString(HttpExecutor.execute(
							0, url, null));
					noticeData = ResponseParser.parseNoticeResult(str);
					messageHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		 
		// Both preference reads come before loadMarkList because its URL is built from the fields
		// they set.
		getPhone();
		getId();
		init();
		bindNoticeClick();
		loadMarkList();
		// block until the mark list thread has finished, whether or not the list loaded
		synchronized (listLock) {
			try {
				// Looping on the flag instead of waiting once covers spurious wakeups. It also
				// covers the thread having finished already, in which case no wait happens at all.
				while (!listLoaded) {
					listLock.wait();
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		textView_jf.setText(sumMark);

		
		
		textView2.setText(phone);
		textView1.setText(PrefsHelper.getGarsString(this, "name"));
		String imgUri = PrefsHelper.getGarsString(this, "imguri");
		// The image is fetched through the Volley queue created at the top of onCreate.
		// morentouxiang is shown both while imgUri loads and when the load fails.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		imageView_yh.setDefaultImageResId(R.drawable.morentouxiang);
		imageView_yh.setErrorImageResId(R.drawable.morentouxiang);
		imageView_yh.setImageUrl(imgUri, mImageLoader);
		itemLayoutId = R.layout.huiyuan;
		// Built after the wait, so list is already the parsed records, or the initial empty list
		// if the fetch failed.
		markAdapter = new OrderRecordAdapter(this, list, itemLayoutId);
		lv.setAdapter(markAdapter);

		
	}
}
