/*
 * Profile of a merchant, also used for the logged-in one kept in Macro.merchant. It covers
 * certification status, balance, shop details and a default pickup point. Nearly every value is a
 * string; only id is numeric. It is Serializable, and setters do no checking.
 */
package com.belrenex.merchant.entity;

import java.io.Serializable;

/**
 * 商家（登录后缓存的当前商家）
 */
public class Merchant implements Serializable {

	/**
	 * id is an Integer while userId is a String. They are separate identifiers, so one cannot
	 * stand in for the other.
	 */
	private Integer id;// 商家ID
	private String userId;// 用户ID
	private String status;// 认证状态
	private String balance;// 余额
	private String brand;// 店铺名称
	/**
	 * A single comma-separated string, not split here. For example, "A,B" holds two categories.
	 */
	private String business;// 经营类目，逗号分隔
	private String logo;// 店铺标志
	private String imgs;// 店铺图片
	private String name;// 联系人
	private String mobile;// 登录手机号
	private String phone;// 座机
	/**
	 * Stored as text, unlike Order's Double quLat and quLng. Moving the default pickup point into
	 * an order therefore needs a conversion such as Double.valueOf("31.2").
	 */
	private String poiLat;// 默认取货点纬度
	private String poiLng;// 默认取货点经度
	/**
	 * The poi fields (name, phone, title, address, city, lat and lng) together form the default
	 * pickup point and line up with Order's qu fields.
	 */
	private String poiName;// 取货联系人
	private String poiPhone;// 取货电话
	private String poiTitle;// 取货点名称
	private String poiAddr;// 取货点地址
	private String poiCity;// 取货点城市

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPoiLat() {
		return poiLat;
	}

	public void setPoiLat(String poiLat) {
		this.poiLat = poiLat;
	}

	public String getPoiLng() {
		return poiLng;
	}

	public void setPoiLng(String poiLng) {
		this.poiLng = poiLng;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiPhone() {
		return poiPhone;
	}

	public void setPoiPhone(String poiPhone) {
		this.poiPhone = poiPhone;
	}

	public String getPoiTitle() {
		return poiTitle;
	}

	public void setPoiTitle(String poiTitle) {
		this.poiTitle = poiTitle;
	}

	public String getPoiAddr() {
		return poiAddr;
	}

	public void setPoiAddr(String poiAddr) {
		this.poiAddr = poiAddr;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}
}
