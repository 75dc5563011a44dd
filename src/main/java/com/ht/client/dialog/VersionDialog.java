/*
 * Update prompt with a message and confirm and cancel buttons. Each button closes the dialog and
 * then reports the choice through the VersionBack given at construction.
 */
package com.ht.client.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ht.client.comback.VersionBack;
import com.ht.client.main.R;

/**
 * @Description: 更新提示框
 */
public class VersionDialog extends BaseTitleDialog{

	private TextView tvStatue;
	private VersionBack versionBack;

	public VersionDialog(Context context, VersionBack versionBack) {
		super(context);
		this.versionBack = versionBack;
		// The content is set before bindView so the buttons and text view can be found.
		super.setContentView(R.layout.dialog_version);
		bindView();
	}

	private void bindView() {
		tvStatue = (TextView) findViewById(R.id.tv_statue);
		findViewById(R.id.btn_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing first means the callback runs after the prompt has already
						// closed.
						dismiss();
						versionBack.versionSureBack();
					}

				});
		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						versionBack.versionCancelBack();
					}
				});
	}

	public void setMessage(String message) {
		tvStatue.setText(message);
	}

	@Override
	public void send() {

	}

	@Override
	public void cancel() {

	}

}
