/*
 * Binds medicine rows from maps keyed by pic, product_name, prescription, medicine_type, factory
 * and indication, reusing inflated rows through a holder in each row's tag. Two tags show the
 * prescription class and medicine type as text, each with a background chosen from its value.
 * Images load through one Volley ImageLoader with a placeholder for both loading and failure.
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

/**
 * 医药界面listview适配器
 * 
 * 
 */
public class MedicineAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private Context context;
	private ImageLoader mImageLoader = null;

	public MedicineAdapter(List<Map<String, String>> list, Context context,
			RequestQueue mQueue) {
		this.list = list;
		this.context = context;
		// Built once, so every row shares the same loader and bitmap cache.
		this.mImageLoader = new ImageLoader(mQueue, new BitmapCache());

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
		final MedicineViewHolder holder;
		if (convertView == null) {
			holder = new MedicineViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main,
					parent, false);
			holder.image = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			holder.productName = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.prescriptionTag = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.medicineTypeTag = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.factory = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.indication = (TextView) convertView
					.findViewById(R.id.textView5);

			convertView.setTag(holder);
		} else {
			holder = (MedicineViewHolder) convertView.getTag();
		}
		String path = list.get(position).get("pic");
		// Setting the default and error images on each bind replaces a recycled row's old picture
		// while the new one loads or if loading fails.
		holder.image.setDefaultImageResId(R.drawable.mryp);
		holder.image.setErrorImageResId(R.drawable.mryp);
		holder.image.setImageUrl(path, mImageLoader);
		holder.productName.setText(list.get(position).get("product_name"));
		// prescription must be present, as equals is called on it. "OTC甲类" and "OTC乙类" both get
		// the otc background; any other value gets the cfy one.
		if (list.get(position).get("prescription").equals("OTC甲类")) {
			holder.prescriptionTag.setBackgroundResource(R.drawable.backgroud_otc);
		} else if (list.get(position).get("prescription").equals("OTC乙类")) {
			holder.prescriptionTag.setBackgroundResource(R.drawable.backgroud_otc);
		} else {
			holder.prescriptionTag.setBackgroundResource(R.drawable.backgroud_cfy);
		}
		// Only the exact value "西药" selects the xy background; every other medicine_type falls to
		// the zcy one. The key must be present.
		if (list.get(position).get("medicine_type").equals("西药")) {
			holder.medicineTypeTag.setBackgroundResource(R.drawable.backgroud_xy);
		} else {
			holder.medicineTypeTag.setBackgroundResource(R.drawable.backgroud_zcy);
		}
		// Backgrounds and texts are set on every bind, so a recycled row never keeps the previous
		// row's tags.
		holder.prescriptionTag.setText(list.get(position).get("prescription"));
		holder.medicineTypeTag.setText(list.get(position).get("medicine_type"));
		holder.factory.setText(list.get(position).get("factory"));
		holder.indication.setText(list.get(position).get("indication"));
		return convertView;
	}

	/**
	 * Caches the six row views found when the row was inflated.
	 */
	class MedicineViewHolder {
		private NetworkImageView image;
		private TextView prescriptionTag;
		private TextView medicineTypeTag;
		private TextView productName;
		private TextView factory;
		private TextView indication;
	}
}
