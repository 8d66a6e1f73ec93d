/*
 * Tells whether text is null or has no characters; whitespace alone counts as text.
 */
package com.galdarix.shuizhidao.util;

/**
 * 输入校验
 */
public class ValidateHelper {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
