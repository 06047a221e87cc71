// Replacement for AndBase's AbRequestParams, written for this app: form parameters of an AbHttpUtil POST.
package com.ab.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * 请求参数（键值对，按放入顺序）
 */
public class AbRequestParams {

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	/** 放入一个参数；键或值为 null 时不放 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** 表单编码（UTF-8）：a=1&b=2 */
	String getParamString() {
		return join(s -> URLEncoder.encode(s, StandardCharsets.UTF_8));
	}

	/** 不编码的 a=1&b=2，用于日志 */
	@Override
	public String toString() {
		return join(s -> s);
	}

	private String join(UnaryOperator<String> code) {
		return urlParams.entrySet().stream().map(e -> code.apply(e.getKey()) + "=" + code.apply(e.getValue()))
				.collect(Collectors.joining("&"));
	}
}
