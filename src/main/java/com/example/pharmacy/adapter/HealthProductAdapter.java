/*
 * Binds product maps to jkshop_item rows and pairs each map with the drawable at the same index in
 * iconIds. The two are matched by position only, so iconIds needs at least as many entries as the
 * list; otherwise binding a later row throws ArrayIndexOutOfBoundsException. Views are looked up
 * once per inflated row and reused through the holder in the tag.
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

import java.util.List;
import java.util.Map;

public class HealthProductAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private Context context;
	private int[] iconIds;

	public HealthProductAdapter(List<Map<String, String>> list,
			Context context,int[] iconIds) {
		
		this.list = list;
		this.context = context;
		this.iconIds = iconIds;
	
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
		HealthProductHolder holder = null;
		if (convertView == null) {
			holder = new HealthProductHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.jkshop_item, parent, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.countView = (TextView) convertView
					.findViewById(R.id.textView3);
			
			convertView.setTag(holder);
		} else {
			holder = (HealthProductHolder) convertView.getTag();
		}
		
		// The icon comes from the parallel array and the text from the "name" and "count" keys;
		// for example, position 2 uses iconIds[2] together with list.get(2).
		holder.iconView.setImageResource(iconIds[position]);
		holder.nameView.setText(list.get(position).get("name"));
		holder.countView.setText(list.get(position).get("count"));

		return convertView;
	}

	class HealthProductHolder {
		private ImageView iconView;
		private TextView countView;
		private TextView nameView;
	}

}
