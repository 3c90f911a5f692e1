/*
 * Shows Post entries as rows of time, content and a horizontal strip of thumbnails. The strip gets
 * a new ThumbnailAdapter for each bind and is hidden when the post's image count is "0". Tapping a
 * thumbnail opens LargeActivity with all of that post's image sources and the tapped index.
 * Inflated rows are reused through an ItemHolder kept in the view's tag.
 */
package com.example.pharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.activity.LargeActivity;
import com.example.xx.entity.Post;
import com.example.xx.view.MyHorizontalScrollView;

import java.util.List;

public class ScrollImageAdapter extends BaseAdapter{
	private Context context;
	private List<Post> list=null;
	
	public ScrollImageAdapter(Context context,List<Post> list){
		this.context=context;
		this.list=list;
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
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_zai_xian, parent, false);
            holder.timeView=(TextView)convertView.findViewById(R.id.tv_time);
            holder.contentView=(TextView)convertView.findViewById(R.id.tv_content);
            holder.scrollView=(MyHorizontalScrollView) convertView.findViewById(R.id.id_horizontalScrollView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// getImages must be non-null for every post, even one with count "0", because its length
		// is read here before the count check.
		Log.i("TAG", "...11"+list.get(position).getImages().length);
		// The count is compared as a string, so only exactly "0" hides the strip; "3" or "00" both
		// show it.
		if (!list.get(position).getImageCount().equals("0")) {
			// A new adapter on every bind makes a recycled row's strip show this post's images,
			// not the previous post's.
			ThumbnailAdapter adapter=new ThumbnailAdapter(context, list.get(position).getImages());
			holder.scrollView.setAdapter(adapter);
			holder.scrollView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so an imageless post's row takes no space for the strip.
			holder.scrollView.setVisibility(View.GONE);
		}			
		holder.contentView.setText(list.get(position).getContent());
		holder.timeView.setText(list.get(position).getTime());
		// The click callback is replaced on every bind, so a recycled strip always reports taps
		// for its current position.
		holder.scrollView.setOnItemClickListener(new ScrollClickListener(position));//容器的点击事件		
		return convertView;
	}
	
	 class ItemHolder{
		private TextView timeView;
	    private TextView contentView;
	    private MyHorizontalScrollView scrollView;  
		
	}
	 class ScrollClickListener implements MyHorizontalScrollView.ItemClickCallback {
		 private String[] imageUrls;
		 int position;
		 public ScrollClickListener(int position) {
			 this.position=position;
		 }
		@Override
		public void onClick(View view, int index) {
			// The image array is read at tap time. The bundle carries it under "img", the index
			// within the strip under "position", and the fixed value "string" under "type".
			imageUrls =list.get(position).getImages();
			Intent intent=new Intent();
			intent.setClass(context, LargeActivity.class);
			Bundle bundle=new Bundle();
			bundle.putStringArray("img", imageUrls);
			bundle.putInt("position", index);
			bundle.putString("type", "string");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
}
