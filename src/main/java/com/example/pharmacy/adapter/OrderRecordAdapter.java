/*
 * Binds order record maps to rows of a caller-supplied layout, filling five text views from the
 * "createtime", "mark", "num", "price" and "product" keys. Rows are inflated only when no view is
 * recycled, and the found views are kept in an OrderRecordHolder tag. The records list is held by
 * reference, and getCount logs its size on every call.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;

import java.util.List;
import java.util.Map;

public class OrderRecordAdapter extends BaseAdapter {
Context context;
List<Map<String,String>> records;
int itemLayoutId;
	public OrderRecordAdapter(Context context,List<Map<String,String>> arrayJson,int itemLayoutId){
		this.context=context;
		this.records=arrayJson;
		this.itemLayoutId=itemLayoutId;
	}

	@Override
	public int getCount() {
			Log.i("TAG", "COUNTSIZE="+records.size());
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderRecordHolder holder=null;
		if(convertView==null){
			// Inflation has no parent, so the layout_* attributes on the item XML root are
			// ignored.
			convertView = View.inflate(context, itemLayoutId, null);
			holder=new OrderRecordHolder();
			holder.createTimeView=(TextView) convertView.findViewById(R.id.textView1);
			holder.markView=(TextView) convertView.findViewById(R.id.textView2);
			holder.productView=(TextView) convertView.findViewById(R.id.textViewproduct);
			holder.priceView=(TextView) convertView.findViewById(R.id.textViewprice);
			holder.numView=(TextView) convertView.findViewById(R.id.textViewnum);
			convertView.setTag(holder);
		}else{
			holder=(OrderRecordHolder) convertView.getTag();
		}
		// Each value is shown exactly as stored. Numbers such as price arrive as text, and no
		// formatting happens here.
		holder.createTimeView.setText(records.get(position).get("createtime"));
		holder.markView.setText(records.get(position).get("mark"));
		holder.numView.setText(records.get(position).get("num"));
		holder.priceView.setText(records.get(position).get("price"));
		holder.productView.setText(records.get(position).get("product"));
		return convertView;
	}
	class OrderRecordHolder{
		TextView createTimeView,markView,productView,priceView,numView;
	}
}
