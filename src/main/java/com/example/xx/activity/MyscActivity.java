/*
 * Lists the favorites stored on the device for the phone number saved in PrefsHelper. onCreate
 * reads "phone", opens FavoriteStore for that number and loads every favorite once as a list of
 * string lists. It hands those to FavoriteAdapter along with the xinwenitem row layout, a Volley
 * request queue and the phone. The list is read only at creation, so it does not pick up changes
 * until the screen is created again.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.FavoriteAdapter;
import com.example.xx.database.FavoriteStore;
import com.example.xx.prefs.PrefsHelper;

import java.util.List;

/**
 * 我的 -- 我的收藏 
 */

public class MyscActivity extends Activity {
	private ListView lv;
	private RequestQueue mRequestQueue;
	private FavoriteAdapter adapter;
	
	private int itemLayoutId;
	private List<List<String>> items;
	private FavoriteStore dataHelper;
	
	private String tel;
	private void initViews(){
		lv=(ListView) findViewById(R.id.listView1);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//忽略程序标题
		
		setContentView(R.layout.activity_mysc);
		initViews();
		// Built on the application context so the queue holds no reference to this activity.
		mRequestQueue=Volley.newRequestQueue(getApplicationContext());
		this.itemLayoutId=R.layout.xinwenitem;
		//按当前用户手机号读取收藏
		tel=PrefsHelper.getGarsString(MyscActivity.this, "phone");
		// Favorites are scoped per phone number, so a different stored phone shows a different
		// set.
		this.dataHelper=new FavoriteStore(this,tel);
		this.items=dataHelper.getAllFavorites();
		adapter=new FavoriteAdapter(items, this, itemLayoutId, mRequestQueue,tel);
		lv.setAdapter(adapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mysc, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

}
