/*
 * Builds the settings screen: on create it fills switches from the server user record and from
 * local preferences, then wires each row to a handler. Server-backed switches (alarm, search, room
 * accept) send their new state through the default provider inside a progress coroutine, while
 * local switches flip a preference key. The language row fetches enabled languages, sorts them
 * with LanguageNameComparator and opens a dialog whose LanguageSelectHandler writes the same
 * preference key that loadLanguageLabel reads and overwrites.
 */
package kr.pelvara.common.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import bus.RxBus
import com.google.android.material.switchmaterial.SwitchMaterial
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import dialog.ConfirmDialog
import event.ThemeChangedEvent
import kotlinx.coroutines.launch
import kr.pelvara.common.avatar.AvatarSelectActivity
import kr.pelvara.common.friend.BlockedUserActivity
import kr.pelvara.common.utils.ThemeMode
import kr.pelvara.common.utils.getVersionName
import kr.pelvara.common.utils.showToastMessage
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.startPaymentActivity
import kr.pelvara.common.setting.premium.AutoGreetingMessageActivity
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import locale.AppText
import picker.LanguageSelectDialog
import app.util.LocaleUtils
import app.util.PrefUtils
import app.util.ThemeKt.applyTheme
import app.util.getDefaultProvider
import app.util.launchWithProgress

/* 설정 화면 */
class SettingActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_setting)
		setTitle(R.string.settings)

		// The user fetch runs in a coroutine so the screen draws at once; the three server
		// switches keep whatever state the layout gave them until the body arrives, and stay that
		// way if it is null.
		launch {
			val user = getDefaultProvider().getRanchatUser().body()
			if (user != null) {
				findViewById<SwitchMaterial>(R.id.switch_alarm).isChecked = user.useAlarm
				findViewById<SwitchMaterial>(R.id.switch_search).isChecked = user.useSearch
				findViewById<SwitchMaterial>(R.id.switch_room_accept).isChecked = user.useAllowRoomAccept
			}
		}

		// These local-only flags default to false, so a fresh install shows them off.
		findViewById<SwitchMaterial>(R.id.switch_do_not_ask_gender).isChecked = PrefUtils.getBoolean("do.not.ask.gender", false)
		findViewById<SwitchMaterial>(R.id.switch_do_not_vibration).isChecked = PrefUtils.getBoolean("do.not.vibration", false)
		// 테마가 다크 일 경우 스위치의 체크를 켬으로 변경한다.
		findViewById<SwitchMaterial>(R.id.switch_dark_theme).isChecked = (PrefUtils.getString("theme.mode", ThemeMode.LIGHT.name) == ThemeMode.DARK.name)

		val isSendByEnter = PrefUtils.getBoolean("send.by.enter", false)
		findViewById<SwitchMaterial>(R.id.switch_send_by_enter).isChecked = isSendByEnter

		// 기본 언어
		loadLanguageLabel()

		// Appends the version name in parentheses after the localized version label.
		findViewById<TextView>(R.id.text_version).text = getString(R.string.version) + " (${getVersionName()})"
		findViewById<RelativeLayout>(R.id.layout_language).setOnClickListener {
			launchWithProgress(this@SettingActivity) {
				val languages = getDefaultProvider().getEnableLanguages().body()
				if (languages != null) {
					// Sorting by display name rather than code lists languages alphabetically as
					// users read them; a null body opens no dialog.
					val sortedLanguages = languages.sortedWith(LanguageNameComparator())

					val dialog = LanguageSelectDialog(
						sortedLanguages,
						onSelected = LanguageSelectHandler(this@SettingActivity),
						labelOf = LanguageNameMapper.DISPLAY_NAME
					)
					// The dialog is added as a tagged fragment, so the fragment manager owns it.
					supportFragmentManager.beginTransaction().add(dialog, "selectLanguageDialog").commit()
				}
			}
		}
		findViewById<SwitchMaterial>(R.id.switch_alarm).setOnCheckedChangeListener { buttonView, isChecked ->
			launchWithProgress(this@SettingActivity) {
				// Reads the state from the view rather than the lambda argument; both hold the new
				// state when the listener runs, and the call runs under a progress indicator.
				getDefaultProvider().updateAlarmUse(findViewById<SwitchMaterial>(R.id.switch_alarm).isChecked)
			}
		}
		findViewById<SwitchMaterial>(R.id.switch_search).setOnCheckedChangeListener { buttonView, isChecked ->
			launchWithProgress(this@SettingActivity) {
				getDefaultProvider().updateSearchUse(findViewById<SwitchMaterial>(R.id.switch_search).isChecked)
			}
		}
		findViewById<SwitchMaterial>(R.id.switch_room_accept).setOnCheckedChangeListener { buttonView, isChecked ->
			launchWithProgress(this@SettingActivity) {
				getDefaultProvider().updateAllowRoomAccept(findViewById<SwitchMaterial>(R.id.switch_room_accept).isChecked)
			}
		}
		findViewById<SwitchMaterial>(R.id.switch_do_not_ask_gender).setOnCheckedChangeListener { buttonView, isChecked ->
			val enabled = !PrefUtils.getBoolean("do.not.ask.gender", false)
			findViewById<SwitchMaterial>(R.id.switch_do_not_ask_gender).isChecked = enabled
			PrefUtils.putBoolean("do.not.ask.gender", enabled)
		}
		findViewById<SwitchMaterial>(R.id.switch_do_not_vibration).setOnCheckedChangeListener { buttonView, isChecked ->
			val enabled = !PrefUtils.getBoolean("do.not.vibration", false)
			findViewById<SwitchMaterial>(R.id.switch_do_not_vibration).isChecked = enabled
			PrefUtils.putBoolean("do.not.vibration", enabled)
		}
		findViewById<SwitchMaterial>(R.id.switch_send_by_enter).setOnCheckedChangeListener { buttonView, isChecked ->
			val enabled = !PrefUtils.getBoolean("send.by.enter", false)
			findViewById<SwitchMaterial>(R.id.switch_send_by_enter).isChecked = enabled
			PrefUtils.putBoolean("send.by.enter", enabled)
		}
		findViewById<SwitchMaterial>(R.id.switch_dark_theme).setOnCheckedChangeListener { buttonView, isChecked ->
			var themeMode = ThemeMode.LIGHT
			// isDark is true when the stored mode is LIGHT or missing (default LIGHT), so each
			// change flips the saved mode: LIGHT becomes DARK and DARK becomes LIGHT.
			val isDark = PrefUtils.getString("theme.mode", ThemeMode.LIGHT.name) == ThemeMode.LIGHT.name
			findViewById<SwitchMaterial>(R.id.switch_dark_theme).isChecked = isDark
			if (isDark) {
				themeMode = ThemeMode.DARK
			}
			// The mode is saved before applyTheme(null) and before ThemeChangedEvent is posted, so
			// subscribers reading theme.mode see the new value.
			PrefUtils.putString("theme.mode", themeMode.name)
			applyTheme(null)

			// 테마 변경 완료 후 이벤트 처리
			RxBus.getInstance().post(ThemeChangedEvent())
		}
		findViewById<TextView>(R.id.text_blocked_user).setOnClickListener {
			startActivity(Intent(this, BlockedUserActivity::class.java))
		}
		findViewById<TextView>(R.id.text_delete_account).setOnClickListener {
			val dialog = ConfirmDialog()
			dialog.setOnConfirmListener { okPressed ->
				if (okPressed) {
					// This runs in the dialog's progress scope; only a non-null delete response
					// shows the toast and finishes this activity along with those below it sharing
					// its affinity, so a null response leaves the screen open.
					dialog.launchWithProgress(this@SettingActivity) {
						getDefaultProvider().deleteRanchatUser().body()?.let {
							this@SettingActivity.showToast(R.string.account_deleted)
							ActivityCompat.finishAffinity(this@SettingActivity)
						}
					}
				}
			}
			supportFragmentManager.beginTransaction().add(dialog, "deleteAccountDialog").commit()
		}
		findViewById<TextView>(R.id.text_privacy_policy).setOnClickListener {
			val intent = Intent("android.intent.action.VIEW")
			// The Korean policy page is used only when the app locale language is exactly "ko";
			// every other locale gets the other page.
			val uri = if (AppText.getLocale().language == "ko") {
				"https://legal.example/policy/privacy.html"
			}
			else {
				"https://legal.example/policy/privacy-en.html"
			}
			intent.setData(Uri.parse(uri))
			startActivity(intent)
		}
		findViewById<TextView>(R.id.text_eula).setOnClickListener {
			val intent = Intent("android.intent.action.VIEW")
			// Same locale rule as the privacy policy, choosing between the two EULA pages.
			val uri = if (AppText.getLocale().language == "ko") {
				"https://legal.example/policy/eula.html"
			}
			else {
				"https://legal.example/policy/eula-last.html"
			}
			intent.setData(Uri.parse(uri))
			startActivity(intent)
		}
		findViewById<TextView>(R.id.text_auto_greeting_message).setOnClickListener {
			launchWithProgress(this@SettingActivity) {
				// Premium status is fetched on each tap: a null user does nothing, a non-premium
				// user gets a toast and the payment screen, and only premium users reach the
				// greeting editor.
				val user = getDefaultProvider().getRanchatUser().body()
				user?.let {
					if (!it.premium) {
						val msg = this@SettingActivity.getString(R.string.only_premium)
						this@SettingActivity.showToastMessage(msg)
						this@SettingActivity.startPaymentActivity()
						return@launchWithProgress
					}
					startActivity(Intent(this@SettingActivity, AutoGreetingMessageActivity::class.java))
				}
			}
		}
		findViewById<TextView>(R.id.text_premium_subscription).setOnClickListener {
			startActivity(Intent(this@SettingActivity, PremiumSubscriptionActivity::class.java))
		}
		// 아래 항목들은 클릭만 받고 아무 동작도 하지 않는다.
		findViewById<RelativeLayout>(R.id.layout_no_action_1).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_no_action_2).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_no_action_3).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_no_action_4).setOnClickListener {
		}
		// The empty listener makes the version label accept clicks without doing anything.
		findViewById<TextView>(R.id.text_version).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_no_action_5).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_no_action_6).setOnClickListener {
		}
		findViewById<RelativeLayout>(R.id.layout_avatar).setOnClickListener {
			startActivity(Intent(this@SettingActivity, AvatarSelectActivity::class.java))
		}
	}

	/**
	 * Shows the saved language at once, then, when the country call returns a body, replaces both
	 * the label and the saved code with that country's language code, overwriting any earlier
	 * pick.
	 */
	private fun loadLanguageLabel() {
		// A null code (nothing saved yet) leaves the label as the layout set it until the server
		// reply arrives.
		val code = PrefUtils.getString("priority.select.language", null)
		code?.let {
			val languageName = LocaleUtils.getDisplayLanguage(it)
			findViewById<TextView>(R.id.text_language).text = languageName
		}

		launch {
			val country = getDefaultProvider().getMyCountry().body()
			country?.let {
				val languageName = LocaleUtils.getDisplayLanguage(it.languageCode)
				findViewById<TextView>(R.id.text_language).text = languageName
				PrefUtils.putString("priority.select.language", it.languageCode)
			}
		}
	}
}
