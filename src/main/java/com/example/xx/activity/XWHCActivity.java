/*
 * Shows a saved favorite article from a list of strings passed in the intent, read only and with
 * no server calls. Column 1 holds the title, 3 the author, 4 the date text, 5 the body and 6 the
 * image URL, which Volley loads into a NetworkImageView.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.util.BitmapCache;

import java.util.List;

public class XWHCActivity extends Activity {
	
	/* 头标题 */
	private TextView titleView;
	/* 内容 */
	private TextView contentView;
	/* 日期 */
	private TextView dateView;
	/* 作者 */
	private TextView authorView;
	/* 图片 */
	private NetworkImageView imageView;
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private ImageView backButton;
	/**
	 * Row from the favorites store, read only by fixed position; it must hold at least seven
	 * entries.
	 */
	private List<String> list;
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.textView1);
		contentView = (TextView) findViewById(R.id.textView2);
		dateView = (TextView) findViewById(R.id.textView3);
		authorView = (TextView) findViewById(R.id.textView4);
		imageView = (NetworkImageView) findViewById(R.id.imageView1);
		backButton = (ImageView) findViewById(R.id.iv_back);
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xwhc);
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

		// Expects the same "xinwen" Bundle and "xw" key as XWActivity, but the value here is a
		// List of strings rather than a map.
		list = (List<String>) getIntent().getBundleExtra("xinwen").getSerializable("xw");
		initViews();
		
		titleView.setText(list.get(1));
		contentView.setText(list.get(5));
		dateView.setText(list.get(4));
		// A null author throws and the catch hides the field; an empty author leaves the layout's
		// visibility unchanged.
		try {
			if (!list.get(3).equals("")) {
				authorView.setVisibility(View.VISIBLE);
				authorView.setText("作者：" + list.get(3));
			}

		} catch (Exception e) {
			authorView.setVisibility(View.GONE);
		}

		// Index 6 is used as the image URL.
		imageView.setImageUrl(list.get(6), mImageLoader);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xwhc, menu);
		return true;
	}

}
