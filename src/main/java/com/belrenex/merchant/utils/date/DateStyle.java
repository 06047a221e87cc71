/*
 * Date patterns for DateUtil; the only one is yyyy-MM-dd.
 */
package com.belrenex.merchant.utils.date;

/**
 * 日期格式
 */
public enum DateStyle {

	YYYY_MM_DD("yyyy-MM-dd");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
