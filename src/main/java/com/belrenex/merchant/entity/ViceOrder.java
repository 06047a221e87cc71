/*
 * One delivery point (sub-order) of an order: the receiving place and city, coordinates, receiver
 * contact, time slot, description, goods category, image and voice addresses, and its own status.
 * It is Serializable so it can travel inside BaseOrder's list.
 */
package com.belrenex.merchant.entity;

import java.io.Serializable;

/**
 * 副单（一个送货点）
 */
public class ViceOrder implements Serializable {

	private String reciveTitle;// 送货点名称
	private String reciveAddress;// 送货点地址
	private String reciveCity;// 送货点城市
	/**
	 * Being a Double object, null can mark a delivery point whose location has not been chosen;
	 * reciveLng is paired with it.
	 */
	private Double reciveLat;// 送货点纬度，null 表示未选
	private Double reciveLng;// 送货点经度
	private String reciveName;// 收货人
	private String recivePhone;// 收货电话
	private String timeSlot;// 送达时间
	private String describe;// 描述
	/**
	 * One string assembled by the caller; OrderViceAdapter prints it after "货物：" without splitting
	 * it.
	 */
	private String category;// 货物类别，调用方拼成一个字符串
	/**
	 * OrderViceAdapter passes this whole value to the image loader as one address, and hides the
	 * image when it is empty or null.
	 */
	private String goodsImgs;// 货物图片地址
	private String soundUrl;// 语音地址
	/**
	 * "0" here, while the main order's status is "7", makes OrderViceAdapter show this point's
	 * unfinished mark.
	 */
	private String status;// 副单状态

	public String getReciveTitle() {
		return reciveTitle;
	}

	public void setReciveTitle(String reciveTitle) {
		this.reciveTitle = reciveTitle;
	}

	public String getReciveAddress() {
		return reciveAddress;
	}

	public void setReciveAddress(String reciveAddress) {
		this.reciveAddress = reciveAddress;
	}

	public void setReciveCity(String reciveCity) {
		this.reciveCity = reciveCity;
	}

	public Double getReciveLat() {
		return reciveLat;
	}

	public void setReciveLat(Double reciveLat) {
		this.reciveLat = reciveLat;
	}

	public Double getReciveLng() {
		return reciveLng;
	}

	public void setReciveLng(Double reciveLng) {
		this.reciveLng = reciveLng;
	}

	public String getReciveName() {
		return reciveName;
	}

	public void setReciveName(String reciveName) {
		this.reciveName = reciveName;
	}

	public String getRecivePhone() {
		return recivePhone;
	}

	public void setRecivePhone(String recivePhone) {
		this.recivePhone = recivePhone;
	}

	public String getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getGoodsImgs() {
		return goodsImgs;
	}

	public void setGoodsImgs(String goodsImgs) {
		this.goodsImgs = goodsImgs;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
