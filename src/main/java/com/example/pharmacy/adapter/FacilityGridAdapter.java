/*
 * Fills a grid with square cells, one per drawable resource id in resIds, each showing that icon
 * and a numbered title. The cell size comes in through the constructor and is applied on every
 * bind, for both new and recycled cells.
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

public class FacilityGridAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader mImageLoader = null;
	private int[] resIds = null;
	private int itemSize;
	public FacilityGridAdapter(Context context,int itemSize,int[] resIds){
		this.context = context;
		this.itemSize = itemSize;
		this.resIds = resIds;
		
	}
	
	@Override
	public int getCount() {
		return resIds.length;
	}

	@Override
	public Object getItem(int position) {
		return resIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacilityHolder holder = null;
		if(convertView == null){
			holder = new FacilityHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
			holder.iconView = (ImageView)convertView.findViewById(R.id.imageView1);
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}else{
			holder = (FacilityHolder)convertView.getTag();
		}
		// Layout params are reset on each bind so every cell is itemSize by itemSize pixels,
		// whatever the item XML declares. AbsListView.LayoutParams is the params type that grid
		// children use.
		convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,itemSize));
		holder.iconView.setImageResource(resIds[position]);
		// Titles count from 1, so position 0 shows "设施-1" and position 4 shows "设施-5".
		holder.titleView.setText("设施-"+(position+1));
		return convertView;
	}

	class FacilityHolder{
		private ImageView iconView;
		private TextView titleView;
	}
}
