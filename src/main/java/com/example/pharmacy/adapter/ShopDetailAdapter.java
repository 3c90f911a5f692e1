/*
 * Shows shops in dianhui_item rows the same way ShopAdapter does, and makes each row open
 * DianhuiDetailsActivity. getView binds name, phone, location and image from the row's map, then
 * attaches a ShopClickListener that holds that position. On click, the listener puts the row's
 * "tel" and "cname" into a Bundle and starts the activity from the stored context.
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

/**
 * 店铺列表的适配器
 */
public class ShopDetailAdapter extends BaseAdapter
{
	private Context context;                                          //外部UI界面
	private ImageLoader mImageLoader;                                 //图片加载对象
	private List<Map<String, String>> list = null;     //数据源

	public ShopDetailAdapter(List<Map<String, String>> list,Context context,RequestQueue mRequestQueue) 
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
		ShopDetailViewHolder holder = null;
		View view=convertView;
		// With no convertView the row is inflated and its views looked up once. Otherwise the
		// holder is taken from the tag.
		if(view == null) 
		{
			holder = new ShopDetailViewHolder();
			//xml变成View
			view = LayoutInflater.from(context).inflate(R.layout.dianhui_item, parent,false);
			//找控件对象
			holder.nameView=(TextView) view.findViewById(R.id.textView1);
			holder.marksView=(TextView) view.findViewById(R.id.textView2);
			holder.telView=(TextView) view.findViewById(R.id.textView4);
			holder.imageView=(NetworkImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		}else
			holder = (ShopDetailViewHolder) view.getTag();

		//赋值
		holder.nameView.setText(list.get(position).get("cname"));
		holder.telView.setText(list.get(position).get("tel"));
		holder.marksView.setText(list.get(position).get("marks"));
		String url = list.get(position).get("img");
		// The placeholder is set before the URL so a recycled row does not briefly show another
		// shop's picture.
		holder.imageView.setDefaultImageResId(R.drawable.morentouxiang);
		holder.imageView.setErrorImageResId(R.drawable.morentouxiang);
		holder.imageView.setImageUrl(url, mImageLoader);

		//注册监听器
		view.setOnClickListener(new ShopClickListener(position));
		return view;
	}

	/**
	 * 内部类
	 */
	class ShopDetailViewHolder
	{
		private TextView nameView;			//名字
		private TextView marksView;			//地点
		private TextView telView;			//电话
		private NetworkImageView imageView;	//图片
	}

	/**
	 * 点击监听事件(点击每个条目时,进入详情页)
	 */
	class ShopClickListener implements View.OnClickListener
	{
		/**
		 * Set at bind time. Every getView installs a new listener, so a recycled row opens the
		 * shop it currently shows.
		 */
		private int position;

		public ShopClickListener(int position)
		{
			this.position=position;
		}

		@Override
		public void onClick(View v)
		{
			// Only "tel" and "cname" are passed, and they are read from the list when the row is
			// tapped, not when it was bound.
			Intent intent = new Intent();
			intent.setClass(context,DianhuiDetailsActivity.class);  //点击店铺,进入详情页面
			Bundle bundle = new Bundle();
			bundle.putString("tel", list.get(position).get("tel"));
			bundle.putString("cname", list.get(position).get("cname"));
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

}
