package com.belrenex.merchant.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null 或长度为 0 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 非 null 且去掉空白后不为空 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
