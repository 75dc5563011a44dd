/*
 * Shows an order's details from a serialized OrderBean, listing dishes and other items in two
 * separate lists. bindView computes the total, fills the time and bill labels, then splits the
 * items by their isFood flag into two lists. Each list gets its own adapter; both adapters render
 * rows from the same item layout and the same fields.
 */
package com.ht.client.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.OrderBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDiDetailActivity extends BaseTitleActivity {

	private OrderBean oBean;
	private ListView listView1;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_order_detail);

		bindView();
	}

	private void bindView() {
		setTitle("订单详情");
		// The "bean" extra must be present; it is used without a null check.
		oBean = (OrderBean) getIntent().getSerializableExtra("bean");
		List<OrderItemBean> mList = oBean.getItemBeans();
		TextView tvNum = (TextView) findViewById(R.id.tv_num);
		TextView tvOther = (TextView) findViewById(R.id.tv_other);
		int totle = 0;
		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);

		for (int i = 0; i < mList.size(); i++) {
			// Same rule as the plain detail screen: price and quantity must parse as integers, and
			// an empty item list gives "0元".
			int price = Integer.parseInt(mList.get(i).getPrice());
			int num = Integer.parseInt(mList.get(i).getFood_num());
			totle = totle + price * num;
		}
		tvAmount.setText(totle + "元");
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText(HTUtil.rulesDate(oBean.getCreate_time()));
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(oBean.getBill_id());

		listView = (ListView) findViewById(R.id.listview);
		listView1 = (ListView) findViewById(R.id.listview1);

		// split items into dishes and other items
		List<OrderItemBean> fList = new ArrayList<OrderItemBean>();
		List<OrderItemBean> oList = new ArrayList<OrderItemBean>();
		for (int a = 0; a < mList.size(); a++) {
			// Only an isFood of exactly "1" counts as a dish; any other value goes to the second
			// list, and a null isFood throws.
			if (mList.get(a).getIsFood().equals("1")) {
				fList.add(mList.get(a));
			} else {
				oList.add(mList.get(a));
			}
		}

		MyAdapter adapter = new MyAdapter(this, 0, fList);
		listView.setAdapter(adapter);

		// The count shown is the number of dish lines, not the sum of their quantities.
		tvNum.setText("(" + fList.size() + "个菜)");

		MyAdapter1 adapter1 = new MyAdapter1(this, 0, oList);
		listView1.setAdapter(adapter1);
		// When there are no other items only the heading is hidden; the second list stays but has
		// no rows.
		if (oList.size() == 0) {
			tvOther.setVisibility(View.GONE);
		}
	}

	/**
	 * The 0 resource id passed to the superclass is never used, since getView inflates its own row
	 * layout.
	 */
	class MyAdapter extends ArrayAdapter<OrderItemBean> {

		public MyAdapter(Context context, int textViewResourceId,
				List<OrderItemBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_orderdidetail, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItemName.setText(getItem(position).getFood_name());
			// A row reads quantity then unit price, e.g. "2份×12元".
			holder.tvNum.setText(getItem(position).getFood_num() + "份" + "×"
					+ getItem(position).getPrice() + "元");
			return convertView;
		}

		class ViewHolder {
			TextView tvItemName, tvNum;
		}
	}

	/**
	 * Behaves the same as MyAdapter but feeds the list of non-dish items.
	 */
	class MyAdapter1 extends ArrayAdapter<OrderItemBean> {

		public MyAdapter1(Context context, int textViewResourceId,
				List<OrderItemBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_orderdidetail, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_item_name);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItemName.setText(getItem(position).getFood_name());
			holder.tvNum.setText(getItem(position).getFood_num() + "份" + "×"
					+ getItem(position).getPrice() + "元");
			return convertView;
		}

		class ViewHolder {
			TextView tvItemName, tvNum;
		}
	}
}
