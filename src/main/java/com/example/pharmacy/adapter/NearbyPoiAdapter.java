/*
 * Lists nearby points of interest from the AMap search SDK, each row showing the title, the
 * address snippet and the distance in metres. The row layout id comes from the caller. Tapping a
 * row opens FujinActivity with the point's latitude, longitude, title and snippet in the intent
 * extras.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quasalin.R;
import com.example.xx.activity.FujinActivity;

import java.util.List;

public class NearbyPoiAdapter extends BaseAdapter {
	private List<PoiItem> poiItems;
	private int resId;
	Activity activity;

	public NearbyPoiAdapter(Activity context, int resId,
			List<PoiItem> poiItems) {
		super();
		this.activity = context;
		this.resId = resId;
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
		PoiHolder holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the layout_* attributes on the XML root are not
			// applied.
			convertView = View.inflate(activity, resId, null);
			holder = new PoiHolder();
			// 2查找控件
			holder.titleView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.snippetView = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (PoiHolder) convertView.getTag();
		}
		// 3设置数据
		holder.titleView.setText(poiItems.get(position).getTitle());
		holder.snippetView.setText(poiItems.get(position).getSnippet());
		// The distance number is followed by the 米 unit, so a distance of 350 shows as "350米".
		holder.distanceView.setText(poiItems.get(position).getDistance() + "米");

		// A fresh listener on each bind ties the click to the current position, even after the row
		// is recycled.
		convertView.setOnClickListener(new PoiClickListener(position,activity));
		return convertView;
	}

	class PoiHolder {
		TextView titleView, snippetView, distanceView;
	}

	class PoiClickListener implements View.OnClickListener {

		private int position;
		private Activity activity;
		private double x,y;
		public PoiClickListener(int position,Activity activity) {
			
			this.position = position;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			
			// x holds the latitude and y the longitude, and they are sent under the keys "x" and
			// "y".
			x=poiItems.get(position).getLatLonPoint().getLatitude();
			y=poiItems.get(position).getLatLonPoint().getLongitude();
			
			// Extra keys are case sensitive, and "Addr" keeps its capital letter.
			Bundle bundle = new Bundle();
			bundle.putDouble("x", x);
			bundle.putDouble("y", y);
			bundle.putString("store", poiItems.get(position).getTitle());
			bundle.putString("Addr", poiItems.get(position).getSnippet());
			
			Intent intent = new Intent(activity,FujinActivity.class);

			intent.putExtras(bundle);

			activity.startActivity(intent);
		}
	}
}
