/*
 * Turns Chinese text into toneless lower-case pinyin through pinyin4j, building a new output
 * format on every call; ChineseCharToEn calls it one character at a time.
 */
package com.zenvolio.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CnToSpell {

	/**
	 * Lower-case pinyin without tones or separators, 北京 → beijing. Other characters stay as they
	 * are.
	 */
	public static String toPinYin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// The true flag keeps characters that have no pinyin.
			return PinyinHelper.toHanYuPinyinString(str, format, "", true);
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
}
