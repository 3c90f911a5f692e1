/*
 * Shows order line items, one row per OrderItem: its icon loaded by URL, its name, the quantity
 * after " ×  " and the price after "￥". getView inflates a fresh view on every call and ignores
 * convertView, so no row is recycled. The text and image views are stored in instance fields,
 * which hold only the last row bound.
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
import com.example.xx.entity.OrderItem;
import com.example.xx.util.BitmapCache;

import java.util.List;

/**
 * 订单实体列表适配器
 * */
public class EntityListAdapter extends BaseAdapter {
	private List<OrderItem> list = null;

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private NetworkImageView imageView;

	private ImageLoader mImageLoader = null;
	private Context context;
	int layoutResID;

	public EntityListAdapter(List<OrderItem> list,Context context,RequestQueue mQueue,int layoutResID) {
		this.list = list;
		this.context = context;
		this.layoutResID = layoutResID;
		// The ImageLoader is built once here and shared by all rows, so repeated icon URLs can
		// come from the BitmapCache.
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
		// Each call pays for a new inflation; the fields set below are overwritten on every call
		// and do not refer to any earlier row.
		View view = View.inflate(context, layoutResID, null);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		textView3 = (TextView) view.findViewById(R.id.textView3);
		imageView = (NetworkImageView) view.findViewById(R.id.imageView1);
		String url = list.get(position).getIcon();
		imageView.setImageUrl(url, mImageLoader);
		textView1.setText(list.get(position).getName());
		// For a quantity of 3 the text reads " ×  3".
		textView2.setText(" ×  " + list.get(position).getQuantity());
		// A price of 12.5 shows as "￥12.5", since string concatenation uses the value's own text
		// form.
		textView3.setText("￥" + list.get(position).getPrice());
		return view;
	}

}
