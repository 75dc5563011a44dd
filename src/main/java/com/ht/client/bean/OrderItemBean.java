/*
 * Serializable holder for one line of a bill. OrderPayActivity receives a list of these as the
 * "items" extra, multiplies price by food_num for each one, and passes the same list on to the
 * dish-detail screen. Every field is a string, so any number in it is parsed by the caller.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 账单中的菜品项
 */
public class OrderItemBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String food_id;// 菜品id
	private String food_name;// 菜品名称
	/**
	 * OrderPayActivity reads this with Integer.parseInt, so it must be a whole number such as "3".
	 */
	private String food_num;// 份数
	/**
	 * This is parsed as a whole number there too; a value like "12.5" makes that parse throw
	 * NumberFormatException.
	 */
	private String price;// 单价
	private String unit;// 单位
	private String isFood;// 是否菜品

	public String getFood_id() {
		return food_id;
	}

	public void setFood_id(String food_id) {
		this.food_id = food_id;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

	public String getFood_num() {
		return food_num;
	}

	public void setFood_num(String food_num) {
		this.food_num = food_num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getIsFood() {
		return isFood;
	}

	public void setIsFood(String isFood) {
		this.isFood = isFood;
	}

}
