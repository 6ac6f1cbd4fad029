/*
 * Payload for a new connection. Its handle saves the payload's user id, nickname, sender token,
 * client type, gender and avatar through AppText and shows the preferred-gender result. It then
 * may acknowledge the matching history and finally runs the base flow. Only a SUCCESS result posts
 * the remaining points as a RemainPointEvent. getChatMessage puts the country name into the
 * stranger_in format string to make a system line. getNoticeMessage wraps the notice text the same
 * way.
 */
package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.Keep
import session.AppText
import app.common.CommonApp
import event.RemainPointEvent
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.R
import bus.RxBus
import app.util.LocaleUtils.getCountryName
import app.util.getDefaultProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

@Keep
class ConnectFcmDto(
    val userId: Long,
    val clientType: String,
    val countryCode: String,
    val nickname: String,
    val gender: Gender,
    private val remainPoint: Int,
    private val preferGenderResult: PreferGenderResult,
    private val avatarLink: String,
    private val matchingHistoryId: Long,
    private val notice: String
) : AbstractFcmDto() {

    override fun getChatMessage(): Message {
        var message = CommonApp.application.getString(R.string.stranger_in)
        val countryName = getCountryName(countryCode)
        message = java.lang.String.format(message, countryName)
        return Message(message, MessageType.SYSTEM, null, Date(), true, false, false, null, 0L, null)
    }

    fun getNoticeMessage() = Message(notice, MessageType.SYSTEM, null, Date(), true, false, false, null, 0L, null)

    override fun handle(context: Context, intent: Intent) {
        AppText.saveUserId(userId)
        AppText.saveNickname(nickname)
        // fromToken comes from the base class and is saved as it is, even when it is null.
        AppText.saveFromToken(fromToken)
        AppText.saveClientType(clientType)
        AppText.saveGender(gender.name)
        AppText.saveAvatarLink(avatarLink)

        // This runs for every result; NONE shows nothing.
        preferGenderResult.showToast()
        if (preferGenderResult == PreferGenderResult.SUCCESS) {
            RxBus.getInstance().post(RemainPointEvent(remainPoint))
        }
        // A zero id means there is no history to acknowledge, so no request is sent.
        if (matchingHistoryId != 0L) {
            // A failed request is caught inside the coroutine, so it cannot crash the app.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    getDefaultProvider().acknowledgeMatchingHistory(matchingHistoryId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The base flow runs last, so the AppText values are already stored when its RxBus post
        // and broadcast reach listeners.
        super.handle(context, intent)
    }

    @Keep
    enum class PreferGenderResult {
        SUCCESS {
            override fun showToast() {
                // This posts to the main looper because a Toast must be shown on the main thread,
                // whatever thread handle runs on.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(CommonApp.application, R.string.prefer_gender_success, Toast.LENGTH_SHORT).show()
                }
            }
        },
        FAILURE {
            override fun showToast() {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(CommonApp.application, R.string.prefer_gender_failure, Toast.LENGTH_SHORT).show()
                }
            }
        },
        NONE {
            override fun showToast() {}
        };

        /**
         * Each constant gives its own toast behavior. Internal visibility keeps the method inside
         * the module.
         */
        internal abstract fun showToast()
    }
}
