/*
 * Maps a language code to its display name, with one shared instance kept in DISPLAY_NAME.
 */
package kr.pelvara.common.setting

import app.util.LocaleUtils

/* 언어 이름 매퍼 */
class LanguageNameMapper : (String) -> String {
	override fun invoke(code: String): String = LocaleUtils.getDisplayLanguage(code)

	companion object {
		val DISPLAY_NAME = LanguageNameMapper()
	}
}
