/*
 * Wraps a ListView of food types that stays hidden until toggleMenu; the click listener and
 * MenuAdapter share the selected field, so a tap stores the position, redraws the rows to mark it,
 * then passes the tapped bean to the callback.
 */
package com.ht.client.view.ribbomenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.FoodTypeBean;
import com.ht.client.main.R;

import java.util.List;

/**
 * A side menu with a list of items: the tapped item is marked and handed to the callback, and
 * the menu stays open. The menu starts hidden, and the first item starts marked.
 */
public class RibbonMenuView extends LinearLayout {
	private ListView lvMenu;
	private iRibbonMenuCallback callback;
	/**
	 * Position of the marked row; setMenuItems resets it to 0.
	 */
	private int selected;

	public RibbonMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_ribbon_menu, this, true);
		lvMenu = (ListView) findViewById(R.id.view_ribbon_list);
		lvMenu.setVisibility(View.GONE);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// notifyDataSetChanged on the next line runs getView again, which moves the
				// selected state to this row.
				selected = position;
				((MenuAdapter) parent.getAdapter()).notifyDataSetChanged();
				// setMenuClickCallback must have been called before the first tap; positions map
				// straight to items because the list has no header.
				callback.RibbonMenuItemClick((FoodTypeBean) parent.getItemAtPosition(position));
			}
		});
	}

	public void setMenuClickCallback(iRibbonMenuCallback callback) {
		this.callback = callback;
	}

	public void setMenuItems(List<FoodTypeBean> items) {
		selected = 0;
		// A new adapter per call; the first item is marked again.
		lvMenu.setAdapter(new MenuAdapter(getContext(), items));
	}

	public void toggleMenu() {
		if (lvMenu.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			lvMenu.setVisibility(View.VISIBLE);
		}
	}

	public void hideMenu() {
		lvMenu.setVisibility(View.GONE);
	}

	class MenuAdapter extends ArrayAdapter<FoodTypeBean> {

		public MenuAdapter(Context context, List<FoodTypeBean> objects) {
			// Resource 0 is never used, because getView inflates its own rows.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_ribbon_item, parent, false);
			}
			// The row layout's root must be a TextView for this cast.
			TextView tvName = (TextView) convertView;
			tvName.setText(getItem(position).getName());
			tvName.setSelected(position == selected);
			return convertView;
		}
	}
}
