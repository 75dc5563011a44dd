/*
 * Holds one red packet the user owns: its number, a sequence number, the amount and an end date,
 * all as text with plain accessors, and serializable as a whole.
 */
package com.ht.client.bean;

import java.io.Serializable;

public class RedPacketBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String redbag_no;// 红包号
	private String seqno;// 序列号
	/**
	 * The amount is text and must be parsed before use.
	 */
	private String amt;// 红包面额
	private String end_date;// 截止日期

	public String getRedbag_no() {
		return redbag_no;
	}

	public void setRedbag_no(String redbag_no) {
		this.redbag_no = redbag_no;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

}
