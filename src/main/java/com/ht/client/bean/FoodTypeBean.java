/*
 * Serializable holder for one dish category: a code, a display name and an isFood flag. All three
 * are strings set and read through plain accessors with no validation, so the flag is compared as
 * text, not as a boolean.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 菜品分类
 */
public class FoodTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;// 分类编号
	private String name;// 分类名称
	private String isFood;// "0" 为非菜品

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsFood() {
		return isFood;
	}

	public void setIsFood(String isFood) {
		this.isFood = isFood;
	}

}
