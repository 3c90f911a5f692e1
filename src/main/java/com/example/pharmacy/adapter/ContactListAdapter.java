/*
 * Lists contacts from string maps, showing a name and a photo fetched by URL through a Volley
 * ImageLoader with a BitmapCache built in the constructor. When "cname" holds the literal text
 * "null", the "tel" value is shown instead. Rows are recycled through a holder in the view tag,
 * and every bind sets the placeholder images and the URL again, so a reused row loads the current
 * contact's picture.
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

import java.util.HashMap;
import java.util.List;

/**
 * 联系人ListView适配器
 * */
public class ContactListAdapter extends BaseAdapter {
	private Context context;
	private int layoutResID;
	List<HashMap<String, String>> items;
	private ImageLoader mImageLoader;

	public ContactListAdapter(Context context,
			List<HashMap<String, String>> items, int resource, RequestQueue mQueue) {
		this.context = context;
		this.items = items;
		this.layoutResID = resource;
		// One ImageLoader serves all rows of this adapter, so a URL seen before can be served from
		// the BitmapCache.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder ;
		if (convertView == null) {
			// Inflating with a null root means the item's root layout params are not resolved
			// against the list.
			convertView = View.inflate(context, layoutResID, null);
			holder = new ContactViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		}else{
			holder = (ContactViewHolder) convertView.getTag();
		}
		// 没有名字时显示电话
		if (items.get(position).get("cname").equals("null")) {

			// "cname" is compared with the string "null", not with a null reference; a map without
			// a "cname" key makes equals throw NullPointerException.
			holder.nameView.setText(items.get(position).get("tel"));
		} else {
			holder.nameView.setText(items.get(position).get("cname"));
		}
		String url = items.get(position).get("img");
		// The same drawable serves as the loading placeholder and as the image shown when the
		// download fails.
		holder.imageView.setDefaultImageResId(R.drawable.yhphoto);
		holder.imageView.setErrorImageResId(R.drawable.yhphoto);
		holder.imageView.setImageUrl(url, mImageLoader);

		return convertView;
	}

	class ContactViewHolder {
		TextView nameView;
		NetworkImageView imageView;
	}

}
