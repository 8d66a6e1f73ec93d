package com.galdarix.shuizhidao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class TimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Epoch milliseconds as text to "yyyy-MM-dd"; null or non-numeric text gives "".
	 */
	public static String strLongToStr(String time) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * A picked date such as "1990-5-1" to "1990-05-01"; text that is no date comes back unchanged.
	 */
	public static String strDateToStr(String date) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		try {
			return format.format(format.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
