/*
 * The order passed around in lists and while an order is being placed. It adds amount, pickup city
 * and coordinates, remarks and the ordering merchant to BaseOrder. Several fields have setters
 * only.
 */
package com.belrenex.merchant.entity;

/**
 * 订单（列表项及下单流程中传递的订单）
 */
public class Order extends BaseOrder {

	private String amount;// 订单金额
	private String quCity;// 取货点城市
	/**
	 * Being a Double object, null can stand for a pickup point that has not been chosen yet. quLng
	 * is expected to be set along with it.
	 */
	private Double quLat;// 取货点纬度，null 表示未选
	private Double quLng;// 取货点经度
	private String remarks;// 备注
	private Merchant merchant;// 下单商家

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setQuCity(String quCity) {
		this.quCity = quCity;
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

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
}
