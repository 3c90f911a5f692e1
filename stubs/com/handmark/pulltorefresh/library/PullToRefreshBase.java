// Stand-in for Android-PullToRefresh's PullToRefreshBase: a label header, the refreshable view and a label
// footer; dragging past either end of the view by more than the threshold and letting go runs the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	private final T refreshableView;
	private final Labels header, footer;
	private final int touchSlop, threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private Labels pulling;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * getResources().getDisplayMetrics().density);
		header = new Labels(context, "下拉刷新", "松开刷新", "正在刷新…");
		footer = new Labels(context, "上拉加载", "松开加载", "正在加载…");
		refreshableView = createRefreshableView(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			private void set(int state, CharSequence label) {
				if (includeStart) header.setLabel(state, label);
				if (includeEnd) footer.setLabel(state, label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				set(PULL, label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				set(REFRESHING, label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				set(RELEASE, label);
			}
		};
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		// Both labels are hidden at once, where the library scrolls the header or footer back out
		// of sight with an animation.
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	/** Drags over the view as a finger would: down (fromStart) or up, past the threshold, then lets go. */
	public boolean performPull(boolean fromStart) {
		float y = getHeight() / 2f, sign = fromStart ? 1 : -1;
		float[] ys = { y, y + sign * (touchSlop + 1), y + sign * (threshold + 1), y + sign * (threshold + 1) };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			MotionEvent ev = MotionEvent.obtain(start, start + i * 20, actions[i], getWidth() / 2f, ys[i], 0);
			dispatchTouchEvent(ev);
			ev.recycle();
		}
		return refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return mode != Mode.DISABLED;
	}

	private void track(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling == null && !refreshing) {
				if (dy > touchSlop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH)
						&& !refreshableView.canScrollVertically(-1)) {
					pulling = header;
				} else if (dy < -touchSlop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH)
						&& !refreshableView.canScrollVertically(1)) {
					pulling = footer;
				}
			}
			// The label only appears and the view stays put, unlike the library, which scrolls the
			// whole layout with the finger as it drags.
			if (pulling != null) pulling.show(Math.abs(dy) > threshold ? RELEASE : PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Labels end = pulling;
			pulling = null;
			if (end != null && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > threshold) {
				startRefresh(end);
			} else if (end != null) {
				end.setVisibility(GONE);
			}
			break;
		}
	}

	private void startRefresh(Labels end) {
		refreshing = true;
		end.show(REFRESHING);
		if (listener != null) {
			if (end == header) listener.onPullDownToRefresh(this);
			else listener.onPullUpToRefresh(this);
		}
	}

	/** A header or footer: a line of text showing the label of the current state. */
	private static class Labels extends TextView {
		/**
		 * Text only; the library's loading layouts also show an arrow or spinner image and a
		 * sub-label.
		 */
		private final CharSequence[] labels;
		private int shown = -1;

		Labels(Context context, CharSequence... labels) {
			super(context);
			this.labels = labels;
			setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setVisibility(GONE);
		}

		void setLabel(int state, CharSequence label) {
			labels[state] = label;
			if (shown == state) setText(label);
		}

		void show(int state) {
			shown = state;
			setText(labels[state]);
			setVisibility(VISIBLE);
		}
	}
}
