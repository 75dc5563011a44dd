/*
 * Sizes a ListView to the full height of its rows so it can sit inside another scrolling view
 * without scrolling itself.
 */
package com.ht.client.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * @Description: ListView 工具
 */
public class ListViewUtils {

	/**
	 * 按所有行的高度设置ListView的高度(放在ScrollView里时全部显示)
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated anew and measured with spec 0, which is UNSPECIFIED, so it
			// reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// There is one divider between each pair of rows; three 50 px rows with a 2 px divider
		// give 154, and an empty list gives 0.
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
