/*
 * Serializable holder for one cuisine category: a code and a display name, both strings with plain
 * getters and setters and no checks.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 菜系分类
 */
public class CookTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;// 分类编号
	private String name;// 分类名称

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

}
