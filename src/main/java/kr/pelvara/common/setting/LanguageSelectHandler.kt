/*
 * Handles a pick from the language dialog: it saves the chosen code under the preference key the
 * settings screen reads, then shows its display name in that screen's language label, ignoring the
 * index.
 */
package kr.pelvara.common.setting

import android.widget.TextView
import kr.pelvara.common.R
import app.util.LocaleUtils
import app.util.PrefUtils

/* 언어 선택 핸들러 */
class LanguageSelectHandler(private val activity: SettingActivity) : (String, Int) -> Unit {
	fun onLanguageSelected(item: String, which: Int) {
		PrefUtils.putString("priority.select.language", item)
		activity.findViewById<TextView>(R.id.text_language).text = LocaleUtils.getDisplayLanguage(item)
	}

	// Kotlin의 function type invoke 연산자를 구현
	override fun invoke(item: String, which: Int) {
		onLanguageSelected(item, which)
	}
}
