/*
 * Callback pair that VersionDialog invokes after closing, one for confirm and one for cancel.
 */
package com.ht.client.comback;

/**
 * @Description: 版本更新提示框回调接口
 */
public interface VersionBack {

	void versionSureBack();

	void versionCancelBack();
}
