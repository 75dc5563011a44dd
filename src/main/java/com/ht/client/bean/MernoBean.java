/*
 * Holds a merchant's profile: identity, contact, location, opening hours, a distance figure and
 * image paths, each as a text field with a getter and setter. No field is derived from another
 * inside the class. For instance, the distance is only what a caller sets and is not computed from
 * the coordinates held here.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description: 商户信息实体类
 */
public class MernoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String merno_id;
	private String name;
	private String telephone;
	private String logo_image;
	private String place_area; // 区
	private String place_address; // 地址
	/**
	 * Coordinates are text, so parse them before computing against a user's position.
	 */
	private String place_latitude; // 纬度
	private String place_longitude; // 经度
	/**
	 * Stored and returned as given, with no masking or formatting applied by this class.
	 */
	private String bank_account; // 银行账号
	private String qr_video_code; // 二维码图片
	/**
	 * Opening and closing times are separate strings with no enforced format, so any open-now
	 * check must parse both.
	 */
	private String open_time_begin; // 营业开始时间
	private String open_time_end; // 营业结束时间
	/**
	 * The name is spelled as it stands, and the getter and setter use the same spelling, so
	 * renaming it changes the accessor names callers depend on.
	 */
	private String disantce; // 距离
	private String path_360; // 商家全景360图
	
	public String getPath_360() {
		return path_360;
	}

	public void setPath_360(String path_360) {
		this.path_360 = path_360;
	}

	public String getMerno_id() {
		return merno_id;
	}

	public void setMerno_id(String merno_id) {
		this.merno_id = merno_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLogo_image() {
		return logo_image;
	}

	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}

	public String getOpen_time_begin() {
		return open_time_begin;
	}

	public void setOpen_time_begin(String open_time_begin) {
		this.open_time_begin = open_time_begin;
	}

	public String getOpen_time_end() {
		return open_time_end;
	}

	public void setOpen_time_end(String open_time_end) {
		this.open_time_end = open_time_end;
	}

	public String getPlace_longitude() {
		return place_longitude;
	}

	public void setPlace_longitude(String place_longitude) {
		this.place_longitude = place_longitude;
	}

	public String getPlace_latitude() {
		return place_latitude;
	}

	public void setPlace_latitude(String place_latitude) {
		this.place_latitude = place_latitude;
	}

	public String getPlace_area() {
		return place_area;
	}

	public void setPlace_area(String place_area) {
		this.place_area = place_area;
	}

	public String getPlace_address() {
		return place_address;
	}

	public void setPlace_address(String place_address) {
		this.place_address = place_address;
	}

	public String getBank_account() {
		return bank_account;
	}

	public void setBank_account(String bank_account) {
		this.bank_account = bank_account;
	}

	public String getQr_video_code() {
		return qr_video_code;
	}

	public void setQr_video_code(String qr_video_code) {
		this.qr_video_code = qr_video_code;
	}

	public String getDisantce() {
		return disantce;
	}

	public void setDisantce(String disantce) {
		this.disantce = disantce;
	}

}
