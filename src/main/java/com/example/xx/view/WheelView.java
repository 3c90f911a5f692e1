/*
 * A vertical list picker built on ScrollView. setItems puts offset blank rows before and after the
 * items, so that scrolling to i × itemHeight puts item i in the middle row of the 2·offset+1
 * visible rows. When the finger lifts, settleTask waits for the fling to stop, rounds to the
 * nearest item and smooth-scrolls there. It then recolours the rows and notifies the listener.
 * setOffset must be called before setItems, because both the rows and refreshColors depend on it.
 */
package com.example.xx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：选中项上下各显示 offset 行，松手后对齐到最近的一项。
 */
public class WheelView extends ScrollView {
	public interface OnWheelViewListener {
		void onItemSelected(int selectedIndex, String item);
	}

	private static final int COLOR_SELECTED = 0xff0288ce;
	private static final int COLOR_NORMAL = 0xffbbbbbb;
	private LinearLayout container;
	private List<String> items = new ArrayList<String>();
	/**
	 * Blank rows above and below the items; it also sets the visible height and the row index of
	 * item 0.
	 */
	private int offset = 1;
	private int selectedIndex;
	/**
	 * Stays 0 until setItems has measured a row; while it is 0, onMeasure and settleTask do
	 * nothing special.
	 */
	private int itemHeight;
	private int lastScrollY;
	private OnWheelViewListener listener;

	/** 等滚动停下后再对齐 */
	private Runnable settleTask = new Runnable() {
		@Override
		public void run() {
			// While scrollY still changes between two runs 50 ms apart, the fling is still
			// running, so the check is posted again.
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			if (itemHeight == 0 || items.isEmpty()) {
				return;
			}
			// Example: itemHeight 60 and scrollY 95 give round(1.58) = 2, scrolling to 120; the
			// min caps the index at the last item.
			int index = Math.min(items.size() - 1, Math.round((float) getScrollY() / itemHeight));
			smoothScrollTo(0, index * itemHeight);
			if (index != selectedIndex) {
				selectedIndex = index;
				refreshColors();
				if (listener != null) {
					listener.onItemSelected(index, items.get(index));
				}
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		container.removeAllViews();
		for (int i = 0; i < offset; i++) {
			container.addView(createRow(""));
		}
		for (String item : items) {
			container.addView(createRow(item));
		}
		for (int i = 0; i < offset; i++) {
			container.addView(createRow(""));
		}
		TextView first = (TextView) container.getChildAt(0);
		first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// All rows share text size and padding, so the first row's height serves for every row.
		itemHeight = first.getMeasuredHeight();
		refreshColors();
		requestLayout();
	}

	public void setSeletion(final int position) {
		// Selects without calling the listener. The scroll is posted so that it runs after the
		// pending layout.
		selectedIndex = position;
		refreshColors();
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private TextView createRow(String text) {
		TextView row = new TextView(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		row.setText(text);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		row.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		return row;
	}

	private void refreshColors() {
		// Child i + offset skips the leading blank rows to reach item i.
		for (int i = 0; i < items.size(); i++) {
			((TextView) container.getChildAt(i + offset)).setTextColor(i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/** 显示 offset * 2 + 1 行 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			// With offset 1 and itemHeight 60 the view is exactly 180 px tall, showing three rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Only a finger-up starts settling; the fling that follows is awaited by settleTask.
			lastScrollY = getScrollY();
			postDelayed(settleTask, 50);
		}
		return super.onTouchEvent(ev);
	}
}
