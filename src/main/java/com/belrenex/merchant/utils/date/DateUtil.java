/*
 * Formats a Date with a DateStyle pattern, building a new SimpleDateFormat on each call so no
 * formatter instance is shared.
 */
package com.belrenex.merchant.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	/** 按格式把日期转为文字 */
	public static String DateToString(Date date, DateStyle dateStyle) {
		return new SimpleDateFormat(dateStyle.getValue(), Locale.CHINA).format(date);
	}
}
