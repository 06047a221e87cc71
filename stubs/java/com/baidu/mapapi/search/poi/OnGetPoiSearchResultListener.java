// Replacement for the Baidu map SDK's OnGetPoiSearchResultListener, written for this app: receives PoiSearch results.
package com.baidu.mapapi.search.poi;

/**
 * 兴趣点搜索结果监听
 */
public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
