/*
 * Shows one news article. It builds a signed request URL from the "id" extra and the current time,
 * and queues it on a Volley queue. The parsed item goes to showItem, which fills the title, time,
 * author, body and a network image. The same queue also feeds the article's image loader. A parse
 * failure shows the no-record toast, while a network error shows the load-failed toast.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 资讯详情: the related-news article "id" from the same showapi service as SynopsisActivity's list.
 */
public class ZixunActivity extends Activity {
	/**
	 * Created in onCreate and reused by showItem for the image, so showItem must only run after
	 * onCreate.
	 */
	private RequestQueue mRequestQueue;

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
		mRequestQueue = Volley.newRequestQueue(this);
		// Local time to the second in yyyyMMddHHmmss form, sent as the timestamp parameter.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		// A missing "id" extra becomes the text "null" in the query.
		String url = "https://route.showapi.com/96-109?id=" + getIntent().getStringExtra("id")
				+ "&showapi_appid=YOUR_SHOWAPI_APPID&showapi_timestamp=" + time
				+ "&showapi_sign=YOUR_SHOWAPI_SIGN";
		mRequestQueue.add(new StringRequest(url, new Response.Listener<String>() {
			public void onResponse(String response) {
				// Any exception, from parsing or from filling the views, lands in the catch and
				// shows the no-record toast instead of crashing.
				try {
					showItem(ResponseParser.parseContentItem(response));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		}));
	}

	/**
	 * Reads the keys title, time, author, content and img. A missing key yields null text, or no
	 * image URL.
	 */
	private void showItem(Map<String, String> item) {
		((TextView) findViewById(R.id.textView1)).setText(item.get("title"));
		((TextView) findViewById(R.id.textView3)).setText(item.get("time"));
		((TextView) findViewById(R.id.textView4)).setText("作者：" + item.get("author"));
		((TextView) findViewById(R.id.textView2)).setText(item.get("content"));
		// A new ImageLoader with its own BitmapCache is created on each call.
		ImageLoader imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		((NetworkImageView) findViewById(R.id.imageView1)).setImageUrl(item.get("img"), imageLoader);
	}
}
