/*
 * Shows a list of strings as single-label rows in a layout chosen by the caller, which must
 * contain a TextView with id TextView1. Rows are reused through a TextHolder kept in the view's
 * tag, so findViewById runs only once per inflated row.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter {
	
	Activity activity;
	/**
	 * Held by reference, so the adapter always reads the caller's current list.
	 */
	List<String> items;
	private int layoutResId;

	public TextListAdapter(Activity act, int rid, List<String> list) {
		activity = act;
		items = list;
		layoutResId = rid;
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

		TextHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the new view is not attached here; the list view adds
			// the returned row itself.
			convertView = View.inflate(activity, layoutResId, null);

			holder = new TextHolder();
			holder.label = (TextView) convertView.findViewById(R.id.TextView1);

			convertView.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
		}

		// The text is set on every call because a recycled row still shows its previous string.
		holder.label.setText(items.get(position));

		return convertView;
	}

	class TextHolder {
		TextView label;
	}
}
