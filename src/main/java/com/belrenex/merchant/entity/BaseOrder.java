/*
 * Holds the fields shared by list orders (Order) and order details (MainOrder): id, number,
 * status, paid amount, use time and the pickup point. Delivery points live in viceList, which
 * fastjson skips when parsing. Callers add them through the live list returned by getViceList. The
 * class and ViceOrder are both Serializable, so an order serializes together with its points.
 */
package com.belrenex.merchant.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单共有字段（订单列表项、订单详情）
 */
public class BaseOrder implements Serializable {

	private String id;// 订单ID
	private String orderNum;// 订单号
	/**
	 * A string code; OrderViceAdapter compares it with "7" to decide whether unfinished delivery
	 * points are marked.
	 */
	private String status;// 订单状态
	private String paidAmount;// 已付金额
	private String useTime;// 用车时间
	private String quTitle;// 取货点名称
	private String quAddress;// 取货点地址
	private String quConnect;// 取货联系人
	private String quPhone;// 取货电话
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

	/**
	 * Returns the field itself, not a copy, and there is no setter, so adding to this list is the
	 * only way to fill it. The field initializer makes it an empty list rather than null on a new
	 * object.
	 */
	public List<ViceOrder> getViceList() {
		return viceList;
	}
}
