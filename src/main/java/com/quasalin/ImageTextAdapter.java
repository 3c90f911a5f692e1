/*
 * Binds a list of string maps to rows of the item_xinwen layout, each row showing two text fields
 * and one image. getView reuses recycled row views through a ViewHolder stored as the view's tag,
 * so each row view is inflated and searched only once. The image comes from a fixed remote URL
 * through the shared BitmapUtilsHolder when imageMode is 1, and otherwise from imageResIds,
 * indexed by position.
 */
package com.quasalin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xx.util.BitmapUtilsHolder;

import java.util.List;
import java.util.Map;

public class ImageTextAdapter extends BaseAdapter {

	private Context context;

	private List<Map<String, String>> list = null;
	private int[] imageResIds;
	private int imageMode;
	
	/**
	 * When imageMode is anything other than 1, imageResIds needs at least as many entries as list
	 * has rows, because getView indexes it by position.
	 */
	public ImageTextAdapter(Context context, List<Map<String, String>> list, int[] imageResIds, int imageMode) {
		this.list = list;
		this.context = context;
		this.imageResIds = imageResIds;
		 this.imageMode = imageMode;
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
		ViewHolder holder = null;		
		// A null convertView means there is no recycled row, so a view is inflated and its holder
		// is attached; a recycled view brings its holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_xinwen,parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.subtitleText = (TextView) convertView
					.findViewById(R.id.tv_name2);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row map is read under the keys "name1" and "name2"; a missing key gives null, and
		// null is passed to setText.
		holder.nameText.setText(list.get(position).get("name1"));
		holder.subtitleText.setText(list.get(position).get("name2"));
		// With imageMode 1, every row loads the same fixed URL, so the position plays no part in
		// the image.
		if(imageMode==1){
			BitmapUtilsHolder.getBitmapUtils().display(holder.imageView, "http://img3.pztuan.com/upload/day_120313/201203131152126747.jpg");	
		}else{
			holder.imageView.setImageResource(imageResIds[position]);
		}				
		return convertView;
	}

	class ViewHolder {  
        private TextView nameText;  
        private TextView subtitleText;  
        private ImageView imageView;  
    }  
  
}
