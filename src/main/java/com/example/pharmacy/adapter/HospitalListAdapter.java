/*
 * Lists places such as clinics and care homes from string maps, with the constructor's type code
 * choosing both the placeholder image and what a tap does. getView binds image, name, address and
 * distance through a recycled holder and attaches a new ItemClickListener carrying the row's "id"
 * and "name". A tap with type 6, 0, 8, 10, 9, 7 or 2 starts a detail activity; any other type
 * stores the id and type in preferences and in static fields of MainActivity, rebuilds its
 * fragments and checks its store tab.
 */
package com.example.pharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.DrugstoreHospitalDetailsActivity;
import com.quasalin.JiashenActivity;
import com.quasalin.MuYingHomeActivity;
import com.quasalin.PensionHomeActivity;
import com.quasalin.R;
import com.quasalin.TijianActivity;
import com.quasalin.YiyuanActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;

import java.util.List;
import java.util.Map;

/**
 * 诊所、养老院适配器
 */
public class HospitalListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Map<String, String>> list;
	private ImageLoader mImageLoader = null;
	// 决定默认图片和点击后跳转的页面
	private int type;

	public HospitalListAdapter(List<Map<String, String>> list,
			Activity activity, RequestQueue mQueue,int type) {
		this.list = list;
		this.activity = activity;
		this.type = type;
		// One ImageLoader is shared by all rows so repeated image URLs can be served from the
		// BitmapCache.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());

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
		HospitalViewHolder holder;
		// With no recycled row, the layout is inflated once and its views are kept in a holder
		// stored as the view tag.
		if (convertView == null) {
			holder = new HospitalViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.drugstorehospital_item, parent, false);
			holder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.addrView = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.distanceView = (TextView) convertView
					.findViewById(R.id.textView3);
			convertView.setTag(holder);
		} else {
			holder = (HospitalViewHolder) convertView.getTag();
		}
		String url = list.get(position).get("img");
		// Only types 2, 0, 7, 8 and 9 set a placeholder here; for any other type, such as 6 or 10,
		// no default or error image is set by this adapter.
		if (type == 2) {
			holder.imageView.setDefaultImageResId(R.drawable.mryy);
			holder.imageView.setErrorImageResId(R.drawable.mryy);
		} else if (type == 0) {
			holder.imageView.setDefaultImageResId(R.drawable.mryd);
			holder.imageView.setErrorImageResId(R.drawable.mryd);
		} else if (type == 7) {
			holder.imageView.setDefaultImageResId(R.drawable.myyl);
			holder.imageView.setErrorImageResId(R.drawable.myyl);
		}else if (type == 8) {
			holder.imageView.setDefaultImageResId(R.drawable.myyl);
			holder.imageView.setErrorImageResId(R.drawable.myyl);
		}else if (type == 9) {
			holder.imageView.setDefaultImageResId(R.drawable.myjs);
			holder.imageView.setErrorImageResId(R.drawable.myjs);
		}
		holder.imageView.setImageUrl(url, mImageLoader);
		// A missing "name", "addr" or "distance" key gives null, which TextView shows as empty
		// text.
		holder.nameView.setText(list.get(position).get("name"));
		holder.addrView.setText(list.get(position).get("addr"));
		holder.distanceView.setText(list.get(position).get("distance"));
		// A new listener replaces the old one on every bind, so a recycled row opens the item now
		// at its position, not the one it showed before.
		convertView.setOnClickListener(new ItemClickListener(list.get(position)
				.get("id"), list.get(position).get("name")));
		return convertView;
	}

	class HospitalViewHolder {
		private NetworkImageView imageView;
		private TextView nameView;
		private TextView addrView;
		private TextView distanceView;

	}

	/**
	 * Captures the row's id and name when the row is bound; type and activity are read from the
	 * enclosing adapter when tapped.
	 */
	class ItemClickListener implements OnClickListener {
		private String id;
		private String name;

		public ItemClickListener(String id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			// Types 6 and 0 open the same detail screen, and both pass id and name.
			if(type==6 || type==0){
				Intent intent = new Intent(activity,
						DrugstoreHospitalDetailsActivity.class).putExtra(
						"id", id).putExtra("name", name);
				activity.startActivity(intent);
			}else if(type==8){
				Intent intent = new Intent(activity, PensionHomeActivity.class)
				.putExtra("id", id).putExtra("name", name);
				activity.startActivity(intent);
			}else if(type==10){
				Intent intent = new Intent(activity, MuYingHomeActivity.class)
				.putExtra("id", id).putExtra("name", name);
				activity.startActivity(intent);
			}else if(type==9){
				Intent intent = new Intent(activity, JiashenActivity.class)
				.putExtra("id", id);
				activity.startActivity(intent);
			}else if(type==7){
				Intent intent = new Intent(activity, TijianActivity.class)
				.putExtra("id", id);
				activity.startActivity(intent);
			}else if(type == 2){
				Intent intent = new Intent(activity, YiyuanActivity.class).putExtra("id", id);
				activity.startActivity(intent);
			}else{
			// 将id存入到sharedpreferences
			PrefsHelper.saveGarsString(activity, "Id", id);
			// The id and type go both to preferences and to MainActivity's static fields; type 3,
			// for example, is stored as the string "3". MainActivity.instance must be non-null
			// here, or the calls below throw.
			MainActivity.userId = id;
			MainActivity.type ="" + type;
			PrefsHelper.saveGarsString(activity, "type", "" + type);
			// Fragments are rebuilt after the new id and type are set, so they pick up the chosen
			// place; the hosting activity is then finished unless it is MainActivity itself.
			MainActivity.instance.restoreFragment();
			if (activity != MainActivity.instance) {
				activity.finish();
			}
			// 设置底部按钮
			MainActivity.instance.storeRadio.setChecked(true);
			}

		}

	}
}
