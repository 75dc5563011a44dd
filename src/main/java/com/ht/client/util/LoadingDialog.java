/*
 * Modal wait dialog with an animated spinner and one line of message. The animation starts when
 * the dialog starts showing and stops when it stops, so it only runs while the dialog is visible.
 */
package com.ht.client.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.client.main.R;

/**
 * @Description: 等待对话框,转圈动画加一行提示
 */
public class LoadingDialog extends Dialog {
	private TextView tvMessage;
	private AnimationDrawable loadingAnimation;

	public LoadingDialog(Context context) {
		super(context, R.style.UtilDialog);
		setContentView(R.layout.dialog_loading);
		// Touching outside does not close it; it closes only when dismissed in code or with the
		// back key.
		setCanceledOnTouchOutside(false);
		tvMessage = (TextView) findViewById(R.id.tv_loading_message);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_loading))
				.getDrawable();
	}

	public void setLoadingMessage(String message) {
		tvMessage.setText(message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadingAnimation.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadingAnimation.stop();
	}
}
