/*
 * Keeps at most one loading dialog in a static field. Showing a new one first dismisses the old
 * one, and dismissing clears the field, so a second dismiss does nothing.
 */
package com.ht.client.util;

import android.content.Context;

/**
 * @Description: 全局只有一个的等待对话框
 */
public class AlertUtils {
	private static LoadingDialog loadingDialog;

	/**
	 * 显示等待对话框,先关掉还开着的那个
	 */
	public static void showLoadingDialog(Context context, int messageId) {
		dismissLoadingDialog();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setLoadingMessage(context.getString(messageId));
		loadingDialog.show();
	}

	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field stops the static reference from keeping the finished dialog, and
			// the context it holds.
			loadingDialog = null;
		}
	}
}
