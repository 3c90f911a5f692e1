/*
 * Lists the packages of the store whose id arrives as the "id" extra. onCreate GETs them from
 * ApiUrls.gymServiceUrl and parses the reply with JsonParser.parseProductList. One inflated row
 * per package is added to productLayout. Each row's buy button starts PayActivity with a fresh
 * order number and that package's price.
 */
package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quasalin.wxapi.PayActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * 套餐详情: the packages of the institution of extra "id", each with price, validity, booking
 * note, applicable people and content, and a buy button that goes to the WeChat pay step.
 */
public class BuyDetailsActivity extends Activity {
	private LinearLayout productLayout;
	/**
	 * Shared by every row, so all thumbnails go through one request queue and one BitmapCache.
	 */
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buy_details);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		productLayout = (LinearLayout) findViewById(R.id.layout_products);
		imageLoader = new ImageLoader(Volley.newRequestQueue(this), new BitmapCache());
		String storeId = getIntent().getStringExtra("id");
		new HttpUtils().send(HttpRequest.HttpMethod.GET, ApiUrls.gymServiceUrl(storeId), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<Map<String, String>> products = JsonParser.parseProductList(responseInfo.result);
				// An empty reply only shows a toast; the loop below then adds nothing.
				if (products.size() == 0) {
					Toast.makeText(getApplicationContext(), "暂无套餐", Toast.LENGTH_SHORT).show();
				}
				for (Map<String, String> product : products) {
					addProduct(product);
				}
			}
		});
	}

	private void addProduct(final Map<String, String> product) {
		// Inflating against productLayout without attaching gives the row that parent's layout
		// params; the row is added at the end. The row reads these keys from the package map:
		// thumb, name, price, youxiaoqi, yuyuexinxi, shiyongrenshu and content.
		View view = getLayoutInflater().inflate(R.layout.item_buy_details, productLayout, false);
		((NetworkImageView) view.findViewById(R.id.imageView1)).setImageUrl(product.get("thumb"), imageLoader);
		((TextView) view.findViewById(R.id.tv_name)).setText(product.get("name"));
		((TextView) view.findViewById(R.id.tv_price)).setText("￥" + product.get("price"));
		((TextView) view.findViewById(R.id.tv_youxiaoqi)).setText("有效期：" + product.get("youxiaoqi"));
		((TextView) view.findViewById(R.id.tv_yuyuexinxi)).setText("预约信息：" + product.get("yuyuexinxi"));
		((TextView) view.findViewById(R.id.tv_shiyongrenshu)).setText("适用人数：" + product.get("shiyongrenshu"));
		((TextView) view.findViewById(R.id.tv_content)).setText(product.get("content"));
		Button buyButton = (Button) view.findViewById(R.id.bt_buy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BuyDetailsActivity.this, PayActivity.class);
				// The order number is the current time in milliseconds as a decimal string; the
				// price is passed through exactly as the reply gave it.
				intent.putExtra("out_trade_no", String.valueOf(System.currentTimeMillis()));
				intent.putExtra("price", product.get("price"));
				startActivity(intent);
			}
		});
		productLayout.addView(view);
	}
}
