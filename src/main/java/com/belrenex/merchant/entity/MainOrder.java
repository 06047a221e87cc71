package com.belrenex.merchant.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class MainOrder {

	private String id;// 订单ID
	private String status;// 订单状态
	private String orderType;// 订单类型
	private String orderNum;// 订单号
	private Float amount;// 订单金额
	private String paidAmount;// 已付金额
	private String quTitle;// 取货点名称
	private String quAddress;// 取货点地址
	private String quConnect;// 取货联系人
	private String quPhone;// 取货电话
	private String useTime;// 用车时间
	private String endTime;// 完成时间
	private String driverName;// 司机姓名
	private String driverPhone;// 司机电话
	private Comment comment;// 评价
	/** 副单由调用方解析 category 后逐个加入，fastjson 不填此列表 */
	@JSONField(deserialize = false)
	private List<ViceOrder> viceList = new ArrayList<ViceOrder>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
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

	public String getUseTime() {
		return useTime;
	}

	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public List<ViceOrder> getViceList() {
		return viceList;
	}
}
