/*
 * Produces image cells for an array of thumbnail URLs, loading each into a gallery_item view
 * through BitmapUtilsHolder. It extends no adapter class, so its getCount and getView run only
 * when its owner calls them.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;
import com.umeng.socialize.utils.Log;

public class ThumbnailAdapter {

	private LayoutInflater mInflater;
	private String[] thumbUrls;
	public ThumbnailAdapter(Context context,String[] thumbsData){
		// thumbsData must not be null, since its length is read here first.
		Log.i("TAG", "thumbs"+thumbsData.length);
		mInflater = LayoutInflater.from(context);
		thumbUrls = thumbsData;
	}
	public int getCount() {
		return thumbUrls.length;
	}

	private class ThumbnailHolder {
		ImageView image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbnailHolder holder;

		if (convertView == null) {
			holder = new ThumbnailHolder();
			convertView = mInflater.inflate(R.layout.gallery_item, parent,false);

			holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ThumbnailHolder) convertView.getTag();
		}
		// Any exception from the load is printed and swallowed, and the cell is still returned
		// with whatever image it already had.
		try {
			
			BitmapUtilsHolder.getBitmapUtils().display(holder.image, thumbUrls[position]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
