package com.mobile.chopstick.portal.util;

import java.util.regex.Pattern;

/**
 * Checks on what the user typed in the login and profile forms.
 */
public final class TextUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

	// A mobile number, optionally with a country code: digits only, 7 to 15 of them.
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{7,15}$");

	private TextUtil() {
	}

	/**
	 * null and "" are both empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * A null address gives false instead of a NullPointerException from the matcher.
	 */
	public static boolean checkEmail(String mail) {
		return mail != null && EMAIL.matcher(mail).matches();
	}

	/**
	 * False for null or "", never throws.
	 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
