/*
 * Shows each map's "locus" and "time" strings in an item_currententry_list row. Views are recycled
 * through a holder kept in the view's tag, and rows get no listeners.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

public class LocusAdapter extends BaseAdapter
{
	private Context context;             //外部UI界面
	private List<Map<String, String>> list = null;    //数据源
	
	public LocusAdapter(Context context,List<Map<String, String>> list) 
	{
		this.context=context;
		this.list=list;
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
		// Ids are plain positions in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LocusViewHolder holder = null;
		View view=convertView;

		//复用convertView
		if(view == null)
		{
			holder = new LocusViewHolder();
			//xml变成View
			view = LayoutInflater.from(context).inflate(R.layout.item_currententry_list, parent,false);
			//找控件
			holder.locusView=(TextView) view.findViewById(R.id.item_currententry_locus);
			holder.timeView=(TextView) view.findViewById(R.id.item_currententry_time);
			// Keeping the holder as the tag lets a recycled convertView skip the findViewById
			// calls.
			view.setTag(holder);
		}else{
			holder = (LocusViewHolder) view.getTag();
		}

		//赋值
		holder.locusView.setText(list.get(position).get("locus").toString());
		// toString is called on each map value, so a row missing "locus" or "time" throws
		// NullPointerException here.
		holder.timeView.setText(list.get(position).get("time").toString());
		return view;
	}

	/**
	 * 内部类
	 */
	class LocusViewHolder
	{
		private TextView locusView;	
		private TextView timeView;	
	}
}
