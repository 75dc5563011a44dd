/*
 * Single-button notice dialog whose status text and button label are set after construction.
 * Pressing the button forwards to the supplied TipBack.
 */
package com.ht.client.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ht.client.comback.TipBack;
import com.ht.client.main.R;

/**
 * 
 * @Description 提示对话框
 * 
 */
public class TipDialog extends BaseTitleDialog {

	private TextView tvStatue;
	private Button btnTxt;
	private TipBack tipBack;

	public TipDialog(Context context, TipBack tipBack) {
		super(context);
		this.tipBack = tipBack;
		super.setContentView(R.layout.dialog_tip);
		// Tapping outside closes the dialog without calling tipBack.
		setCanceledOnTouchOutside(true);
		tvStatue = (TextView) findViewById(R.id.tv_statue);
		btnTxt = (Button) findViewById(R.id.btn_sure);
		btnTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here, so the callback decides whether to close it.
				tipBack.tipBack();
			}
		});
	}

	public void setStatue(String statue) {
		tvStatue.setText(statue);
	}

	public void setBtnTxt(String txt) {
		btnTxt.setText(txt);
	}

	@Override
	public void send() {

	}

	@Override
	public void cancel() {

	}

}
