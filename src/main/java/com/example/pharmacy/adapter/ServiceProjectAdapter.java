/*
 * Lists service projects from maps keyed by name, content, price and thumb, showing the price
 * behind a "￥" sign. Rows are recycled through a holder kept in the view tag, and each bind hands
 * the thumb URL to the BitmapUtils instance from BitmapUtilsHolder.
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
 * 服务项目适配器
 * 
 * 
 */
public class ServiceProjectAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private Context context;

	public ServiceProjectAdapter(Context context,
			List<Map<String, String>> list) {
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
		final ServiceProjectViewHolder holder;
		if (convertView == null) {
			holder = new ServiceProjectViewHolder();
			// Inflating with the parent but without attaching lets the list view add the row
			// itself while the XML layout parameters still apply.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_service_project, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_name2);
			holder.price = (TextView) convertView.findViewById(R.id.tv_money);
			holder.thumb = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(holder);
		} else {
			holder = (ServiceProjectViewHolder) convertView.getTag();
		}

		holder.name.setText(list.get(position).get("name"));
		holder.content.setText(list.get(position).get("content"));
		// String concatenation turns a missing price into "￥null" rather than failing.
		holder.price.setText("￥" + list.get(position).get("price"));

		// 加载图片
		BitmapUtilsHolder.getBitmapUtils().display(holder.thumb, list.get(position).get("thumb"));
		return convertView;
	}

	class ServiceProjectViewHolder {
		private TextView name;
		private TextView price;
		private ImageView thumb;
		private TextView content;
	}
}
