/*
 * Lists AMap points of interest as location choices, each row showing the title and snippet next
 * to a marker icon. The first row is always drawn highlighted, with the biaoji2 icon and
 * red-orange text. Every other row gets biaoji and grey text. The constructor takes an Application
 * context, and the list it is given replaces the empty default list.
 */
package com.example.pharmacy.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quasalin.R;

import java.util.ArrayList;
import java.util.List;

public class PoiLocationAdapter extends BaseAdapter {

	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private Context context;
	private int selectedIndex = -1;

	public PoiLocationAdapter(Application context, List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiLocationHolder holder = null;
		if (convertView == null) {
			holder = new PoiLocationHolder();
			// A null root means the layout attributes on the root of item_listview_locationinfo
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_locationinfo, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textView_locationinfo);
			holder.snippetView = (TextView) convertView
					.findViewById(R.id.textView_location);
			holder.selectIcon = (ImageView) convertView
					.findViewById(R.id.imageView_select);
			convertView.setTag(holder);
		} else {
			holder = (PoiLocationHolder) convertView.getTag();
		}
		holder.titleView.setText(poiItems.get(position).getTitle());
		holder.snippetView.setText(poiItems.get(position).getSnippet());
		// The highlight depends only on position, not on which row was tapped. Both branches set
		// the icon and both colours, so a recycled row never keeps the other row's look.
		if (position == 0) {
			holder.selectIcon.setImageResource(R.drawable.biaoji2);
			holder.titleView.setTextColor(Color.rgb(240,82,55));  
	    	holder.snippetView.setTextColor(Color.rgb(240,82,55));  
		}else{
			holder.selectIcon.setImageResource(R.drawable.biaoji);
			holder.titleView.setTextColor(Color.rgb(153,153,153));  
	    	holder.snippetView.setTextColor(Color.rgb(153,153,153));
		}
		return convertView;
	}

	class PoiLocationHolder {
		private TextView titleView, snippetView;
		private ImageView selectIcon;
	}
}
