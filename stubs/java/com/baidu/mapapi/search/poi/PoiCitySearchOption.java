// Replacement for the Baidu map SDK's PoiCitySearchOption, written for this app: city, keyword and page of a PoiSearch.
package com.baidu.mapapi.search.poi;

/**
 * 城市内搜索条件
 */
public class PoiCitySearchOption {
	String city;
	String keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** 页码，从 0 开始 */
	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
