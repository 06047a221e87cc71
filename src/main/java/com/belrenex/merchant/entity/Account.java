/*
 * Holds one recharge record (amount, method and time), kept as strings exactly as set, with no
 * checks.
 */
package com.belrenex.merchant.entity;

/**
 * 充值记录
 */
public class Account {

	private String amount;// 金额
	private String type;// 充值方式
	private String createDate;// 时间

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
