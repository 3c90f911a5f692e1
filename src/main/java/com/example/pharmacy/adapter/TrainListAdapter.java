/*
 * Shows string maps as rows of time, course name and thumbnail, read from the keys "time",
 * "trainname" and "thumb0". Rows are inflated from item_train_list only when no recycled view is
 * offered, and a TrainHolder kept in the tag spares later lookups. The thumbnail is loaded through
 * the shared BitmapUtils.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.util.Log;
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

public class TrainListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> items;
	
	public TrainListAdapter(Context context,List<Map<String, String>> list){
		this.context=context;
		this.items=list;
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

		TrainHolder holder;
		if (convertView == null) {
			holder = new TrainHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_train_list, parent, false);
            holder.timeView=(TextView)convertView.findViewById(R.id.item_train_time);
            holder.courseView=(TextView)convertView.findViewById(R.id.item_train_course);
            holder.thumbView=(ImageView) convertView.findViewById(R.id.imageView13);
			convertView.setTag(holder);
		} else {
			holder = (TrainHolder) convertView.getTag();
		}
        // Logs the whole map of each row on every bind.
        Log.i("TAG", "....course="+items.get(position));
        // toString is called on both values, so every map needs "time" and "trainname"; a map
        // without "time" throws NullPointerException when its row is bound.
        holder.timeView.setText(items.get(position).get("time").toString());
        holder.courseView.setText(items.get(position).get("trainname").toString());
        // "thumb0" is passed as it stands; unlike the texts, it is not dereferenced here, so a
        // missing key does not throw at this line.
        BitmapUtilsHolder.getBitmapUtils().display(holder.thumbView, items.get(position).get("thumb0"));
		return convertView;
	}
	
	 class TrainHolder{
		private TextView timeView;
	    private TextView courseView;
	    private ImageView thumbView; 
	}

}
