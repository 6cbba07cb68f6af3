/*
 * Offline format checks for identity card numbers and bank card numbers; both return false for
 * null and trim the input first. An ID number must have a known region prefix and a real,
 * non-future birth date, and an 18-digit one must also match its weighted check character. A bank
 * card number must pass the Luhn sum.
 */
package com.zenrerel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号与银行卡号的校验。
 */
public class CardAuthUtils {

	/** 身份证前两位：省级行政区代码 */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91" };

	/** 18 位身份证前 17 位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模 11 对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 15 位或 18 位身份证号：地区码、出生日期，18 位的还要核对最后一位校验码。
	 */
	public static boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		idcard = idcard.trim();
		if (idcard.length() == 15) {
			// Fifteen-digit numbers hold a two-digit year in characters 6 to 11, so "19" is put in
			// front before the date check.
			return isDigits(idcard) && isProvince(idcard.substring(0, 2))
					&& isBirthday("19" + idcard.substring(6, 12));
		}
		if (idcard.length() != 18) {
			return false;
		}
		String body = idcard.substring(0, 17);
		if (!isDigits(body) || !isProvince(idcard.substring(0, 2)) || !isBirthday(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits modulo 11 selects the expected last character. A
		// remainder of 2 means 'X', and a lowercase x is accepted too.
		return Character.toUpperCase(idcard.charAt(17)) == CHECK_CODES[sum % 11];
	}

	/**
	 * 银行卡号：13 到 19 位数字，并通过 Luhn 校验（最后一位是校验位）。
	 */
	public static boolean checkBankCard(String cardId) {
		if (cardId == null) {
			return false;
		}
		cardId = cardId.trim();
		if (cardId.length() < 13 || cardId.length() > 19 || !isDigits(cardId)) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int d = cardId.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				// Every second digit from the right is doubled and reduced by 9 when above 9; for
				// example, 8 becomes 16, then 7.
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		// An empty string does not count as digits.
		return s.length() > 0;
	}

	private static boolean isProvince(String code) {
		for (String p : PROVINCE_CODES) {
			if (p.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** yyyyMMdd 是真实存在且不晚于今天的日期 */
	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
