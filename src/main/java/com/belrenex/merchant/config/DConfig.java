/*
 * Derives the API address, request parameters and the upload configuration from one server
 * setting. Each call reads the merchant.server system property again, so changing it redirects
 * later requests and uploads. Request parameters also read the login session shared in Macro.
 */
package com.belrenex.merchant.config;

import java.net.MalformedURLException;
import java.net.URL;

import com.ab.http.AbRequestParams;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * 接口配置
 */
public class DConfig {

	/** 服务器地址：系统属性 merchant.server，未设置时为正式地址 */
	public static String getServer() {
		return System.getProperty("merchant.server", "http://api.example");
	}

	/** 接口地址 */
	public static String getUrl() {
		return getServer() + "/f/api";
	}

	/** 接口参数：method 与 sessionId */
	public static AbRequestParams getAbRequestParams(String method) {
		AbRequestParams params = new AbRequestParams();
		params.put("method", method);
		// A missing session is sent as an empty string, so the sessionId key is present even
		// before login.
		params.put("sessionId", Macro.sessionId == null ? "" : Macro.sessionId);
		return params;
	}

	/** 七牛上传配置：上传到同一服务器 */
	public static Configuration getUploadConfig() {
		URL url;
		try {
			url = new URL(getServer());
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		return new Configuration.Builder()
				.zone(new FixedZone(new String[] { url.getHost() + ":" + port }))
				.useHttps(false).build();
	}
}
