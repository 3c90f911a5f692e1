/*
 * Adds pull-up "load more" to the pull-down refresh layout for its ListView child. Touches record
 * the press and latest move Y; on finger lift or list scroll, if the last item is visible, no load
 * runs and the finger moved up by the touch slop, a footer is added and onLoad fires. The caller
 * ends the load with setLoading(false). Mostly horizontal moves are left to child views.
 */
package com.example.xx.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasalin.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	private OnLoadListener onLoadListener; // 加载监听器
	private ListView mListView; // 本布局的子容器（只考虑为ListView情况）

	private View footerView; // ListView的脚部视图
	private ProgressBar footerProgressBar; // 进度条
	private TextView footerText; // 加载文本

	private boolean isLoading = false; // 当前是否正在加载
	private int mTouchSlop; // 系统所能识别出的被认为是滑动的最小距离
	private int downY; // 按下位置
	private int lastY; // 移动位置

	public MySwipeRefreshLayout(Context context) {
		this(context, null);
	}

	@SuppressLint("InflateParams")
	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs); // 调用构造器

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		// Inflated with no parent so it can later be added to the ListView as a footer.
		footerView = mLayoutInflater.inflate(R.layout.listview_footer, null,
				false);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pull_to_refresh_load_progress);
		footerText = (TextView) footerView
				.findViewById(R.id.pull_to_refresh_loadmore_text);

	}

	/**
	 * The first ListView child is used (the layout's own progress circle comes before it); with no
	 * ListView child mListView stays null, so load-more never fires.
	 */
	private void getListView() { // 初始化得到本布局的子容器即ListView

		int childs = getChildCount();
		for (int i = 0; i < childs && mListView == null; i++) {
			View childView = getChildAt(i);
			if (childView instanceof ListView) {
				mListView = (ListView) childView;
				mListView.setOnScrollListener(this);
			}
		}

	}

	/**
	 * setLoading(true) comes before onLoad so any canLoadMore check made during or after onLoad
	 * already sees a load running.
	 */
	private void loadMore() {

		if (onLoadListener != null) {
			setLoading(true); // 设置当前正在加载
			onLoadListener.onLoad();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Screen Y of the press; with lastY it gives the upward pull, e.g. down at 900 and
			// last move at 860 is a 40 px pull.
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// 按下像上滑动到一定距离才触发加载
			if (canLoadMore()) {
				loadMore();
			}
			break;
		default:
			break;
		}
		// Positions are only recorded; the event still goes on to normal refresh and list
		// scrolling.
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoadMore() { // 是否能够加载更多
		// 最后一项可见 && 当前没有正在加载 && 按下像上滑动到一定距离
		return isLastItemVisible() && !isLoading && isPulledEnough()
				&& lastY != 0;
	}

	private boolean isLastItemVisible() {

		return mListView != null
				&& mListView.getAdapter() != null
				&& mListView.getLastVisiblePosition() == mListView.getAdapter()
						.getCount() - 1;
	}

	private boolean isPulledEnough() {
		// Positive when the finger moved up; with a slop of 24, 900 to 870 gives 30, which is
		// enough.
		return downY - lastY >= mTouchSlop;
	}

	private float startY;
	private float startX;
	// 记录是否横向拖拽的标记
	private boolean isDragging;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			startX = ev.getX();
			// 初始化标记
			isDragging = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Once judged horizontal, the gesture stays unintercepted until up or cancel, without
			// asking the superclass.
			if (isDragging) {
				// 如果正在横向拖拽，则不拦截事件，交给子视图处理
				return intercept;
			}

			float endY = ev.getY();
			float endX = ev.getX();
			float distanceX = Math.abs(endX - startX);
			float distanceY = Math.abs(endY - startY);
			// 如果X轴位移不小于Y轴位移，那么不拦截事件，不触发下拉刷新
			if (distanceX >= distanceY) {
				// 表示正在拖拽
				isDragging = true;
				return intercept;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // 一定要记得在抬起有取消事件时重置标志，否则影响到后面的滑动事件
			isDragging = false;
			break;
		default:
			break;
		}

		intercept = super.onInterceptTouchEvent(ev);
		return intercept;

	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Children are attached by layout time; once found, the search is not repeated.
		if (mListView == null) {
			getListView();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A fling that brings the last item into view also loads, provided the recorded pull
		// qualifies.
		if (canLoadMore()) {
			loadMore();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Needs mListView, so it only works after the first layout; until setLoading(false)
	 * canLoadMore stays false.
	 */
	public void setLoading(boolean isLoading) { // 加载设置
		this.isLoading = isLoading;

		if (this.isLoading) { // 加载中
			mListView.addFooterView(footerView);
		} else { // 关闭加载
			mListView.removeFooterView(footerView);
			// Zeroing lastY makes canLoadMore fail until a new move is recorded.
			downY = 0; // 重置滑动有效位置
			lastY = 0; // 重置滑动有效位置
		}

	}

	public void setOnLoadListener(OnLoadListener onLoadListener) { // 设置加载监听器
		this.onLoadListener = onLoadListener;
	}

	public interface OnLoadListener { // 加载监听器
		public void onLoad();
	}

}
