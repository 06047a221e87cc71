package com.belrenex.merchant.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单（列表项及下单流程中传递的订单）
 */
public class Order implements Serializable {

	private String id;// 订单ID
	private String orderNum;// 订单号
	private String status;// 订单状态
	private String amount;// 订单金额
	private String paidAmount;// 已付金额
	private String useTime;// 用车时间
	private String quTitle;// 取货点名称
	private String quAddress;// 取货点地址
	private String quCity;// 取货点城市
	private String quConnect;// 取货联系人
	private String quPhone;// 取货电话
	private Double quLat;// 取货点纬度，null 表示未选
	private Double quLng;// 取货点经度
	private String remarks;// 备注
	private Merchant merchant;// 下单商家
	/** 副单由调用方解析 category 后逐个加入，fastjson 不填此列表 */
	@JSONField(deserialize = false)
	private List<ViceOrder> viceList = new ArrayList<ViceOrder>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getQuTitle() {
		return quTitle;
	}

	public void setQuTitle(String quTitle) {
		this.quTitle = quTitle;
	}

	public String getQuAddress() {
		return quAddress;
	}

	public void setQuAddress(String quAddress) {
		this.quAddress = quAddress;
	}

	public String getQuCity() {
		return quCity;
	}

	public void setQuCity(String quCity) {
		this.quCity = quCity;
	}

	public String getQuConnect() {
		return quConnect;
	}

	public void setQuConnect(String quConnect) {
		this.quConnect = quConnect;
	}

	public String getQuPhone() {
		return quPhone;
	}

	public void setQuPhone(String quPhone) {
		this.quPhone = quPhone;
	}

	public Double getQuLat() {
		return quLat;
	}

	public void setQuLat(Double quLat) {
		this.quLat = quLat;
	}

	public Double getQuLng() {
		return quLng;
	}

	public void setQuLng(Double quLng) {
		this.quLng = quLng;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public List<ViceOrder> getViceList() {
		return viceList;
	}
}
