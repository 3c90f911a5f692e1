/*
 * Shows shops as dianhui_item rows with name ("cname"), phone ("tel"), location ("marks") and a
 * picture from "img" loaded through Volley's ImageLoader. Recycled views reuse the holder kept in
 * their tag. Unlike ShopDetailAdapter and ShopListAdapter2, it attaches no click listener to rows.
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

public class ShopAdapter extends BaseAdapter
{
	private Context context;             //外部UI界面
	private ImageLoader mImageLoader;    //图片加载对象
	private List<Map<String, String>> list = null;    //数据源

	public ShopAdapter(List<Map<String, String>> list,Context context,RequestQueue mRequestQueue) 
	{
		this.list=list;
		this.context = context;
		// Each adapter builds its own ImageLoader over the given request queue.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	/**
	 * 获取控件的数量,这里和listView的数据源挂勾
	 */
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ShopViewHolder holder = null;
		View view=convertView;
		// With no convertView the row is inflated and its views looked up once. Otherwise the
		// holder is taken from the tag.
		if(view == null) 
		{
			holder = new ShopViewHolder();
			//xml变成View
			view = LayoutInflater.from(context).inflate(R.layout.dianhui_item, parent,false);
			//找控件对象
			holder.nameView=(TextView) view.findViewById(R.id.textView1);
			holder.marksView=(TextView) view.findViewById(R.id.textView2);
			holder.telView=(TextView) view.findViewById(R.id.textView4);
			holder.imageView=(NetworkImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		}else
			holder = (ShopViewHolder) view.getTag();

		//赋值
		holder.nameView.setText(list.get(position).get("cname"));
		holder.telView.setText(list.get(position).get("tel"));
		holder.marksView.setText(list.get(position).get("marks"));
		String url = list.get(position).get("img");
		// The placeholder is set before the URL so a recycled row shows it while its own image
		// loads and if loading fails.
		holder.imageView.setDefaultImageResId(R.drawable.morentouxiang);
		holder.imageView.setErrorImageResId(R.drawable.morentouxiang);
		holder.imageView.setImageUrl(url,mImageLoader);
		return view;
	}

	/**
	 * 内部类
	 */
	class ShopViewHolder
	{
		private TextView nameView;			//名字
		/**
		 * Filled from the "marks" key.
		 */
		private TextView marksView;			//地点
		private TextView telView;			//电话
		private NetworkImageView imageView;	//图片
	}
}
