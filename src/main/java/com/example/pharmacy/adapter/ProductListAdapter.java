/*
 * Shows the products of an order from string maps, one row per map: image from "pic", the
 * "product_name", "￥" before "retail_price", and "number2" shown twice, once as "共N件" and once
 * after "  × ". getView inflates a new view on every call and ignores convertView, so rows are not
 * recycled. The text and image views live in instance fields that hold only the last row bound.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.util.BitmapCache;

import java.util.List;
import java.util.Map;

/**
 * 商品页面ListView适配器
 */
public class ProductListAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private NetworkImageView imageView;

	private ImageLoader mImageLoader = null;
	private Context context;
	int layoutResID;

	/**
	 * Keeps the list, the context and the item layout id; the ImageLoader built here is shared by
	 * every row.
	 */
	public ProductListAdapter(List<Map<String, String>> list, Context context,
			RequestQueue mQueue, int layoutResID) {
		this.list = list;
		this.context = context;
		this.layoutResID = layoutResID;
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates anew; the fields assigned below are overwritten each time and only
		// ever describe the row being built.
		View view = View.inflate(context, layoutResID, null);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);
		textView4 = (TextView) view.findViewById(R.id.textView4);
		imageView = (NetworkImageView) view.findViewById(R.id.imageView1);
		String url = list.get(position).get("pic");
		imageView.setImageUrl(url, mImageLoader);
		textView1.setText(list.get(position).get("product_name"));
		textView2.setText("￥" + list.get(position).get("retail_price"));
		// With "number2" equal to "2" the two texts read "共2件" and "  × 2"; a missing key shows
		// "null", since string concatenation turns a null value into that text.
		textView3.setText("共" + list.get(position).get("number2") + "件");
		textView4.setText("  × " + list.get(position).get("number2"));
		return view;
	}
}
