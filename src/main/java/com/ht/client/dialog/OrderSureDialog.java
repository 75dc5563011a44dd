/*
 * Order-confirmation dialog with a message and two buttons. Confirming only shows a fixed notice,
 * while cancelling finishes the hosting activity.
 */
package com.ht.client.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ht.client.main.R;
import com.ht.client.util.ToastUtil;

/**
 * @Description:订单确认对话框
 */
public class OrderSureDialog extends BaseTitleDialog implements
		View.OnClickListener {
	private Activity activity;

	public OrderSureDialog(Context context) {
		super(context);
		// The cast requires an Activity context; any other Context type throws ClassCastException
		// here.
		activity = (Activity) context;
		// The content must be set before bindView, or the findViewById lookups there would return
		// null.
		super.setContentView(R.layout.dialog_order_sure);
		bindView();
	}

	private void bindView() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	private TextView tvMessage;

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	@Override
	public void send() {
		ToastUtil.show(activity, "等待支付宝开通中");
	}

	@Override
	public void cancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			ToastUtil.show(activity, "等待支付宝支付开通");
			break;
		case R.id.btn_cancel:
			activity.finish();
			break;
		}
		// This runs after either button, so the dialog always closes once a button is pressed.
		dismiss();
	}

}
