/*
 * Shows the dishes of one order, with quantity and line price, from the OrderItemBean list passed
 * under "items". bindView first folds neighbouring entries that share a food_id into one entry
 * with the summed food_num, then hands the merged list to MyAdapter.
 */
package com.ht.client.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.OrderItemBean;
import com.ht.client.main.base.BaseTitleActivity;

import java.util.List;

public class OrderFoodDetailActivity extends BaseTitleActivity {

	/** 菜品集合 */
	private List<OrderItemBean> itemBeans;
	
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_orderfooddetail);
		bindView();
	}
	
	private void bindView(){
		setTitle("菜品明细");
		
		// The list read from the intent is changed in place by the merge loop below.
		itemBeans = (List<OrderItemBean>) getIntent().getSerializableExtra("items");
		
		// Only neighbouring entries are compared, so equal ids separated by another dish stay
		// apart. With ids [a,a,b] and nums [1,2,3]: at i=0 the ids match, entry 0 becomes a with
		// 3, replaces index 1, index 0 is removed and i steps back, giving [a:3,b:3]; then a and b
		// differ and the loop ends. The next entry's food_num is parsed before ids are compared,
		// so it must be a whole number.
		for (int i = 0; i < itemBeans.size()-1; i++) {
			String id = itemBeans.get(i).getFood_id();
			int num = Integer.parseInt(itemBeans.get(i+1).getFood_num());
			if(id.equals(itemBeans.get(i+1).getFood_id())){
				OrderItemBean itemBean =itemBeans.get(i);
				itemBean.setFood_num((num+Integer.parseInt(itemBean.getFood_num()))+"");
				itemBeans.set(i+1, itemBean);
				itemBeans.remove(i);
				// Stepping back re-checks the merged entry against its new neighbour, so a run
				// like [a:1,a:2,a:3] collapses to a single a:6.
				i--;
			}
		}
		
		listView = (ListView) findViewById(R.id.listview);
		MyAdapter adapter = new MyAdapter(this, 0, itemBeans);
		listView.setAdapter(adapter);
	}
	
	class MyAdapter extends ArrayAdapter<OrderItemBean> {
		
		public MyAdapter(Context context, int textViewResourceId,
				List<OrderItemBean> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			if(convertView==null){
				convertView = View.inflate(getContext(), R.layout.listview_item_orderfooddetail, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
				holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(getItem(position).getFood_name());
			holder.tvUnit.setText(getItem(position).getUnit());
			// The line price is price × food_num as whole numbers, for example price 15 and 2
			// portions show 30.
			int num = Integer.parseInt(getItem(position).getFood_num());
			holder.tvAmount.setText(num+"");
			
			int price = Integer.parseInt(getItem(position).getPrice());
			
			holder.tvPrice.setText((price*num)+"");
			
			return convertView;
		}
		
		class ViewHolder {
			TextView tvName;
			TextView tvUnit;
			TextView tvAmount;
			TextView tvPrice;
		}
	}
}
