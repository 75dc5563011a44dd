/*
 * Describes one claimable coupon offer together with the issuing merchant's contact and location
 * data, all as text fields with plain accessors. Values are stored exactly as given, and nothing
 * checks that amounts, counts or dates are well formed. Any field stays null until its setter
 * runs. Because the class is Serializable, a whole instance can be handed on in one piece.
 */
package com.ht.client.bean;

import java.io.Serializable;

/**
 * @Description 可领取的优惠券实体类
 */
public class CouponBean implements Serializable {
	/**
	 * Kept at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String pub_id; // 派券Id
	private String merno_id; // 商家号
	private String mernoname; // 商家名
	/**
	 * Both amounts are text, so a caller comparing an order total to need_amt or subtracting
	 * cut_amt must parse them first, for example reading "50" and "5" as 50 and 5.
	 */
	private String need_amt;// 最小使用面额
	private String cut_amt;// 抵扣面额
	/**
	 * Total and remaining counts are independent strings, and this class keeps no relation between
	 * them. Any derived figure, such as the number claimed being init_count minus down_count, must
	 * be computed by the caller after parsing.
	 */
	private String init_count;// 总量
	private String down_count;// 剩余量
	private String end_date;// 截止日期
	private String image;// 优惠券图片
	private String create_time14;// 创建时间
	private String remark;// 活动备注
	private String telephone;// 电话号
	private String place_province;// 省
	private String place_city;// 市
	private String place_area;// 区
	private String place_address;// 地址
	private String place_shangquan;// 商圈
	/**
	 * Coordinates are stored as text and need parsing before use in distance or map calculations.
	 */
	private String place_latitude;// 纬度
	private String place_longitude;// 经度
	
	
	public String getPlace_latitude() {
		return place_latitude;
	}

	public void setPlace_latitude(String place_latitude) {
		this.place_latitude = place_latitude;
	}

	public String getPlace_longitude() {
		return place_longitude;
	}

	public void setPlace_longitude(String place_longitude) {
		this.place_longitude = place_longitude;
	}

	public String getPlace_province() {
		return place_province;
	}

	public void setPlace_province(String place_province) {
		this.place_province = place_province;
	}

	public String getPlace_city() {
		return place_city;
	}

	public void setPlace_city(String place_city) {
		this.place_city = place_city;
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

    public String getPlace_shangquan() {
		return place_shangquan;
	}

	public void setPlace_shangquan(String place_shangquan) {
		this.place_shangquan = place_shangquan;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Static accessor for the serialization constant, so it does not depend on any instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMernoname() {
		return mernoname;
	}

	public void setMernoname(String mernoname) {
		this.mernoname = mernoname;
	}

	public String getPub_id() {
		return pub_id;
	}

	public void setPub_id(String pub_id) {
		this.pub_id = pub_id;
	}

	public String getMerno_id() {
		return merno_id;
	}

	public void setMerno_id(String merno_id) {
		this.merno_id = merno_id;
	}

	public String getNeed_amt() {
		return need_amt;
	}

	public void setNeed_amt(String need_amt) {
		this.need_amt = need_amt;
	}

	public String getCut_amt() {
		return cut_amt;
	}

	public void setCut_amt(String cut_amt) {
		this.cut_amt = cut_amt;
	}

	public String getInit_count() {
		return init_count;
	}

	public void setInit_count(String init_count) {
		this.init_count = init_count;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreate_time14() {
		return create_time14;
	}

	public void setCreate_time14(String create_time14) {
		this.create_time14 = create_time14;
	}

	public String getDown_count() {
		return down_count;
	}

	public void setDown_count(String down_count) {
		this.down_count = down_count;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
