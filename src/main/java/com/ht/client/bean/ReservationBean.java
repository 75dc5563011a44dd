/*
 * Serializable description of one bookable table: its id and type, the guest range, a minimum
 * spend, the bookable window and the list of TimeBean slots it is split into. Every scalar is a
 * string, so guest counts and prices get no numeric checks. The slot list is stored by reference,
 * so changes made through getTimeBeans show up in the bean.
 */
package com.ht.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 可预订的桌位
 */
public class ReservationBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String room_id;// 桌位id
	private String room_type;// 桌位类型
	private String man_min;// 最少人数
	private String man_max;// 最多人数
	private String min_price;// 最低消费
	private String order_time1;// 可订开始时间
	private String order_time2;// 可订结束时间
	private List<TimeBean> timeBeans;// 按半小时切分的时段

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public void setRoom_type(String room_type) {
		this.room_type = room_type;
	}

	public String getMan_min() {
		return man_min;
	}

	public void setMan_min(String man_min) {
		this.man_min = man_min;
	}

	public String getMan_max() {
		return man_max;
	}

	public void setMan_max(String man_max) {
		this.man_max = man_max;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public void setOrder_time1(String order_time1) {
		this.order_time1 = order_time1;
	}

	public void setOrder_time2(String order_time2) {
		this.order_time2 = order_time2;
	}

	public List<TimeBean> getTimeBeans() {
		return timeBeans;
	}

	public void setTimeBeans(List<TimeBean> timeBeans) {
		this.timeBeans = timeBeans;
	}

}
