/*
 * Models one order: who placed it, at which merchant, when, for how many people, at which room or
 * table, its status and channel, plus the list of items it contains. Every scalar field is a
 * string with a plain accessor. The class itself defines no status values or channel categories.
 */
package com.ht.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:订单实体类
 */
public class OrderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bill_id; // 订单编号
	private String man_count; // 人数
	private String eat_time; // 就餐时间
	private String workdate; // 确认日期
	private String room_name; // 包房名
	private String create_time; // 创建时间
	/**
	 * Status is a free string, and the class defines no allowed values or transitions.
	 */
	private String status; // 订单状态
	/**
	 * Minimum spend is text, so parse it before comparing it with an items total.
	 */
	private String min_price;// 最低点餐费用
	private String guest_id;// 用户id
	private String merno_id;// 商户id
	private String merno_name;
	private String table_no; // 桌号
	private String channel; // 订单分类
	/**
	 * The list is held by reference: setItemBeans stores the passed list and getItemBeans returns
	 * that same object, so edits made through either side are shared. Serializing an OrderBean
	 * also serializes this list, so its elements must be serializable too.
	 */
	private List<OrderItemBean> itemBeans; // 包含就餐项目

	
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getTable_no() {
		return table_no;
	}

	public void setTable_no(String table_no) {
		this.table_no = table_no;
	}

	public String getMerno_name() {
		return merno_name;
	}

	public void setMerno_name(String merno_name) {
		this.merno_name = merno_name;
	}

	public String getBill_id() {
		return bill_id;
	}

	public void setBill_id(String bill_id) {
		this.bill_id = bill_id;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public String getMerno_id() {
		return merno_id;
	}

	public void setMerno_id(String merno_id) {
		this.merno_id = merno_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getWorkdate() {
		return workdate;
	}

	public void setWorkdate(String workdate) {
		this.workdate = workdate;
	}

	public String getEat_time() {
		return eat_time;
	}

	public void setEat_time(String eat_time) {
		this.eat_time = eat_time;
	}

	public String getMan_count() {
		return man_count;
	}

	public void setMan_count(String man_count) {
		this.man_count = man_count;
	}

	public String getMin_price() {
		return min_price;
	}

	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<OrderItemBean> getItemBeans() {
		return itemBeans;
	}

	public void setItemBeans(List<OrderItemBean> itemBeans) {
		this.itemBeans = itemBeans;
	}

}
