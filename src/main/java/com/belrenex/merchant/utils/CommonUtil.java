/*
 * Small helpers: convert an org.json object into a fastjson entity, check mainland mobile numbers,
 * and make a random id of 32 hex characters.
 */
package com.belrenex.merchant.utils;

import java.util.UUID;

import org.json.JSONObject;

import com.alibaba.fastjson.JSON;

/**
 * 通用工具
 */
public class CommonUtil {

	/** JSON 对象转为实体（null 返回 null） */
	public static <T> T fromJsonToJava(JSONObject obj, Class<T> cls) {
		if (obj == null) {
			return null;
		}
		// Round-trips through text: the org.json object is serialized to JSON and fastjson parses
		// that string into cls.
		return JSON.parseObject(obj.toString(), cls);
	}

	/** 大陆手机号：1 开头、第二位 3-9、共 11 位 */
	public static boolean isMobile(String mobile) {
		// matches needs the whole string to fit. For example, 13812345678 passes, while
		// 12812345678 fails on the second digit and a 12-digit number fails on length.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 唯一标识（去掉横线的 UUID） */
	public static String getUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
