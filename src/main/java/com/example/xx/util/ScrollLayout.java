/*
 * Pages its children horizontally, one full-size page per child, and lets the user swipe between
 * them. Child i is laid out at x = i × width, so showing page i means scrollX = i × width.
 * Horizontal drags are stolen from the children and follow the finger. On release the page is
 * chosen by fling speed or by the nearest page, and the Scroller animates to it. currentPage ties
 * these steps together.
 */
package com.example.xx.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 引导页的分页控件：子 View 各占满一屏、横向排列，左右滑动后对齐到一页，并把新页码告诉 IntCallback。
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Pixels per second (the tracker is asked for units of 1000 ms); a release faster than this
	 * turns one page wherever it stopped.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastMotionX;
	private boolean dragging;
	/**
	 * Changed only by snapToPage; onLayout re-aligns to it and a fling steps one page from it.
	 */
	private int currentPage;
	private IntCallback callback;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCallback(IntCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed) {
			// After a size change the old scrollX no longer matches the new width, so the current
			// page is scrolled back into place.
			scrollTo(currentPage * width, 0);
		}
	}

	/**
	 * 滚动到指定页（超出范围时取最近的一页）
	 */
	private void snapToPage(int page) {
		// Clamping makes a fling past either end settle on the end page; with no children the
		// result is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration equals the distance in ms: scrollX 1500, width 1080, page 1 gives dx −420
		// and a 420 ms animation.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (page != currentPage) {
			currentPage = page;
			if (callback != null) {
				callback.onIndexChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch landing while a page is still animating is taken at once, so the user can
			// catch it mid-scroll.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement past the slop is stolen; shorter touches stay with the
			// children as taps.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left lowers x and raises scrollX, toward later pages; the drag is
			// unbounded, and only the snap on release clamps.
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToPage(currentPage + 1);
			} else {
				int width = Math.max(1, getWidth());
				// Rounds to the nearest page: width 1080 and scrollX 1700 give (1700+540)/1080 =
				// 2; max(1, …) avoids dividing by zero before layout.
				snapToPage((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}
}
