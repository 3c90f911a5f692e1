/*
 * Fills a grid with one image cell per URL string and loads each through the shared bitmap utility
 * from BitmapUtilsHolder. The URL array supplies both the data and the count, and cells are
 * recycled through an ImageGridHolder kept in the view's tag.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;

public class ImageUrlGridAdapter extends BaseAdapter {
	private Context context;
	private String[] imageUrls;

	public ImageUrlGridAdapter(String[] imageUrls, Context context){
		this.context = context;
		this.imageUrls = imageUrls;
	}
	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageGridHolder holder = null;
		if (convertView == null) {
			holder = new ImageGridHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridviewimgs, parent, false);
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageView_grid);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridHolder) convertView.getTag();
		}
		// A zero-length array gives a count of 0, so a list widget asks for no cells. This check
		// only matters for direct calls.
		if (imageUrls.length!=0) {
			String url = imageUrls[position];
			BitmapUtilsHolder.getBitmapUtils().display(holder.image, url);
		}

		return convertView;
	}
	public class ImageGridHolder {
		private ImageView image;
	}
}
