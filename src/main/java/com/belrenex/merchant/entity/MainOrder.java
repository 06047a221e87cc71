/*
 * Extends BaseOrder with detail-only data: order type, amount, finish time, driver name and phone,
 * and the rating as a nested Comment.
 */
package com.belrenex.merchant.entity;

/**
 * 订单详情
 */
public class MainOrder extends BaseOrder {

	private String orderType;// 订单类型
	/**
	 * A Float object, unlike Order's string amount, so it can be null. Unboxing it to a float
	 * without a check throws NullPointerException.
	 */
	private Float amount;// 订单金额
	private String endTime;// 完成时间
	private String driverName;// 司机姓名
	private String driverPhone;// 司机电话
	private Comment comment;// 评价

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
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
}
