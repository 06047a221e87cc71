// Replacement for the Baidu map SDK's PoiResult, written for this app: one page of PoiSearch results.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 兴趣点搜索结果（一页）
 */
public class PoiResult {

	private final List<PoiInfo> allPoi;

	PoiResult(List<PoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	/** 本页的兴趣点；没有匹配时为空列表 */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
