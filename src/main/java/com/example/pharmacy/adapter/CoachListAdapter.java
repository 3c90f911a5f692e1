/*
 * Binds a list of string maps to rows of the item_jiaolian layout, one row per map. getView
 * inflates a row only when no recycled view is given, keeps the looked-up child views in a
 * CoachHolder stored as the view's tag, and then fills the name, the detail line and the thumbnail
 * from the map at that position. The constructor keeps the caller's list reference, so later
 * changes to that list show once the adapter is told to refresh.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.BitmapUtilsHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 教练Adapter
 * */
public class CoachListAdapter extends BaseAdapter {
	private Context context;//上下文
	private ArrayList<Map<String,String>> list;//集合

	//构造方法传参
	public CoachListAdapter(Context context,ArrayList<Map<String, String>> list) {
		this.context = context;
		this.list = list;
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
		//1加载布局
		CoachHolder holder = null;
		// A null convertView means no row is free for reuse, so the layout is inflated and its
		// children are looked up once. Otherwise the holder in the tag saves repeated findViewById
		// calls.
		if(convertView==null){
			holder = new CoachHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_jiaolian, parent, false);
			//2查找控件
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_name1);
			holder.detailView = (TextView)convertView.findViewById(R.id.tv_name2);
			holder.contactButton = (Button)convertView.findViewById(R.id.button1);
			holder.thumbView = (ImageView)convertView.findViewById(R.id.image1);
			convertView.setTag(holder);
		}else{
			holder = (CoachHolder)convertView.getTag();
		}
		//3设置数据
		holder.nameView.setText(list.get(position).get("name"));
		// A missing "zili" or "techang" key becomes the text "null" through string concatenation.
		holder.detailView.setText("资历："+list.get(position).get("zili")+"。擅长："+list.get(position).get("techang"));
		BitmapUtilsHolder.getBitmapUtils().display(holder.thumbView,list.get(position).get("thumb"));

		// A new listener is set on every bind, so a recycled row never keeps the old one. The
		// click only shows a short toast.
		holder.contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context,"功能尚未开通",Toast.LENGTH_SHORT).show();
			}
		});

		return convertView;
	}

	/*
	* ViewHolder Class
	* */
	class CoachHolder{
		private TextView nameView;
		private TextView detailView;
		private Button contactButton;
		private ImageView thumbView;
	}
}
