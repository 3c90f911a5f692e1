/*
 * Shows consultation records, one row per OnlineConsultation: its content, its creation time and,
 * when it has thumbnails, a horizontal strip filled by a ThumbnailAdapter. Rows are recycled
 * through a holder, and each bind installs a new ThumbnailAdapter and a new ImageClickListener for
 * that position. Tapping a thumbnail opens LargeActivity with the record's images from getImgs and
 * the tapped index.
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

import com.quasalin.R;
import com.example.xx.activity.LargeActivity;
import com.example.xx.entity.OnlineConsultation;
import com.example.xx.view.MyHorizontalScrollView;

import java.util.List;

/**
 * 在线咨询适配器
 */
public class OnlineListAdapter extends BaseAdapter {
	private Context context;
	// 存放咨询记录的列表
	private List<OnlineConsultation> list = null;

	public OnlineListAdapter(Context context, List<OnlineConsultation> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		OnlineViewHolder holder;
		// Only a missing convertView triggers inflation; the holder is stored in the tag for later
		// reuse.
		if (convertView == null) {
			holder = new OnlineViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_zai_xian, parent, false);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.scrollView = (MyHorizontalScrollView) convertView
					.findViewById(R.id.id_horizontalScrollView);
			convertView.setTag(holder);
		} else {
			holder = (OnlineViewHolder) convertView.getTag();
		}
		// getThumbs must not return null. An empty array hides the scroll view.
		if (list.get(position).getThumbs().length != 0) {
			// Visibility is set on both branches because a recycled row may still carry the state
			// of the record it showed before.
			holder.scrollView.setVisibility(View.VISIBLE);
			// A new thumbnail adapter is created on every bind, so the strip always lists the
			// current record's thumbnails.
			holder.scrollView.setAdapter(new ThumbnailAdapter(context, list.get(
					position).getThumbs()));
		} else {
			holder.scrollView.setVisibility(View.GONE);
		}
		holder.contentView.setText(list.get(position).getContent());
		holder.timeView.setText(list.get(position).getCreateTime());
		// The listener is replaced on each bind so that taps refer to the row's current position.
		holder.scrollView
				.setOnItemClickListener(new ImageClickListener(position));
		return convertView;
	}

	class OnlineViewHolder {
		private TextView contentView;
		private TextView timeView;
		private MyHorizontalScrollView scrollView;
	}

	/**
	 * Looks up the record's images when tapped, not when bound, so it uses whatever the list holds
	 * at that position at tap time.
	 */
	class ImageClickListener implements MyHorizontalScrollView.ItemClickCallback {
		int position;
		private String[] images;

		public ImageClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view, int t) {
			// The tapped thumbnail index t is used as an index into getImgs, so getThumbs and
			// getImgs are read as listing the same images in the same order.
			images = list.get(position).getImgs();
			Intent intent = new Intent();
			intent.setClass(context, LargeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray("img", images);
			bundle.putInt("position", t);
			bundle.putString("type", "string");
			intent.putExtras(bundle);
			context.startActivity(intent);
		}

	}

}
