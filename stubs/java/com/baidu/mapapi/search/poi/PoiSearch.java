// Replacement for the Baidu map SDK's PoiSearch, written for this app: searches the POI data file /poi.json shipped on the class path.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点搜索：在 /poi.json 中按城市和关键字（名称或地址包含）查找，每页 10 条
 */
public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;
	private static List<PoiInfo> allPois;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** 城市内搜索，结果在主线程通过 onGetPoiResult 返回 */
	public void searchInCity(PoiCitySearchOption option) {
		// Matching reads the whole list and filters it on the calling thread before the result is
		// posted, unlike the Baidu SDK, whose search is sent to Baidu's online service.
		List<PoiInfo> matched = new ArrayList<PoiInfo>();
		for (PoiInfo poi : loadPois()) {
			if (poi.city.equals(option.city)
					&& (poi.name.contains(option.keyword) || poi.address.contains(option.keyword))) {
				matched.add(poi);
			}
		}
		int from = Math.min(option.pageNum * PAGE_CAPACITY, matched.size());
		int to = Math.min(from + PAGE_CAPACITY, matched.size());
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(matched.subList(from, to)));
		final OnGetPoiSearchResultListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetPoiResult(result);
			}
		});
	}

	/** 读入数据文件（只读一次） */
	private static synchronized List<PoiInfo> loadPois() {
		if (allPois == null) {
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			try (InputStream in = PoiSearch.class.getResourceAsStream("/poi.json")) {
				JSONArray array = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < array.size(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.uid = o.getString("uid");
					poi.name = o.getString("name");
					poi.city = o.getString("city");
					poi.address = o.getString("address");
					poi.location = new LatLng(o.getDoubleValue("lat"), o.getDoubleValue("lng"));
					list.add(poi);
				}
			} catch (IOException e) {
				throw new RuntimeException("读取 /poi.json 失败", e);
			}
			allPois = list;
		}
		return allPois;
	}
}
