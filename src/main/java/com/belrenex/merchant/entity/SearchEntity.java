/*
 * One address search result (place id, name, city, address and coordinates), as listed by
 * SearchEntityAdapter. The constructor sets everything, and only the address can change
 * afterwards.
 */
package com.belrenex.merchant.entity;

import java.io.Serializable;

/**
 * 地址搜索结果（取货点、送货点）
 */
public class SearchEntity implements Serializable {

	private String uid;// 地点ID
	private String name;// 名称
	private String city;// 城市
	private String address;// 地址
	private Double lat;// 纬度
	private Double lng;// 经度

	/**
	 * lat and lng arrive as primitive doubles and are boxed, so objects built here never have null
	 * coordinates.
	 */
	public SearchEntity(String uid, String name, String city, String address, double lat, double lng) {
		this.uid = uid;
		this.name = name;
		this.city = city;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The only setter, so the address is the one field that can be rewritten after construction.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}
}
