/*
 * Shows one list pop-up at a time for the restaurant filters: showFenLeiPop turns category beans
 * into names and reuses showPaixuPop, which closes any open pop-up, fills a list from the strings
 * and shows it as a drop-down. The single static popupWindow is what popDismiss closes.
 */
package com.ht.client.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ht.client.bean.CookTypeBean;
import com.ht.client.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down filter lists of the restaurant list: one pop-up at a time, shown under its
 * filter bar item and spanning the bar from its left edge, closed by popDismiss() or a tap outside.
 */
public class PopManager {
	private static PopupWindow popupWindow;

	public static void showFenLeiPop(Context context, List<CookTypeBean> list, View v,
			LinearLayout anchor, AdapterView.OnItemClickListener listener) {
		// Names keep the beans' order, so a click position indexes the bean list directly.
		List<String> names = new ArrayList<String>();
		for (CookTypeBean bean : list) {
			names.add(bean.getName());
		}
		showPaixuPop(context, names, v, anchor, listener);
	}

	public static void showPaixuPop(Context context, List<String> list, View v,
			LinearLayout anchor, AdapterView.OnItemClickListener listener) {
		// Closing the previous pop-up first keeps only one open.
		popDismiss();
		ListView listView = (ListView) LayoutInflater.from(context).inflate(
				R.layout.view_pop_list, null);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.view_pop_item, list));
		listView.setOnItemClickListener(listener);
		// The filter bar holding the clicked item gives the width, so the list spans the bar.
		View bar = (View) v.getParent();
		// The fourth argument makes the window focusable, so it takes key presses and outside
		// taps; with the background drawable set, an outside tap closes it.
		popupWindow = new PopupWindow(listView, bar.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
				R.color.view_pop_background)));
		popupWindow.setOutsideTouchable(true);
		// The x offset cancels the anchor's left within its parent: an anchor at 120 px gets -120,
		// so the list starts at the bar's left edge.
		popupWindow.showAsDropDown(anchor, -anchor.getLeft(), 0);
	}

	public static void popDismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Cleared so that a second call does nothing.
			popupWindow = null;
		}
	}
}
