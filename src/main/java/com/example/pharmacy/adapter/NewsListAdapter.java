/*
 * Shows news items from string maps in rows of a layout chosen by the caller, each with a network
 * picture plus a title and author parsed as HTML. There is no view recycling: every call inflates
 * a new row and looks up its children again. The Volley ImageLoader with BitmapCache is built once
 * in the constructor from the caller's queue.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.text.Html;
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

public class NewsListAdapter extends BaseAdapter {
	
	private Context context;
	private int itemLayoutId;
	List<HashMap<String,String>> items;
	private ImageLoader mImageLoader = null;
	
	public NewsListAdapter(Context context,List<HashMap<String,String>> items,int itemLayoutId,RequestQueue queue){
		this.context=context;
		this.items=items;
		this.itemLayoutId=itemLayoutId;
		
		mImageLoader = new ImageLoader(queue, new BitmapCache());
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		    // The recycled view passed in is overwritten, so the layout given to the constructor
		    // must contain imageView1, textView1 and textView2, or the lookups below return null.
		    convertView= View.inflate(context, itemLayoutId, null);
		NetworkImageView pictureView = (NetworkImageView)convertView.findViewById(R.id.imageView1);
		TextView titleView = (TextView) convertView.findViewById(R.id.textView1);
		TextView authorView = (TextView) convertView.findViewById(R.id.textView2);
		
		String url = items.get(position).get("img");
		pictureView.setDefaultImageResId(R.drawable.news);
		pictureView.setErrorImageResId(R.drawable.news);
		pictureView.setImageUrl(url, mImageLoader);
		
		// Html.fromHtml turns markup and entities into styled text, so "A &amp; B" shows as "A &
		// B".
		titleView.setText(Html.fromHtml(items.get(position).get("title")));
		authorView.setText(Html.fromHtml(items.get(position).get("author")));
		return convertView;
	}
}
