/*
 * Lists medicines with one network image and six text fields per row, all read from one map of
 * strings. The constructor wraps the given Volley request queue in an ImageLoader backed by
 * BitmapCache. Every row's NetworkImageView loads through that single loader, so all rows share
 * its cache.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.util.BitmapCache;

import java.util.List;
import java.util.Map;

public class MedicineAdapter2 extends BaseAdapter {

	private List<Map<String, String>> list = null;
	private ImageLoader mImageLoader = null;
	private Context context;

	public MedicineAdapter2(List<Map<String, String>> list, Context context,
			RequestQueue queue) {
		this.list = list;
		this.context = context;
		// One loader per adapter; building it here rather than in getView keeps the same cache
		// across binds.
		mImageLoader = new ImageLoader(queue, new BitmapCache());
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_main, parent, false);
			holder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			holder.productNameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.prescriptionView = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.medicineTypeView = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.standardView = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.indicationView = (TextView) convertView
					.findViewById(R.id.textView5);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.textView6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String picUrl = list.get(position).get("pic");
		// The same drawable serves as the placeholder while the image loads and as the fallback
		// when the load fails.
		holder.imageView.setDefaultImageResId(R.drawable.mryp);
		holder.imageView.setErrorImageResId(R.drawable.mryp);

		// Binds the view to this row's pic URL and starts the load through the shared loader.
		holder.imageView.setImageUrl(picUrl, mImageLoader);

		holder.productNameView
				.setText(list.get(position).get("product_name"));
		// medicine_type and prescription are cleared when empty, so a recycled view does not keep
		// the previous row's text. Both keys must be present, since equals on
		// a missing value throws.
		if (!list.get(position).get("medicine_type").equals("")) {
			holder.medicineTypeView.setText(list.get(position).get(
					"medicine_type"));
		} else {
			holder.medicineTypeView.setText("");
		}
		if (!list.get(position).get("prescription").equals("")) {
			holder.prescriptionView
					.setText(list.get(position).get("prescription"));
		} else {
			holder.prescriptionView.setText("");
		}
		// standard and indication are set directly, so a missing value shows as empty text instead
		// of throwing.
		holder.standardView.setText(list.get(position).get("standard"));
		holder.indicationView.setText(list.get(position).get("indication"));
		// Prefixes the price with the yuan sign and a space, e.g. "￥ 12.50" for a retail_price of
		// 12.50; a missing value prints as "￥ null".
		holder.priceView.setText("￥ " + list.get(position).get("retail_price"));

		return convertView;
	}

	class ViewHolder {

		private NetworkImageView imageView;
		private TextView productNameView;// 标题
		private TextView prescriptionView;// 处方药
		private TextView standardView;// 规格
		private TextView medicineTypeView;// 医保
		private TextView indicationView;// 适应症
		private TextView priceView;// 零售价格
	}
}
