/*
 * Serializable holder for one booking slot, with its start and end times kept as plain strings;
 * nothing here checks that the start comes before the end.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 预订时段
 */
public class TimeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String starttime;// 开始时间
	private String endtime;// 结束时间

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
