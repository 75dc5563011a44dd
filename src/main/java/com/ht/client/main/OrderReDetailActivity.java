/*
 * Shows the creation time and min_price of one order read from the intent under "bean", which must
 * be present because it is used without a null check.
 */
package com.ht.client.main;

import android.os.Bundle;
import android.widget.TextView;

import com.ht.client.bean.OrderBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;

public class OrderReDetailActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_order_re_detail);
		bindView();
	}
	
	private void bindView(){
		setTitle("订单详情");
		OrderBean orderBean = (OrderBean) getIntent().getSerializableExtra("bean");
		
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText(HTUtil.rulesDate(orderBean.getCreate_time()));
		
		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
		// The amount shown is the bill's min_price string as received, not a sum over its items.
		tvAmount.setText(orderBean.getMin_price());
	}
}
