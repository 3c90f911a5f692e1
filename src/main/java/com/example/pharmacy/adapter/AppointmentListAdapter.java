/*
 * Shows appointments held as string maps, one row per map, with the "name" and "createtime" values
 * in the item_yuyue_list layout. getCount and getItem read straight from the list passed to the
 * constructor, so the rows reflect that list as it stands. getView reuses recycled rows through a
 * holder kept in the view tag.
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

/**
 * 预约列表适配器
 * */
public class AppointmentListAdapter extends BaseAdapter {
	private Context context;
	// 存放预约数据的列表
	private List<Map<String, String>> appointments;


	public AppointmentListAdapter(Context context, List<Map<String, String>> appointments) {
		this.context = context;
		this.appointments = appointments;
	}

	@Override
	public int getCount() {
		return appointments.size();
	}

	@Override
	public Object getItem(int position) {
		return appointments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a particular
		// appointment.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppointmentViewHolder holder;
		// A null convertView means no recycled row is available; inflating with parent and false
		// takes layout params from the list without attaching the view twice.
		if (convertView == null) {
			holder = new AppointmentViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_yuyue_list, parent, false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (AppointmentViewHolder) convertView.getTag();
		}
		// Each map must hold both keys: a missing key yields null and the toString call then
		// throws NullPointerException.
		holder.nameView.setText(appointments.get(position).get("name").toString());
		holder.timeView.setText(appointments.get(position).get("createtime").toString());
		return convertView;
	}

	class AppointmentViewHolder {
		private TextView nameView;
		private TextView timeView;

	}

}
