/*
 * Lists symptom names as hints in single text views and opens a detail screen for the tapped name.
 * Each click packs the name, a lookup URL built from it and a type flag into the intent.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.SynopsisActivity;

public class SymptomAdapter extends BaseAdapter {

	private String[] items;
	private Context context;

	public SymptomAdapter(Context context, String[] items) {

		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.itemab, parent,
					false);
			holder.hintView = (TextView) convertView.findViewById(R.id.TextView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name goes in as hint text, not as text, so it is drawn in the field's hint style.
		holder.hintView.setHint(items[position]);// 设置提示文字
		// Each bind attaches a fresh listener carrying the current position, so a recycled view
		// opens the name it now shows.
		convertView.setOnClickListener(new ItemClickListener(position));// 绑定单击事件
		return convertView;
	}

	/**
	 * 单击进入相关资讯界面
	 */
	class ItemClickListener implements View.OnClickListener {

		private int index;
		private String name;

		public ItemClickListener(int index) {

			this.index = index;
		}

		@Override
		public void onClick(View view) {

			// The name is read from items at click time and appended to the query string as it is.
			name = items[index];
			Intent intent = new Intent(context, SynopsisActivity.class);// 跳转到资讯页面
			intent.putExtra("name", name);
			intent.putExtra("url", "http://www.tngou.net/api/symptom/name?name="
					+ name);
			intent.putExtra("type", "1");
			context.startActivity(intent);
		}
	}

	class ViewHolder {

		private TextView hintView;// 提示
	}
}
