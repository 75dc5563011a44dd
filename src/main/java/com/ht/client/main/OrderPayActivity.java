/*
 * Bill payment screen. bindView reads the bill name, id and item list from the intent, sums the
 * bill once into totle, and showPay renders the amount due. Picking a coupon or a red packet goes
 * out through startActivityForResult and comes back in onActivityResult, which stores the chosen
 * bean and refreshes the amount due. The pay button shows that amount in an OrderSureDialog.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ht.client.bean.MyCouponBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.bean.RedPacketBean;
import com.ht.client.dialog.OrderSureDialog;
import com.ht.client.main.base.BaseTitleActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 账单支付:账单合计,菜品明细由OrderFoodDetailActivity列出,可选一张优惠券和一个红包抵扣,确认后弹出OrderSureDialog
 */
public class OrderPayActivity extends BaseTitleActivity implements
		View.OnClickListener {
	private List<OrderItemBean> itemBeans;
	/**
	 * Pre-discount bill total in whole yuan, summed once in bindView and not changed afterwards.
	 */
	private int totle = 0;
	/**
	 * Stays null until a coupon comes back; null means no coupon deduction.
	 */
	private MyCouponBean couponBean;
	private RedPacketBean redPacketBean;
	private TextView tvCoupon;
	private TextView tvRedPacket;
	private TextView tvPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_order_pay);
		bindView();
	}

	private void bindView() {
		setTitle(getIntent().getStringExtra("name"));
		itemBeans = (List<OrderItemBean>) getIntent().getSerializableExtra(
				"items");
		TextView tvCode = (TextView) findViewById(R.id.tv_code);
		tvCode.setText(getIntent().getStringExtra("billId"));

		// 合计 = 单价 × 份数 之和
		for (int i = 0; i < itemBeans.size(); i++) {
			// Both values must be whole-number strings, or parseInt throws; for example, price
			// "12" and num "3" add 36 to the total.
			int price = Integer.parseInt(itemBeans.get(i).getPrice());
			int num = Integer.parseInt(itemBeans.get(i).getFood_num());
			totle = totle + price * num;
		}
		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
		tvAmount.setText(totle + "元");

		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		tvRedPacket = (TextView) findViewById(R.id.tv_redpacket);
		tvPay = (TextView) findViewById(R.id.tv_pay);
		findViewById(R.id.tv_food).setOnClickListener(this);
		findViewById(R.id.ll_coupon).setOnClickListener(this);
		findViewById(R.id.ll_redpacket).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		showPay();
	}

	/**
	 * 应付 = 合计 - 优惠券抵扣额 - 红包面额
	 */
	private int getPay() {
		// For example, a total of 100 with a coupon cutting 10 and a 5 yuan red packet gives 85.
		int pay = totle;
		if (couponBean != null) {
			pay -= Integer.parseInt(couponBean.getCut_amt());
		}
		if (redPacketBean != null) {
			pay -= Integer.parseInt(redPacketBean.getAmt());
		}
		return pay;
	}

	private void showPay() {
		tvPay.setText(getPay() + "元");
	}

	@Override
	public void onClick(View v) {
		// A fresh intent is made on each click, and only the branch taken fills it in.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_food:
			intent.setClass(this, OrderFoodDetailActivity.class);
			intent.putExtra("items", (Serializable) itemBeans);
			startActivity(intent);
			break;
		case R.id.ll_coupon:
			intent.setClass(this, CodeActivity.class);
			intent.putExtra("isUser", true);
			// Both pickers receive the pre-discount total, not the amount left after the other
			// deduction.
			intent.putExtra("amount", totle);
			// The coupon and red packet pickers share request code 0.
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_redpacket:
			intent.setClass(this, RedParketActivity.class);
			intent.putExtra("isUser", true);
			intent.putExtra("amount", totle);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_pay:
			OrderSureDialog dialog = new OrderSureDialog(this);
			// The amount is recomputed at click time, so it reflects the latest coupon and red
			// packet chosen.
			dialog.setMessage("需支付" + getPay() + "元");
			dialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CodeActivity answers 10 with a MyCouponBean, RedParketActivity 20 with a RedPacketBean.
		if (resultCode == 10) {
			// Choosing again replaces the earlier coupon instead of adding to it.
			couponBean = (MyCouponBean) data.getSerializableExtra("item");
			tvCoupon.setText("满" + couponBean.getNeed_amt() + "减"
					+ couponBean.getCut_amt());
			showPay();
		} else if (resultCode == 20) {
			redPacketBean = (RedPacketBean) data.getSerializableExtra("item");
			tvRedPacket.setText(redPacketBean.getAmt() + "元");
			showPay();
		}
	}
}
