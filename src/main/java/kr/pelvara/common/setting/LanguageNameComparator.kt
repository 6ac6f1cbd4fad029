/*
 * Orders language codes by the display names LocaleUtils gives them, not by the codes.
 */
package kr.pelvara.common.setting

import app.util.LocaleUtils

/* 언어 이름 비교자 */
class LanguageNameComparator : Comparator<String> {
	override fun compare(o1: String, o2: String): Int {
		return compareValues(LocaleUtils.getDisplayLanguage(o1), LocaleUtils.getDisplayLanguage(o2))
	}
}
