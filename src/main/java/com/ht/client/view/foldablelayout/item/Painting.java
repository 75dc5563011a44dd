/*
 * Carries one dish's data as plain get/set pairs; every field is text except the ordered count,
 * which is 0 in a new object.
 */
package com.ht.client.view.foldablelayout.item;

import java.io.Serializable;

/**
 * One dish of a restaurant's menu, with the count the guest has ordered.
 */
public class Painting implements Serializable {
	/**
	 * Serializable, so a Painting can go whole into an Intent or Bundle extra; the version id is
	 * fixed at 1.
	 */
	private static final long serialVersionUID = 1L;

	private String food_id;
	private String food_name;
	private String unit;
	/**
	 * Price is held as text; nothing here parses or checks it.
	 */
	private String price;
	private String image;
	private String food_chengfen;// 成分
	private String food_kouwei;// 口味
	private String food_reliang;// 热量
	private String food_remark;// 介绍
	/**
	 * setAmount accepts any int; no bound is kept here.
	 */
	private int amount;// 点的份数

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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFood_chengfen() {
		return food_chengfen;
	}

	public void setFood_chengfen(String food_chengfen) {
		this.food_chengfen = food_chengfen;
	}

	public String getFood_kouwei() {
		return food_kouwei;
	}

	public void setFood_kouwei(String food_kouwei) {
		this.food_kouwei = food_kouwei;
	}

	public void setFood_reliang(String food_reliang) {
		this.food_reliang = food_reliang;
	}

	public String getFood_remark() {
		return food_remark;
	}

	public void setFood_remark(String food_remark) {
		this.food_remark = food_remark;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
