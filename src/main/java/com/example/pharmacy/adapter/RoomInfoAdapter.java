/*
 * Shows UserProfile entries as rows of an image and three labelled texts for room, bed and
 * nickname. Rows are inflated from item_tanshi with the activity as context, only when no recycled
 * view is offered. The looked-up views are kept in a RoomHolder stored as the view's tag, so later
 * binds skip findViewById.
 */
package com.example.pharmacy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.TanshiActivity;
import com.example.xx.entity.UserProfile;
import com.example.xx.util.BitmapUtilsHolder;

import java.util.ArrayList;

public class RoomInfoAdapter extends BaseAdapter {
	/**
	 * The empty list created here is replaced by the constructor's argument, so every call works
	 * on the caller's list.
	 */
	ArrayList<UserProfile> list=new ArrayList<UserProfile>();
	TanshiActivity activity;
	public RoomInfoAdapter(TanshiActivity activity, ArrayList<UserProfile> rooms){
		this.list=rooms;
		this.activity=activity;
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

		RoomHolder holder;
		if (convertView == null) {
			holder = new RoomHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_tanshi, parent, false);
	        holder.img=(ImageView) convertView.findViewById(R.id.imageView1);
            holder.roomView=(TextView)convertView.findViewById(R.id.tv_room);
            holder.bedsView=(TextView)convertView.findViewById(R.id.tv_beds);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (RoomHolder) convertView.getTag();
		}

		// Every view is set on each call because a recycled row still holds the previous
		// position's image and texts; the image is loaded through the shared BitmapUtils from
		// getImg.
		BitmapUtilsHolder.getBitmapUtils().display(holder.img,list.get(position).getImg());
		// Each label is a fixed prefix joined with the value by string concatenation, so a null
		// room, bed or nickname shows as the prefix followed by "null".
		holder.roomView.setText("房间号："+list.get(position).getRoom());
		holder.bedsView.setText("床位号："+list.get(position).getBed());
		holder.nameView.setText("姓名："+list.get(position).getNickname());

		return convertView;
	}


	class RoomHolder{
		private ImageView img;
		private TextView roomView;
		private TextView bedsView;
		private TextView nameView;
	    
	}

}
