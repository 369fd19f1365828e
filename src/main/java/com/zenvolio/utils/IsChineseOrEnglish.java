package com.zenvolio.utils;

public class IsChineseOrEnglish {

	/**
	 * True when the text holds at least one Chinese character; false for letters and for "".
	 */
	public static boolean isChinese(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (Character.UnicodeScript.of(str.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}
}
