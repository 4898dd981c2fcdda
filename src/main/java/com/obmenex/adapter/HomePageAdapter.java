/*
 * Pages a ViewPager through a list of ready-made Views supplied by the caller, adding each View to
 * the container when the pager asks for it and removing it when the pager drops it.
 */
package com.obmenex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obmenex.interfaces.IconPagerAdapter;
import com.obmenex.lplf.R;

import java.util.ArrayList;

/**
 * 首页广告图的 ViewPager 适配器，每页一个 View；指示器的圆点图标由 getIconResId 给出
 */
public class HomePageAdapter extends PagerAdapter implements IconPagerAdapter {

	private ArrayList<View> views;

	public HomePageAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 选中与未选中两种状态的圆点（selector）
	 */
	@Override
	public int getIconResId(int index) {
		// Every index gets the same drawable, so the indicator icons differ only by their selected
		// state.
		return R.drawable.perm_group_location;
	}
}
