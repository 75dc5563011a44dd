/*
 * Holds the transaction codes that activities put in a request's trxcode field before posting it.
 */
package com.ht.client.http;

public class Request {
	/**
	 * As with most constants here, the value is identical to the constant's name.
	 */
	public final static String Q_Version="Q_Version";
	// 获取支持分类
	public final static String Q_FoodTypes="Q_FoodTypes";
	// 获取菜系
	public final static String Q_CookTypes="Q_CookTypes";
	// 根据选择搜索商家
	public final static String Q_SearchMernos="Q_SearchMernos";
	// 根据商家id获取商家信息
	public final static String Q_MernoRooms="Q_MernoRooms";
	
	// 根据商家id获取商家菜品详情
	public final static String Q_MernoFoods="Q_MernoFoods";
	
	/**
	 * Unlike the others, this value differs from the constant name, so requests using it carry
	 * Q_PubingCoupons.
	 */
	public final static String Q_Coupon="Q_PubingCoupons";
	// 根据商家ID获取商家评论
	public final static String Q_MernoComments="Q_MernoComments";
	//根据商家ID获取商家公告
	public final static String Q_MernoNotices="Q_MernoNotices";
	//游客注册
	public final static String T_GuestRegister="T_GuestRegister";
	//游客登录
	public final static String T_GuestLogin="T_GuestLogin";
	//游客设置收藏商家
	public final static String T_SetFavMerno="T_SetFavMerno";
	//游客查询收藏商家
	public final static String Q_MyFavMernos="Q_MyFavMernos";
}
