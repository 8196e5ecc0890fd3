/*
 * Format checks for phone numbers, passwords and verification codes; each rejects null, and
 * String.matches must match the whole string.
 */
package com.selsavan.util;

public class ValidatorUtil {

	/** 11位手机号码，以1开头 */
	public static boolean validPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 密码只能由数字和字母组成 */
	public static boolean validPwd(String pwd) {
		return pwd != null && pwd.matches("[0-9A-Za-z]+");
	}

	/** 验证码为6位数字 */
	public static boolean validCode(String code) {
		return code != null && code.matches("\\d{6}");
	}
}
