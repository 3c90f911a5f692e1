/*
 * Shows shops in dianhui_item rows with name, phone, location and a Volley-loaded picture, using
 * the same keys as ShopDetailAdapter. Each bind attaches a ShopListClickListener for that
 * position. A tap starts DianhuiDetailsActivity with the row's "tel" and "cname" in a Bundle.
 * Recycled views reuse the holder stored in their tag.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quasalin.R;
import com.example.xx.activity.DianhuiDetailsActivity;
import com.example.xx.util.BitmapCache;

import java.util.List;
import java.util.Map;

public class ShopListAdapter2 extends BaseAdapter
{
	private Context context;          //外部UI界面
	private List<Map<String, String>> list = null;             //数据源
	private ImageLoader mImageLoader;                          //图片加载对象

	public ShopListAdapter2(List<Map<String, String>> list,Context context,RequestQueue mRequestQueue)
	{
		this.list=list;
		this.context = context;
		// Each adapter builds its own ImageLoader over the given request queue.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}


	//获取控件的数量,这里和listView的数据源挂勾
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
		ShopListViewHolder holder = null;;
		View view=convertView;
		// With no convertView the row is inflated and its views looked up once. Otherwise the
		// holder is taken from the tag.
		if(view == null) 
		{
			holder = new ShopListViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.dianhui_item, parent,false);//xml变成View
			//找控件对象
			holder.nameView=(TextView) view.findViewById(R.id.textView1);
			holder.marksView=(TextView) view.findViewById(R.id.textView2);
			holder.telView=(TextView) view.findViewById(R.id.textView4);
			holder.imageView=(NetworkImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		}else
			holder = (ShopListViewHolder) view.getTag();

		//赋值
		holder.nameView.setText(list.get(position).get("cname"));
		holder.telView.setText(list.get(position).get("tel"));
		holder.marksView.setText(list.get(position).get("marks"));
		String url = list.get(position).get("img");
		// The placeholder is set before the URL so a recycled row shows it while loading and on
		// error.
		holder.imageView.setDefaultImageResId(R.drawable.morentouxiang);
		holder.imageView.setErrorImageResId(R.drawable.morentouxiang);
		holder.imageView.setImageUrl(url, mImageLoader);

		//注册监听器
		view.setOnClickListener(new ShopListClickListener(position));
		return view;
	}

	/**
	 * 内部类
	 */
	class ShopListViewHolder
	{
		private TextView nameView;				//名字
		private TextView marksView;				//地点
		private TextView telView;				//电话
		private NetworkImageView imageView;		//图片
	}

	/**
	 * 点击监听事件
	 */
	class ShopListClickListener implements View.OnClickListener
	{
		/**
		 * Set at bind time. A new listener replaces it on each getView, so the position matches
		 * the shown row.
		 */
		private int position;

		public ShopListClickListener(int position)
		{
			this.position=position;
		}
		@Override
		public void onClick(View v)
		{
			// The extras are read from the list when the row is tapped, so they reflect the map as
			// it is at that moment.
			Intent intent = new Intent();
			intent.setClass(context,DianhuiDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tel", list.get(position).get("tel"));
			bundle.putString("cname", list.get(position).get("cname"));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

}
