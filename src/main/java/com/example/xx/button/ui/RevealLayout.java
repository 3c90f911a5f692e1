/*
 * Wraps child views and paints an expanding circle over whichever clickable child is pressed, then
 * delivers that child's click itself. dispatchTouchEvent hit-tests the down point in screen
 * coordinates. startReveal records the touch point, child size and growth limit, and dispatchDraw
 * grows the radius and reposts a redraw every frameDelay ms. The up event is kept from children
 * and replayed as a click through RevealTask. parentLocation is shared state refreshed by onLayout
 * and dispatchDraw.
 */
package com.example.xx.button.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.quasalin.R;

import java.util.Iterator;

public class RevealLayout extends RelativeLayout implements Runnable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentRadius = 0;
	private float touchX;
	private float touchY;
	private int width;
	private int height;

	private int[] parentLocation = new int[2];
	private int maxDimension;
	private int revealStep;
	private int minSize;
	private int maxRevealRadius;
	private boolean revealing = false;
	private boolean fingerDown = false;
	private View touchedView;
	/**
	 * Milliseconds between animation frames; 40 ms gives about 25 frames per second.
	 */
	private int frameDelay = 40;

	/**
	 * One reusable task: a second up event before it runs overwrites the event the pending run
	 * will read.
	 */
	private RevealTask pendingTask = new RevealTask();

	public RevealLayout(Context context) {

		super(context);
		init();
	}

	public RevealLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	@TargetApi(11)
	public RevealLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	private void startReveal(MotionEvent event, View view) {

		touchX = event.getX();
		touchY = event.getY();
		width = view.getMeasuredWidth();
		height = view.getMeasuredHeight();
		minSize = Math.min(width, height);
		maxDimension = Math.max(width, height);
		currentRadius = 0;
		revealing = true;
		fingerDown = true;
		// The radius grows by an eighth of the shorter side per frame, so a 400x100 view gets 12
		// px steps.
		revealStep = minSize / 8;
		int viewLocation[] = { 0, 0 };
		view.getLocationOnScreen(viewLocation);
		int originX = viewLocation[0] - parentLocation[0];
		int localX = (int) touchX - originX;
		// localX is the touch x relative to the view's left edge, because originX is that edge
		// within this layout. The circle stops growing past the farther horizontal edge: a view at
		// x 100, width 200, touched at 150 gives localX 50 and a limit of 150.
		maxRevealRadius = Math.max(localX, width - localX);
	}

	private View findTouchableAt(View view, int x, int y) {

		// Returns the first clickable touchable, in getTouchables order, whose screen rectangle
		// holds the point, or null if none does.
		Iterator<View> iterator = view.getTouchables().iterator();
		while (iterator.hasNext()) {
			View touchible = iterator.next();
			if (isTouchableAt(touchible, x, y)) {
				return touchible;
			}
		}
		return null;
	}

	private boolean isTouchableAt(View view, int x, int y) {

		int location[] = { 0, 0 };
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		int right = left + view.getMeasuredWidth();
		int bottom = top + view.getMeasuredHeight();
		// Edges are inclusive, so a point on the right or bottom border still counts.
		return view.isClickable() && y >= top && y <= bottom && x >= left && x <= right;
	}

	private void init() {

		// ViewGroups default to will-not-draw; this clears that flag.
		setWillNotDraw(false);
		paint.setColor(getResources().getColor(R.color.reveal_color));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Children are drawn first so the circle paints on top of them.
		super.dispatchDraw(canvas);
		if (revealing && width > 0 && touchedView != null) {

			// Past half the shorter side the radius grows four steps per frame: with 12 px steps
			// that is 12, 24, 36, 48, 60, then 108.
			if (currentRadius > minSize / 2) {
				currentRadius += revealStep * 4;
			} else {
				currentRadius += revealStep;
			}
			this.getLocationOnScreen(parentLocation);

			int childLocation[] = { 0, 0 };
			touchedView.getLocationOnScreen(childLocation);

			int left = childLocation[0] - parentLocation[0];
			int top = childLocation[1] - parentLocation[1];
			int right = left + touchedView.getMeasuredWidth();
			int bottom = top + touchedView.getMeasuredHeight();
			canvas.save();
			// Clipping to the touched view's rectangle keeps the circle inside that child.
			canvas.clipRect(left, top, right, bottom);
			canvas.drawCircle(touchX, touchY, currentRadius, paint);
			canvas.restore();
			// Below the limit another frame is scheduled. Past it, frames stop until the finger
			// lifts; then revealing clears and one last redraw removes the circle.
			if (currentRadius <= maxRevealRadius) {
				postInvalidateDelayed(frameDelay, left, top, right, bottom);
			} else if (!fingerDown) {
				revealing = false;
				postInvalidateDelayed(frameDelay, left, top, right, bottom);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Raw screen coordinates match the getLocationOnScreen values used in the hit tests.
		int X = (int) ev.getRawX();
		int Y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View view = findTouchableAt(this, X, Y);
			if (view != null) {
				if (view.isClickable() && view.isEnabled()) {
					touchedView = view;
					startReveal(ev, view);
					postInvalidateDelayed(frameDelay);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			fingerDown = false;
			postInvalidateDelayed(frameDelay);
			pendingTask.event = ev;
			this.postDelayed(pendingTask, 40);
			// Returning without calling super keeps the up event from children, so they never
			// click on their own; RevealTask clicks 40 ms later instead.
			return true;

		case MotionEvent.ACTION_CANCEL:
			fingerDown = false;
			postInvalidateDelayed(frameDelay);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
		// Caches the layout's screen origin, which startReveal reads before any reveal frame has
		// refreshed it.
		this.getLocationOnScreen(parentLocation);
	}

	@Override
	public boolean performClick() {

		// Delays this layout's own click by 400 ms through run(), which calls the parent
		// implementation.
		this.postDelayed(this, 400);
		return true;
	}

	@Override
	public void run() {

		super.performClick();
	}

	// clicks the touched view if the finger was lifted inside it
	private class RevealTask implements Runnable {

		public MotionEvent event;

		@Override
		public void run() {

			// The check uses the up event's raw position, so a finger moved off the view before
			// lifting gets no click.
			if (touchedView != null && touchedView.isEnabled()
					&& isTouchableAt(touchedView, (int) event.getRawX(), (int) event.getRawY()))
				touchedView.performClick();
		}
	}
}
