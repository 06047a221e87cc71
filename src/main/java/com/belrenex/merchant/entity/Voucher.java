/*
 * A voucher with an id and a face value. The amount is a primitive float, so an unset value reads
 * as 0.
 */
package com.belrenex.merchant.entity;

import java.io.Serializable;

/**
 * 代金券
 */
public class Voucher implements Serializable {

	private String id;// 代金券ID
	private float amount;// 面额

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}
}
