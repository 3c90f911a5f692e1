/*
 * Lists shops from string maps, showing a picture loaded by URL from "img", the "storename" and
 * the "addr" values. The constructor builds one Volley ImageLoader with a BitmapCache that all
 * rows share. getView reuses recycled rows through a holder stored in the view tag, so only the
 * first bind of a row inflates the layout.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
 * 店铺列表适配器
 * */
public class ShopListAdapter extends BaseAdapter {
	private Context context;
	// 存放店铺数据的列表
	private List<Map<String, String>> list = null;
	private ImageLoader mImageLoader = null;

	public ShopListAdapter(List<Map<String, String>> list, Context context,RequestQueue mQueue) {
		this.list = list;
		this.context = context;
		// Building the loader once per adapter lets repeated shop image URLs come from the same
		// BitmapCache.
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
		// The position serves as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShopViewHolder holder;
		// A null convertView means no recycled row; inflating with parent and false applies the
		// list's layout params without attaching the view.
		if (convertView == null) {
			holder = new ShopViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.yaodian_item, parent, false);
			holder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			holder.storeNameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.addrView = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ShopViewHolder) convertView.getTag();
		}
		String url = list.get(position).get("img");
		// Placeholder and error image are set again on every bind, before the URL, so a recycled
		// row starts from the shop drawable while its new picture loads.
		holder.imageView.setDefaultImageResId(R.drawable.yaodian);
		holder.imageView.setErrorImageResId(R.drawable.yaodian);
		holder.imageView.setImageUrl(url, mImageLoader);
		// A missing "storename" or "addr" key gives null, which TextView shows as empty text.
		holder.storeNameView.setText(list.get(position).get("storename"));
		holder.addrView.setText(list.get(position).get("addr"));

		return convertView;
	}

	class ShopViewHolder {
		private NetworkImageView imageView;
		private TextView storeNameView;
		private TextView addrView;

	}

}
