/*
 * Feeds a list of StoreLocation entries into a list view, one row per entry showing address, name,
 * telephone and a default tag. getView reuses recycled rows through a holder kept in each row's
 * tag, so the findViewById lookups run once per inflated row.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.entity.StoreLocation;

import java.util.List;

/**
 * 收货地址
 * 
 * 
 */
public class AddressAdapter extends BaseAdapter {
	/**
	 * Read on every bind and held by reference, so changes the caller makes to this list show
	 * after notifyDataSetChanged.
	 */
	private List<StoreLocation> list;
	private Context context = null;

	public AddressAdapter(List<StoreLocation> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public AddressAdapter() {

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
		// Row ids are just positions, so they shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AddressViewHolder holder;
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shouhuoaddressdata, null);
			holder.address = (TextView) convertView
					.findViewById(R.id.textView_ShouhuoAddress_address);
			holder.name = (TextView) convertView
					.findViewById(R.id.textView_ShouhuoAddress_name);
			holder.telephone = (TextView) convertView
					.findViewById(R.id.textView_ShouhuoAddress_telephone);
			holder.defaultAddressTag = (TextView) convertView
					.findViewById(R.id.textView_ShouhuoAddress_morenaddress);
			// Storing the holder on the row lets the else branch recover the four text views when
			// the list view hands this row back for reuse.
			convertView.setTag(holder);
		} else {
			holder = (AddressViewHolder) convertView.getTag();
		}

		holder.address.setText(list.get(position).getAddress());
		holder.name.setText(list.get(position).getName());
		holder.telephone.setText(list.get(position).getTelephone());
		// getFlag must not be null. "0" hides the default tag but keeps its space; any other
		// value shows it.
		if (list.get(position).getFlag().equals("0")) {
			holder.defaultAddressTag.setVisibility(View.INVISIBLE);
		} else {
			holder.defaultAddressTag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds one row's views so a recycled row is rebound without searching its view tree again.
	 */
	class AddressViewHolder {

		private TextView address;
		private TextView name;
		private TextView telephone;
		private TextView defaultAddressTag;
	}
}
