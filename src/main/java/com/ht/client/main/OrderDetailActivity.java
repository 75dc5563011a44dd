/*
 * Shows the summary of one order passed as a serialized OrderBean under the "bean" extra. bindView
 * fills the labels once: formatted creation time, bill id, the stored username, merchant name and
 * an order total.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.widget.TextView;

import com.ht.client.bean.OrderBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;

import java.util.List;

public class OrderDetailActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_orderdetail);
		bindView();
	}

	private void bindView() {
		setTitle("订单详情");
		// The bean is dereferenced right away, so the activity needs the "bean" extra to be
		// present.
		OrderBean orderBean = (OrderBean) getIntent().getSerializableExtra(
				"bean");
		LogUtil.e("aaa" + orderBean.getBill_id());
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		// The raw create_time is formatted by HTUtil.rulesDate before display.
		tvTime.setText("消费时间:" + HTUtil.rulesDate(orderBean.getCreate_time()));
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(orderBean.getBill_id());
		TextView view = (TextView) findViewById(R.id.tv_phone);
		TextView tvUSERName = (TextView) findViewById(R.id.tv_username);
		String name = PreferenceUtils.getString("username");
		tvUSERName.setText(name);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(orderBean.getMerno_name());
		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
		// Adds price × quantity of each item. Both must be integer strings or parseInt throws. An
		// empty item list shows "0元".
		int totel = 0;
		List<OrderItemBean> itemBeans = orderBean.getItemBeans();
		for (int i = 0; i < itemBeans.size(); i++) {
			int price = Integer.parseInt(itemBeans.get(i).getPrice());
			int num = Integer.parseInt(itemBeans.get(i).getFood_num());
			// For example items priced 12 × 2 and 5 × 1 give 24 + 5 = 29, shown as "29元".
			totel = totel + price * num;
		}
		tvAmount.setText(totel + "元");
	}
}
