/* Small replacement of fluffycommons' ItemsAdapter: a BaseAdapter over a list of items. A row view is made by
 * createView only when there is none to reuse, and every shown row goes through bindView. */
package com.azcltd.fluffycommons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemsAdapter<T> extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<T> mItems;

	public ItemsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	// The list is kept, not copied: changes to it show after notifyDataSetChanged.
	public void setItemsList(List<T> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (convertView == null) {
			convertView = createView(item, position, parent, mInflater);
		}
		bindView(item, position, convertView);
		return convertView;
	}

	protected abstract View createView(T item, int pos, ViewGroup parent, LayoutInflater inflater);

	protected abstract void bindView(T item, int pos, View convertView);
}
