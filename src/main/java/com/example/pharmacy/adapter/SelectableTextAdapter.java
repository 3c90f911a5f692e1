/*
 * Shows strings as rows in a layout chosen by the caller, which must contain TextView1. Each row's
 * background comes from a shared selection map: white (#ffffff) when selected, light grey
 * (#f1f1f1) otherwise. Rows are reused through a LabelHolder kept in the view's tag.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

public class SelectableTextAdapter extends BaseAdapter {

	Activity activity;
	List<String> items;
	/**
	 * Held by reference, so the caller can change selections in this map and the next getView pass
	 * repaints rows to match.
	 */
	private Map<String, Boolean> selections;
	private int layoutResId;

	static boolean debug = false;
	
	public SelectableTextAdapter(Activity act, int rid, List<String> its, Map<String, Boolean> sels) {
		activity = act;
		items = its;
		layoutResId = rid;
		selections = sels;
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

		LabelHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, layoutResId, null);
			holder = new LabelHolder();
			holder.label = (TextView) convertView.findViewById(R.id.TextView1);
			convertView.setTag(holder);
		} else {
			holder = (LabelHolder) convertView.getTag();
		}

		holder.label.setText(items.get(position));

		// selection state is keyed by the position as a string
		if (selections.get(position+"")) {
			// Both branches set a colour, so a recycled row never keeps the background of the
			// position it showed before.
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		}

		return convertView;
	}

	class LabelHolder {
		TextView label;
	}
}
