/*
 * Shows one icon per ViewPager page in a horizontally scrolling row and keeps the current page's
 * icon selected. setViewPager must be called first. It installs this view as the pager's
 * page-change listener, replacing any listener already set on the pager, and builds the icons from
 * the adapter. The adapter must implement IconPagerAdapter. Page selections call setCurrentItem,
 * and every pager event is forwarded to the listener given to setOnPageChangeListener.
 */
package com.obmenex.interfaces;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图标式页面指示器：每页一个图标（来自 IconPagerAdapter），当前页的图标处于选中状态。
 * 它接管 ViewPager 的翻页事件，并转交给 setOnPageChangeListener 设置的监听。
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	private LinearLayout mIconsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;

	public IconPageIndicator(Context context) {
		this(context, null);
	}

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new LinearLayout(context);
		addView(mIconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedIndex = item;
		// Also moves the pager, so a call from onPageSelected asks the pager for the page it
		// already shows.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
			mIconsLayout.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 按适配器的页数重建图标
	 */
	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		// Throws ClassCastException if the adapter is not an IconPagerAdapter, and
		// NullPointerException if setViewPager has not been called yet.
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setPadding(4, 0, 4, 0);
			mIconsLayout.addView(icon);
		}
		// Keeps the selection in range when pages are removed. For example, index 4 with 3 pages
		// becomes 2, and any index with no pages becomes 0.
		if (mSelectedIndex >= count) {
			mSelectedIndex = Math.max(0, count - 1);
		}
		setCurrentItem(mSelectedIndex);
		requestLayout();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
