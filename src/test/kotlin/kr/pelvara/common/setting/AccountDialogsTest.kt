/*
 * Robolectric tests that host each account dialog in a bare AppCompatActivity, drive it through
 * its views and check the effect on AppTestSupport's user and server. The nickname test checks two
 * things: an all-space name keeps the save button disabled and changes nothing, and a real name
 * loses every space before it reaches the callback and the user. The phone tests enter a number,
 * send a code, get one code refused, then verify successfully. One of them uses the SMS flow; the
 * other uses a Firebase flow whose token exchange answers 403 once. The policy test clicks every
 * link span in the text and then the agree button.
 */
package kr.pelvara.common.setting

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.dialog.NicknameChangeDialog
import app.dialog.PrivacyPolicyFragment
import com.google.firebase.auth.PhoneAuthProvider
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.settle
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import phoneverify.PhoneVerifyDialog
import java.time.Duration

/** The dialogs the main screen shows (nickname, phone verification, privacy policy), here in a plain activity. */
@RunWith(RobolectricTestRunner::class)
class AccountDialogsTest {
    @Before
    fun setUp() {
        // Runs before each test; every test here then reads the user and server that
        // AppTestSupport provides.
        AppTestSupport.start()
    }

    /**
     * Adds the dialog to a freshly set-up activity with commitNow, so its view exists when show
     * returns; the same instance is returned so callers can keep using it.
     */
    private fun <T : DialogFragment> show(dialog: T): T = dialog.also {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
            .beginTransaction().add(it, "dialog").commitNow()
    }

    /**
     * Views are looked up inside the dialog's own view; requireViewById throws instead of
     * returning null when the id is absent.
     */
    private fun DialogFragment.edit(id: Int) = requireView().requireViewById<EditText>(id)
    private fun DialogFragment.button(id: Int) = requireView().requireViewById<Button>(id)

    @Test
    fun nicknameIsSavedWithoutSpacesButBlankIsNotSent() {
        val me = AppTestSupport.me()
        val before = me.nickname
        var named: String? = null
        // The callback records the name the dialog reports, so the test can tell whether a save
        // went through.
        val dialog = show(NicknameChangeDialog().apply { callback = { named = it } })
        // Three spaces are blank once spaces are dropped, so save stays disabled and the click
        // below must leave the nickname unchanged.
        dialog.edit(R.id.editTextNickname).setText("   ")
        assertFalse(dialog.button(R.id.buttonSave).isEnabled)
        dialog.button(R.id.buttonSave).performClick()
        settle()
        assertEquals(before, me.nickname)
        // With an id of 42, "New Name 42" must come back as "NewName42": inner spaces are removed
        // too, not only the ends.
        dialog.edit(R.id.editTextNickname).setText("New Name ${me.id}")
        dialog.button(R.id.buttonSave).performClick()
        waitFor { named != null }
        assertEquals("NewName${me.id}", named)
        assertEquals(named, me.nickname)
        // A successful save dismisses the dialog by itself.
        waitFor { !dialog.isAdded }
    }

    @Test
    fun smsCodeVerifiesThePhoneAfterTheServerRefusedAWrongOne() {
        val me = AppTestSupport.me()
        val dialog = show(PhoneVerifyDialog())
        val phone = dialog.edit(R.id.editTextPhoneNumber)
        // Seven digits are too short, so sending stays disabled.
        phone.setText("0101234")
        assertFalse(dialog.button(R.id.buttonSendCode).isEnabled)
        // The hyphens are stripped as the text is set, and the cursor ends after the last of the
        // 11 digits.
        phone.setText("010-1234-5678")
        assertEquals("01012345678", phone.text.toString())
        assertEquals(11, phone.selectionStart)
        dialog.button(R.id.buttonSendCode).performClick()
        val timer = dialog.requireView().requireViewById<TextView>(R.id.textViewTimer)
        // The timer only becomes visible once the code has been sent.
        waitFor { timer.visibility == View.VISIBLE }
        // The countdown's last second re-enables sending; a second send counts down from 02:00 again.
        dialog.elapsedSeconds = 119
        // Idling one second runs the next countdown tick, which, with 119 seconds already counted,
        // is the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(dialog.button(R.id.buttonSendCode).isEnabled)
        // Reset so that the toast wait only matches a toast from this second send.
        ShadowToast.reset()
        dialog.button(R.id.buttonSendCode).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "인증코드가 전송되었습니다" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A second after the resend the display reads 02:00 again, and sending stays disabled
        // while the new count runs.
        assertEquals("02:00", timer.text.toString())
        assertFalse(dialog.button(R.id.buttonSendCode).isEnabled)
        // The code the test server issued for this number.
        val code = AppTestSupport.server.smsCode("01012345678")
        // Whichever code the server chose, this picks one that cannot match it.
        dialog.edit(R.id.editTextVerifyCode).setText(if (code == "000000") "111111" else "000000")
        dialog.button(R.id.buttonVerify).performClick()
        waitFor { ShadowToast.showedToast("인증에 실패했습니다") }
        // A refused code must not mark the user as verified.
        assertFalse(me.completeAuth)
        dialog.edit(R.id.editTextVerifyCode).setText(code)
        dialog.button(R.id.buttonVerify).performClick()
        waitFor { !dialog.isAdded }
        assertTrue(me.completeAuth)
    }

    @Test
    fun phoneSignInVerifiesThroughFirebase() {
        val me = AppTestSupport.me()
        // Switches the test server to Firebase sign-in; the finally block puts "sms" back so that
        // later tests keep the SMS flow.
        AppTestSupport.server.authType = "firebase"
        try {
            // The number the dialog gets, 01098765432, is expected in the form +821098765432, with
            // the leading 0 dropped and +82 added.
            PhoneAuthProvider.setTestCode("+821098765432", "123456")
            val dialog = show(PhoneVerifyDialog())
            dialog.edit(R.id.editTextPhoneNumber).setText("01098765432")
            dialog.button(R.id.buttonSendCode).performClick()
            waitFor { dialog.requireView().requireViewById<TextView>(R.id.textViewTimer).visibility == View.VISIBLE }
            dialog.edit(R.id.editTextVerifyCode).setText("123456")
            // The server refuses the ID token: the dialog stays, then a second try is accepted.
            val app = AppTestSupport.retrofit
            // A copy of the app's Retrofit whose client answers any path ending in auth/token with
            // 403 and passes all other requests through; the verify click inside the block gets
            // the 403, and the click after the block does not.
            AppTestSupport.withApi(app.newBuilder().client((app.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
                if (!chain.request().url.encodedPath.endsWith("auth/token")) chain.proceed(chain.request())
                else Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(403).message("Forbidden")
                    .body("""{"message":"Invalid token"}""".toResponseBody()).build()
            }.build()).build()) {
                dialog.button(R.id.buttonVerify).performClick()
                waitFor { ShadowToast.showedToast("인증에 실패했습니다") }
            }
            // After the 403 the dialog stays open and the user stays unverified.
            assertTrue(dialog.isAdded)
            assertFalse(me.completeAuth)
            dialog.button(R.id.buttonVerify).performClick()
            waitFor { !dialog.isAdded }
            assertTrue(me.completeAuth)
        } finally {
            AppTestSupport.server.authType = "sms"
        }
    }

    @Test
    fun privacyPolicyLinksOpenTheirPagesAndAgreeCloses() {
        val dialog = show(PrivacyPolicyFragment())
        val text = dialog.requireView().requireViewById<TextView>(R.id.policy_text)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).forEach { it.onClick(text) }
        // Each nextStartedActivity call takes one intent off the queue, so the two calls read both
        // links; comparing sets ignores the order of the spans.
        val host = shadowOf(dialog.requireActivity())
        assertEquals(setOf("https://docs.example/policy/eula-last.html", "https://docs.example/policy/privacy-last.html"),
            setOf(host.nextStartedActivity.dataString, host.nextStartedActivity.dataString))
        // Agree closes the dialog.
        dialog.button(R.id.agree_button).performClick()
        waitFor { !dialog.isAdded }
    }
}
