/*
 * Carries one review as five text fields behind plain accessors, and is serializable so it can be
 * stored or passed whole.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * 
 * @Description 评论 
 */
public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String user_logo_image;// 用户头像
	/**
	 * These fields start with capitals, so the setters assign them without this, because the
	 * lowercase parameter names never shadow them.
	 */
	private String Guest_id;// 用户id
	private String Message;// 评论信息
	/**
	 * The score is text, so convert it before averaging or comparing.
	 */
	private String Fenshu;// 商家评分
	private String Time;// 评论时间
	
	
	public String getUser_logo_image() {
		return user_logo_image;
	}

	public void setUser_logo_image(String user_logo_image) {
		this.user_logo_image = user_logo_image;
	}
	
	public String getGuest_id() {
		return Guest_id;
	}

	public void setGuest_id(String guest_id) {
		Guest_id = guest_id;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getFenshu() {
		return Fenshu;
	}

	public void setFenshu(String fenshu) {
		Fenshu = fenshu;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

}
