// Replacement for the Baidu map SDK's PoiDetailResult, written for this app: only its type is used (detail search is not called).
package com.baidu.mapapi.search.poi;

/**
 * 兴趣点详情结果
 */
public class PoiDetailResult {
}
