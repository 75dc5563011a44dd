/*
 * Represents a coupon the user already holds, reduced to its number, merchant, amounts and end
 * date, all as text behind plain accessors.
 */
package com.ht.client.bean;

import java.io.Serializable;

public class MyCouponBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String coupon_no;// 优惠券号
	private String merno_id;// 商家号
	/**
	 * Amounts are strings, so parse them before checking a bill against need_amt or applying
	 * cut_amt.
	 */
	private String need_amt;// 使用额度
	private String cut_amt;// 抵扣额度
	/**
	 * The end date is unparsed text, so the caller must convert it before any expiry check.
	 */
	private String end_date;// 截止日期

	public String getCoupon_no() {
		return coupon_no;
	}

	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}

	public String getMerno_id() {
		return merno_id;
	}

	public void setMerno_id(String merno_id) {
		this.merno_id = merno_id;
	}

	public String getNeed_amt() {
		return need_amt;
	}

	public void setNeed_amt(String need_amt) {
		this.need_amt = need_amt;
	}

	public String getCut_amt() {
		return cut_amt;
	}

	public void setCut_amt(String cut_amt) {
		this.cut_amt = cut_amt;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

}
