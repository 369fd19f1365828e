package com.zenvolio.utils;

public class ChineseCharToEn {

	/**
	 * The lower-case initials of each character's pinyin, 北京 → bj.
	 */
	public static String getFirstLetter(String str) {
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			String spell = CnToSpell.toPinYin(str.substring(i, i + 1));
			if (spell.length() > 0) {
				letters.append(spell.charAt(0));
			}
		}
		return letters.toString();
	}
}
