/*
 * Shows a list of string maps as rows of two text views, one row per map, filled from the "riqi"
 * and "statu" values. A row is inflated from tijianyuyue_item only when the list view offers no
 * recycled view. Its looked-up text views are kept in an AppointmentHolder stored as the view's
 * tag, so later binds skip findViewById.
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

public class AppointmentAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The caller's list is held, not copied, so getCount and getView always see its current
	 * contents.
	 */
	private List<Map<String, String>> list;
	
	public AppointmentAdapter(Context context,List<Map<String, String>> list){
		this.context=context;
		this.list=list;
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

		AppointmentHolder holder;
		// Only a freshly inflated row needs its views looked up; a recycled row already carries
		// its holder in its tag.
		if (convertView == null) {
			holder = new AppointmentHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tijianyuyue_item, parent, false);
	        holder.dateView=(TextView)convertView.findViewById(R.id.textView1);
            holder.statusView=(TextView)convertView.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (AppointmentHolder) convertView.getTag();
		}
		// Both texts are set on every call, because a recycled row still shows the values of the
		// position it last displayed.
		holder.dateView.setText(list.get(position).get("riqi"));
		holder.statusView.setText(list.get(position).get("statu"));



		return convertView;
	}
	
	 class AppointmentHolder{
		private TextView dateView;
	    private TextView statusView;
	  
	    
	}

}
