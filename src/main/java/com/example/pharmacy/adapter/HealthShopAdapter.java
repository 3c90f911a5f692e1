/*
 * Shows shop items from string maps, each with a network picture, a name and a discount. Two
 * product names, matched exactly, get bundled drawables and no download. Every other item loads
 * the URL in "imageKey" through a Volley ImageLoader with BitmapCache, built once from the
 * caller's RequestQueue.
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

public class HealthShopAdapter extends BaseAdapter {
	
	private List<Map<String, String>> list = null;
	private Context context;
	private ImageLoader mImageLoader = null;
    
	public HealthShopAdapter(List<Map<String, String>> list, Context context,
			RequestQueue requestQueue) {
		this.list = list;
		this.context = context;
		
		mImageLoader = new ImageLoader(requestQueue, new BitmapCache());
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
		HealthShopHolder holder = null;
		if(convertView == null){
			holder = new HealthShopHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.healthshop_item, parent, false);
			holder.pictureView = (NetworkImageView)convertView.findViewById(R.id.imageView1);
			holder.nameView = (TextView)convertView.findViewById(R.id.textView1);
			holder.discountView = (TextView)convertView.findViewById(R.id.textView3);
			convertView.setTag(holder);
		}else{
			holder = (HealthShopHolder)convertView.getTag();
		}
		
		// The name must match character for character, including spaces. A map without "name"
		// makes this call throw a NullPointerException.
		if(list.get(position).get("name").equals("3M 口罩 KN90 防颗粒物呼吸器 有呼气阀 3只/包 9001V")){
			holder.pictureView.setDefaultImageResId(R.drawable.kouzhao);
			// A null URL makes NetworkImageView cancel any pending request and show its default
			// image, which is the drawable just set. This also clears a download left over from a
			// recycled row.
			holder.pictureView.setImageUrl(null, mImageLoader);
		}else if(list.get(position).get("name").equals("云麦好轻mini 智能体脂秤")){
			holder.pictureView.setDefaultImageResId(R.drawable.cheng);
			holder.pictureView.setImageUrl(null, mImageLoader);
		}else{
			String url = list.get(position).get("imageKey");
			// The default is reset here because a recycled row may still hold a matched product's
			// drawable as its default image.
			holder.pictureView.setDefaultImageResId(R.drawable.mryp);
			holder.pictureView.setErrorImageResId(R.drawable.mryp);
			holder.pictureView.setImageUrl(url, mImageLoader);
		}
		
		holder.nameView.setText(list.get(position).get("name"));
		holder.discountView.setText(list.get(position).get("discount"));

		return convertView;
	}
	class HealthShopHolder{
		private NetworkImageView pictureView;
		private TextView nameView;
		private TextView discountView;
	}

}
