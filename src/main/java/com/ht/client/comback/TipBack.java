/*
 * Callback that a TipDialog invokes when its single button is pressed.
 */
package com.ht.client.comback;

/**
 * @Description: 提示对话框回调接口
 */
public interface TipBack {
	void tipBack();
}
