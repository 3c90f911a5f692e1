/*
 * Lists friends from string maps, each row showing a display name, a VIP label and an avatar
 * fetched through a Volley ImageLoader backed by BitmapCache. The ImageLoader is built once from
 * the caller's RequestQueue and shared by all rows. Tapping a row starts a private RongIM
 * conversation that uses the friend's "tel" as the target id and "cname" as the title.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.util.Log;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter {

	private List<Map<String, String>> friends;
	private ImageLoader mImageLoader = null;
	private Context context;

	public FriendListAdapter(Context context, List<Map<String, String>> friends,
			RequestQueue requestQueue) {
		this.context = context;
		this.friends = friends;

		mImageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHolder holder = null;
		if (convertView == null) {
			holder = new FriendHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.haoyou_item2, parent, false);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.vipView = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.avatarView = (NetworkImageView) convertView
					.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (FriendHolder) convertView.getTag();
		}

		if (!friends.equals("null")) {
			

			// When the stored name is the literal text "null", the phone number is shown instead.
			// A map with no "cname" key at all makes this equals call throw a
			// NullPointerException.
			if (friends.get(position).get("cname").equals("null")) {
				
				holder.nameView.setText(friends.get(position).get("tel"));
			}else{
				holder.nameView.setText(friends.get(position).get("cname"));
			}
			// Only a "usertype" of exactly "1" shows the VIP label. Any other value hides it with
			// GONE, so it takes no space.
			if (friends.get(position).get("usertype").equals("1")) {
				holder.vipView.setVisibility(View.VISIBLE);
			} else {
				holder.vipView.setVisibility(View.GONE);
			}

			// The "img" value is a path appended to a fixed server base. The same placeholder
			// drawable covers both loading and a failed load.
			String url = "http://www.service.example/app/" + friends.get(position).get("img");
			holder.avatarView.setDefaultImageResId(R.drawable.yhphoto);
			holder.avatarView.setErrorImageResId(R.drawable.yhphoto);
			holder.avatarView.setImageUrl(url, mImageLoader);
			
			// The listener captures the position at bind time and is replaced whenever the row is
			// rebound.
			convertView.setOnClickListener(new FriendClickListener(position));

		}

		return convertView;
	}
	/**
	 * Holds only the row index and reads the friend map again when clicked, so it uses the list
	 * contents at click time.
	 */
	class FriendClickListener implements View.OnClickListener{
		
		private int index;
		public FriendClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Log.i("TAG", "CONTEXT="+String.valueOf(context));
					RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,  friends.get(index).get("tel"),friends.get(index).get("cname"));
					
				}
			}).start();

		}

	}

	class FriendHolder

	{
		TextView vipView, nameView;
		NetworkImageView avatarView;
	}
}
