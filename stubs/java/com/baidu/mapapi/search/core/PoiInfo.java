// Replacement for the Baidu map SDK's PoiInfo, written for this app: one place from PoiSearch.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * 兴趣点信息
 */
public class PoiInfo {
	public String uid;
	public String name;
	public String city;
	public String address;
	public LatLng location;
}
