/*
 * Shows one saved article from local favourites. The store is opened for the phone saved in prefs,
 * the row is fetched by the "id" extra, and its fields fill the text views and the network image.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.database.FavoriteStore;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;

import java.util.List;

/**
 * 收藏详情: the saved article "id" from the logged-in user's favourites,
 * [_id, title, author, CreatTime, zhengwen, img].
 */
public class ShoucangActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xwhc);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String tel = PrefsHelper.getGarsString(this, "phone");
		// The row must hold at least six entries, because fields are read by index; e.g.
		// item.get(4) is the body text.
		List<String> item = new FavoriteStore(this, tel).getFavorite(getIntent().getStringExtra("id"));
		((TextView) findViewById(R.id.textView1)).setText(item.get(1));
		TextView authorView = (TextView) findViewById(R.id.textView4);
		// An empty author leaves the layout's own text in place instead of writing "作者：" alone.
		if (!item.get(2).equals("")) {
			authorView.setText("作者：" + item.get(2));
		}
		((TextView) findViewById(R.id.textView3)).setText(item.get(3));
		((TextView) findViewById(R.id.textView2)).setText(item.get(4));
		// A new request queue and cache are built on this screen just for the one header image.
		ImageLoader imageLoader = new ImageLoader(Volley.newRequestQueue(this), new BitmapCache());
		((NetworkImageView) findViewById(R.id.imageView1)).setImageUrl(item.get(5), imageLoader);
	}
}
