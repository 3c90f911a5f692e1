/*
 * Lists re-examination entries, each row showing a time, a text and a thumbnail taken from one
 * map. A row view is inflated only when none is recycled; otherwise its views are found again
 * through the ViewHolder stored in its tag.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;

import java.util.List;
import java.util.Map;

/**
 * 复查清单
 * 
 */
public class ExamListAdapter extends BaseAdapter {

	private List<Map<String, String>> items;
	private Context context;

	public ExamListAdapter(Context context, List<Map<String, String>> items) {

		this.context = context;
		this.items = items;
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

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pexamination_list, parent, false);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.item_pexamination_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.item_pexamination_content);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView13);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// time and content must be present, since calling toString on a missing value throws a
		// NullPointerException.
		holder.timeView.setText(items.get(position).get("time").toString());
		holder.contentView.setText(items.get(position).get("content").toString());

		// Only the thumb0 key is used. Its value goes, together with the image view, to the shared
		// bitmap helper returned by BitmapUtilsHolder for display.
		String imaStrings = items.get(position).get("thumb0");
		
        BitmapUtilsHolder.getBitmapUtils().display(holder.imageView, imaStrings);
		
		return convertView;
	}

	class ViewHolder {

		private TextView timeView, contentView;
		private ImageView imageView;
	}
}
