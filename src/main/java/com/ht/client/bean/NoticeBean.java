/*
 * Serializable holder for one merchant notice, holding its text and its publish time as strings
 * kept exactly as given.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 商户公告
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;// 公告内容
	private String time;// 发布时间

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
