/*
 * Pager adapter over a caller-owned list of views. A page is added to the container when
 * instantiated and removed when destroyed, while the list itself keeps every view.
 */
package com.ht.client.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views: each page is the view at its position.
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> vList;

	public MyPagerAdapter(List<View> vList) {
		this.vList = vList;
	}

	@Override
	public int getCount() {
		return vList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the match test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = vList.get(position);
		// A view still attached to another parent would make addView throw; destroyItem detaches
		// it so it can be added again later.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
