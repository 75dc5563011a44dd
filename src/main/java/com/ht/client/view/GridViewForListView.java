/*
 * Only measurement is changed; scrolling and adapter handling stay those of GridView.
 */
package com.ht.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for a list row: it measures to the height of all its rows instead of scrolling.
 */
public class GridViewForListView extends GridView {

	public GridViewForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The top two bits of a MeasureSpec hold the mode, so MAX_VALUE >> 2 is the largest size it
	 * can carry. AT_MOST with that size lets the grid take the full height of its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
