/*
 * Stateless string checks for phone and identity numbers, plus card-number masking.
 */
package com.obmenex.utils;

/**
 * 手机号、身份证号校验，卡号掩码
 */
public class RfbUtil {

	private static final int[] ID_WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK = "10X98765432";

	/**
	 * 11位大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit. Eleven digits starting with 1 and then 3–9 pass;
		// spaces or a +86 prefix fail.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 居民身份证号：15位，或18位且校验码正确
	 */
	public static boolean IsIDcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		String monthDay = "(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])";
		// The 15-digit form has no century and no check digit, so only its shape and its month/day
		// ranges are checked.
		if (idcard.matches("[1-9]\\d{7}" + monthDay + "\\d{3}")) {
			return true;
		}
		if (!idcard.matches("[1-9]\\d{5}(18|19|20)\\d{2}" + monthDay + "\\d{3}[\\dXx]")) {
			return false;
		}
		// The weighted sum of the first 17 digits, modulo 11, indexes ID_CHECK: a remainder of 2
		// expects X and 0 expects 1. A lower-case x is accepted through toUpperCase.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * ID_WEIGHT[i];
		}
		return ID_CHECK.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	/**
	 * 注册页面的调用形式，校验同 IsIDcard
	 */
	public static boolean NewIsIDcard(String idcard) {
		return IsIDcard(idcard);
	}

	/**
	 * 卡号前6后4，中间变星号，如 6222021234567890 变 622202******7890
	 */
	public static String maskCardNumber(String card) {
		// Needs at least 10 characters. Every middle character becomes a star, keeping the count,
		// so 16 characters keep 6 and 4 and star 6.
		return card.substring(0, 6) + card.substring(6, card.length() - 4).replaceAll("[\\d\\D]", "*") + card.substring(card.length() - 4);
	}
}
