package com.galdarix.shuizhidao.util;

/**
 * 相对时间
 */
public class DateUtil {

	/**
	 * Epoch milliseconds as text to the time since then: "刚刚", "5分钟前", "3小时前", "2天前", or
	 * the date after 30 days. Null or non-numeric text gives "".
	 */
	public static String getDistanceTimeNow(String inTime) {
		long time;
		try {
			time = Long.parseLong(inTime);
		} catch (NumberFormatException e) {
			return "";
		}
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return TimeUtil.strLongToStr(inTime);
	}
}
