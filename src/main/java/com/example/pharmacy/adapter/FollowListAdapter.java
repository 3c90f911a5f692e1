/*
 * Shows one guanzhu_item row per map, with the "storename" value in one text view and "mtime" in
 * the other. Rows are recycled through a FollowHolder kept in each view's tag. The list is held by
 * reference, so the caller's changes appear once the adapter is refreshed.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

public class FollowListAdapter extends BaseAdapter {

	private List<Map<String, String>> list = null;
	private Context context;
	public FollowListAdapter(List<Map<String, String>> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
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
		FollowHolder holder = null;
		if(convertView == null){
			holder = new FollowHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.guanzhu_item, parent, false);
			holder.storeNameView = (TextView)convertView.findViewById(R.id.textView_num);
			holder.timeView = (TextView)convertView.findViewById(R.id.textView_time);
			convertView.setTag(holder);
		}else{
			holder = (FollowHolder)convertView.getTag();
		}
		// A key missing from the map gives null, which TextView shows as empty text.
		holder.storeNameView.setText(list.get(position).get("storename"));
		holder.timeView.setText(list.get(position).get("mtime"));
		return convertView;
	}
	
	class FollowHolder{
		private TextView storeNameView;
		private TextView timeView;
	}

}
