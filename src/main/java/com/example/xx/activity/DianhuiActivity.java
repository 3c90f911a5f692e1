/*
 * Shows a shop's members across three swipeable tabs and keeps the member count for each tab in
 * the tab labels. On create it fills the shared static memberList from a saved copy, or fetches it
 * over HTTP on a worker thread when the saved copy is empty. Either path ends by sending message 1
 * to the handler, which refreshes the pager and labels on the main thread. The refresh icon
 * empties both lists and fetches again. On destroy the last loaded list is saved back under the
 * same keys and memberList is emptied.
 */
package com.example.xx.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasalin.R;
import com.example.pharmacy.adapter.DianHuiViewPagerAdapter;
import com.example.xx.fragment.Fragmentvip;
import com.example.xx.fragment.Fragmentvip_former;
import com.example.xx.fragment.Fragmentvip_new;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class DianhuiActivity extends FragmentActivity {
	/**
	 * Last loaded copy, from preferences or the network; onDestroy saves it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Static, so it outlives this activity; onDestroy clears it so a later instance does not add
	 * to stale entries.
	 */
	public static List<Map<String, String>> memberList = new ArrayList<Map<String, String>>();

	private ImageView backImage;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton memberTab;
	private RadioButton importedTab; // 导入会员
	private RadioButton registeredTab; // 注册会员
	private ProgressBar progressBar;
	private ImageView refreshButton;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private DianHuiViewPagerAdapter pagerAdapter;
	/**
	 * Page index 0 to 2, kept by the radio listener so each reload returns to the tab last shown.
	 */
	private int selectedTab = 0;

	private Matrix matrix = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dianhui);

		initViews();
		// Uses the same name and key that onDestroy saves under.
		list = PrefsHelper.loadMapList("gars", getApplicationContext(),"shopkeeper");
		// An empty saved list counts as no cache and triggers a fetch.
		if (list.size() == 0) {
			loadMembers();
		} else {
			memberList.addAll(list);
			handler.sendEmptyMessage(1);
		}

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				// The labels keep their old counts until the fetch succeeds and the handler runs.
				list.clear();
				memberList.clear();
				loadMembers();

			}
		});
	}

	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread even when
	 * message 1 comes from the fetch thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Passing selectedTab keeps the user on the same page after a reload.
				init(selectedTab);
				memberTab.setText("会员 " + memberList.size());
				// Example: 5 members, 2 of them imported, gives labels with 5, 2 and 3.
				importedTab.setText("导入会员 " + countImported());
				registeredTab.setText("注册会员 " + countRegistered());
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	private void init(int tab) {
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(tab);
		// Buttons rb1, rb2 and rb3 select pages 0, 1 and 2; this listener is set again on every
		// load.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					viewPager.setCurrentItem(0);
					selectedTab = 0;
					break;
				case R.id.rb2:
					viewPager.setCurrentItem(1);
					selectedTab = 1;
					break;
				case R.id.rb3:
					viewPager.setCurrentItem(2);
					selectedTab = 2;
					break;
				default:
					break;
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Treats the group's first three children as the tab buttons in page order, so
				// child i is page i.
				for (int i = 0; i < 3; i++) {
					RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
					rb.setChecked(false);
					rb.setTextColor(Color.BLACK);
				}
				RadioButton rb = (RadioButton) radioGroup.getChildAt(arg0);
				rb.setChecked(true);
				rb.setTextColor(Color.rgb(39, 174, 96));
			}
		});
	}

	/**
	 * Counts members whose "ip" entry equals the fixed string; each map needs an "ip" entry, or
	 * equals throws NullPointerException. The sublist only serves to take its size.
	 */
	private int countImported() {
		int i = 0;
		int index = 0;
		List<Map<String, String>> sublist = new ArrayList<Map<String, String>>();
		for (i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).get("ip").equals("127.0.0.1")) {
				sublist.add(index, memberList.get(i));
				index++;
			}
		}
		return sublist.size();
	}

	/**
	 * Counts the remaining members, so these two counts add up to memberList.size().
	 */
	private int countRegistered() {
		int i = 0;
		int index = 0;
		List<Map<String, String>> sublist = new ArrayList<Map<String, String>>();
		for (i = 0; i < memberList.size(); i++) {
			if (!memberList.get(i).get("ip").equals("127.0.0.1")) {
				sublist.add(index, memberList.get(i));
				index++;
			}
		}
		return sublist.size();
	}

	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager_scoket);
		memberTab = (RadioButton) findViewById(R.id.rb1);
		importedTab = (RadioButton) findViewById(R.id.rb2);
		registeredTab = (RadioButton) findViewById(R.id.rb3);
		backImage = (ImageView) findViewById(R.id.iv_back);
		refreshButton = (ImageView) findViewById(R.id.imageView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setIndeterminate(false);

		Fragmentvip tab01 = new Fragmentvip();
		Fragmentvip_former tab02 = new Fragmentvip_former();
		Fragmentvip_new tab03 = new Fragmentvip_new();

		// List order sets page order, matching rb1 to rb3.
		fragments.add(tab01);
		fragments.add(tab02);
		fragments.add(tab03);

		pagerAdapter = new DianHuiViewPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	private void loadMembers() {
		// Runs the request off the main thread; results reach the views only through the handler.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("TAG","SETdata");
					String url = "http://www.pharmacy.example/app/api/api-get-drugstore-marks-list.php?tel="
							+ MainActivity.phone
							+ "&drugstoreid="
							+ MainActivity.userId;
					HttpEntity hh1 = HttpExecutor.execute(0,
							url, null);

					String jsonString = EntityUtils.toString(hh1);
					// Replaces the field so onDestroy saves the newest data.
					list = JsonParser.parseRecordList(jsonString);
					// The loaded list replaces memberList as one step, so two quick refreshes
					// list no one twice.
					synchronized (memberList) {
						memberList.clear();
						memberList.addAll(list);
					}
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					// On failure no message is sent, so the progress bar stays shown and the lists
					// keep their earlier contents.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An empty list is saved too, which makes the next start fetch again.
		PrefsHelper.saveMapList("gars", getApplicationContext(),"shopkeeper", list);
		memberList.clear();
	}
}
