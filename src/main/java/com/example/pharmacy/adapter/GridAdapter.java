/*
 * Fills a grid with square cells, each showing a thumbnail and a caption from one map entry. The
 * column width passed to the constructor sets both sides of every cell.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 多张图片显示
 * 
 */
public class GridAdapter extends BaseAdapter {

	private Context context;
	private int columnWidth;
	private ImageLoader mImageLoader = null;

	public GridAdapter(Context context, int columnWidth,
			List<HashMap<String, String>> items2) {
		super();
		this.context = context;
		this.columnWidth = columnWidth;
		this.items = items2;
	}

	private List<HashMap<String, String>> items = null;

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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview, parent, false);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, new or recycled, so each cell is columnWidth by columnWidth pixels
		// whatever size the item layout declares; with 200, every cell is 200 by 200.
		convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth,
				columnWidth));
		
		// Reads the thumb key, not the thumb0 key the list adapter uses, and hands it with the
		// view to the shared bitmap helper. The content value fills the caption.
		String imaStrings = items.get(position).get("thumb");
        BitmapUtilsHolder.getBitmapUtils().display(holder.imageView, imaStrings);

		holder.titleView.setText(items.get(position).get("content"));
		return convertView;
	}

	class ViewHolder {

		private ImageView imageView;
		private TextView titleView;
	}
  
	
}
