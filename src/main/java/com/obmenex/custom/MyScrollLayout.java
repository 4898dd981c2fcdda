/*
 * Lays its children end to end along one axis and scrolls in whole pages, each one view-width or
 * view-height long. onInterceptTouchEvent claims a gesture once it passes the touch slop.
 * onTouchEvent then drags the content with scrollBy, and on release it picks a page and starts a
 * Scroller animation through snapToScreen. computeScroll steps that animation frame by frame.
 * onLayout reapplies mCurScreen so the current page is kept across a relayout.
 */
package com.obmenex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页滑动的容器：每个子 View 占满一屏，手指拖动后停在最近的一页（或按快速滑动的方向翻一页）。
 * mOrientation 为 0 时横向排列翻页，1 时纵向。
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second. Above it, a release turns exactly one page instead of
	 * snapping to the nearest one.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mCurScreen = 0;
	private float mDownMotion;
	private float mLastMotion;
	/**
	 * 0 means horizontal layout and scrolling; any other value means vertical.
	 */
	private int mOrientation = 0;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Children get the same specs this layout received, so with exact specs each child is
			// one page in size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int offset = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children marked GONE take no space in the row or column.
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (mOrientation == 0) {
				child.layout(offset, 0, offset + w, h);
				offset += w;
			} else {
				child.layout(0, offset, w, offset + h);
				offset += h;
			}
		}
		// Jumps straight to the current page without animation. For example, page 2 of a
		// 480-pixel-wide layout scrolls to x 960.
		int pos = mCurScreen * pageSize();
		scrollTo(mOrientation == 0 ? pos : 0, mOrientation == 0 ? 0 : pos);
	}

	private int pageSize() {
		return mOrientation == 0 ? getWidth() : getHeight();
	}

	private float motion(MotionEvent event) {
		return mOrientation == 0 ? event.getX() : event.getY();
	}

	/**
	 * 平滑滚动到第 whichScreen 页
	 */
	private void snapToScreen(int whichScreen) {
		// Clamps the target to a valid child index, so a request past either end stops at the
		// first or last page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int current = mOrientation == 0 ? getScrollX() : getScrollY();
		int delta = whichScreen * pageSize() - current;
		if (mOrientation == 0) {
			// The duration is twice the pixel distance, in milliseconds. For example, 240 pixels
			// to go takes 480 ms.
			mScroller.startScroll(current, 0, delta, 0, Math.abs(delta) * 2);
		} else {
			mScroller.startScroll(0, current, 0, delta, Math.abs(delta) * 2);
		}
		// Set when the animation starts, so a layout during the animation jumps straight to the
		// target page.
		mCurScreen = whichScreen;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps requesting frames until the scroller reports that it has finished.
			postInvalidate();
		}
	}

	/**
	 * 拖动超过 touchSlop 才截获，页面上的按钮仍可点击
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both positions are recorded here because onTouchEvent may never see this DOWN if a
			// child consumes it.
			mDownMotion = mLastMotion = motion(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(motion(event) - mDownMotion) > mTouchSlop) {
				// Restarts the drag from the point of interception, so the content does not jump
				// by the slop distance.
				mLastMotion = motion(event);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotion = motion(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left or up, which scrolls toward later pages.
			int delta = (int) (mLastMotion - motion(event));
			mLastMotion = motion(event);
			scrollBy(mOrientation == 0 ? delta : 0, mOrientation == 0 ? 0 : delta);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A unit of 1000 gives pixels per second, the same unit as SNAP_VELOCITY.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mOrientation == 0 ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
			// A positive velocity is a swipe right or down, which goes back one page.
			if (velocity > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocity < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (pageSize() > 0) {
				int current = mOrientation == 0 ? getScrollX() : getScrollY();
				// Rounds to the nearest page. With 480-pixel pages, a scroll of 250 gives (250 +
				// 240) / 480 = 1, and a scroll of 230 gives 0.
				snapToScreen((current + pageSize() / 2) / pageSize());
			}
			// The tracker is released after each gesture and obtained again on the next touch.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
