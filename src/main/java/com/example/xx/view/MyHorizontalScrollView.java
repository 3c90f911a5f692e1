/*
 * Holds one horizontal LinearLayout and fills it with a view for every adapter item at once. Each
 * view reports its own index to the click callback.
 */
package com.example.xx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.example.pharmacy.adapter.ThumbnailAdapter;

/**
 * 横向滚动的缩略图条：每个 adapter 项一个子 View，点击时回调其下标。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	public interface ItemClickCallback {
		void onClick(View view, int index);
	}

	private LinearLayout container;
	private ItemClickCallback itemClickCallback;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView may hold only one child, so every item view goes into this
		// container.
		addView(container);
	}

	public void setAdapter(ThumbnailAdapter adapter) {
		// Each call rebuilds the strip from scratch. Views are never recycled (convertView is
		// always null), so every item is inflated.
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			View child = adapter.getView(i, null, container);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback is read at click time, so it may be set before or after
					// setAdapter.
					if (itemClickCallback != null) {
						itemClickCallback.onClick(v, index);
					}
				}
			});
			container.addView(child);
		}
	}

	public void setOnItemClickListener(ItemClickCallback callback) {
		itemClickCallback = callback;
	}
}
