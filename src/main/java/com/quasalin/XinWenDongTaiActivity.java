/*
 * Shows one news article. The text is in "value", and the picture "img" is either a drawable id or
 * an image URL. The URL case alone creates a Volley queue, and onDestroy stops it.
 */
package com.quasalin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.example.xx.util.BitmapCache;

/**
 * 新闻动态: the article text "value" (may hold <br>) under its picture "img", a drawable id (int)
 * or, from the exam-centre news, a URL (String).
 */
public class XinWenDongTaiActivity extends Activity {

	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xin_wen_dong_tai);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle extras = getIntent().getExtras();
		NetworkImageView imageView = (NetworkImageView) findViewById(R.id.imageView1);
		Object img = extras.get("img");
		if (img instanceof Integer) {
			// No URL is ever set on this path, so the view shows this resource as its default
			// image.
			imageView.setDefaultImageResId((Integer) img);
		} else {
			requestQueue = Volley.newRequestQueue(this);
			// Anything that is not an Integer is taken to be the URL string, loaded through a
			// queue owned by this activity.
			imageView.setImageUrl((String) img, new ImageLoader(requestQueue, new BitmapCache()));
		}
		((TextView) findViewById(R.id.textView1)).setText(Html.fromHtml(extras.getString("value")));
	}

	@Override
	protected void onDestroy() {
		// The queue exists only when a URL was loaded; stopping it ends its worker threads with
		// the screen.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}
}
