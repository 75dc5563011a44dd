/*
 * Holds one saved-merchant entry as six plain text fields, each with a getter and setter. Nothing
 * is validated or converted, so coordinates come in and go out as strings. Unlike the other beans
 * here, it does not implement Serializable.
 */
package com.ht.client.bean;

/**
 * @Description: 收藏夹实体类
 */
public class CollectionBean {
	private String merno_id; // 商户号
	private String merno_name; // 商家名
	/**
	 * Longitude and latitude are kept as text, so parse them before any distance or map math, and
	 * expect null until they are set.
	 */
	private String place_longitude; // 经度
	private String place_latitude; // 纬度
	private String logo_image;
	private String place_address;
	
	
	public String getMerno_id() {
		return merno_id;
	}
	public void setMerno_id(String merno_id) {
		this.merno_id = merno_id;
	}
	public String getMerno_name() {
		return merno_name;
	}
	public void setMerno_name(String merno_name) {
		this.merno_name = merno_name;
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
	public String getLogo_image() {
		return logo_image;
	}
	public void setLogo_image(String logo_image) {
		this.logo_image = logo_image;
	}
	public String getPlace_address() {
		return place_address;
	}
	public void setPlace_address(String place_address) {
		this.place_address = place_address;
	}	
}
