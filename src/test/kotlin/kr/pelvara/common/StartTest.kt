package kr.pelvara.common

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import app.util.PrefUtils
import com.google.firebase.messaging.FirebaseMessaging
import app.common.CommonApp
import kr.pelvara.common.common.RanchatApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        AppTestSupport.start()
    }

    @Test
    fun startsToTheMainScreenWithTheStandInToken() {
        // Runs the queued startup work, so the token is stored before it is compared.
        shadowOf(Looper.getMainLooper()).idle()
        var token: String? = null
        // The listener fires on the main looper, so token stays null until the next idle.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(token, PrefUtils.getString("fcm.token", null))

        val activity = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.app_name), activity.title)
        assertEquals(activity.getString(R.string.connect), activity.requireViewById<TextView>(R.id.connect_button).text)
    }

    @Test
    fun appliesTheThemeFromPreferences() {
        PrefUtils.putString("theme.mode", "DARK")
        (RuntimeEnvironment.getApplication() as RanchatApplication).onCreate()
        // DARK maps to night mode on; LIGHT, below, maps to off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        PrefUtils.putString("theme.mode", "LIGHT")
        (RuntimeEnvironment.getApplication() as RanchatApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun tracksTheCurrentActivityUntilItIsDestroyed() {
        val controller = Robolectric.buildActivity(ChattingActivity::class.java).setup()
        // The activity becomes current once it is set up, and destroying it must clear the
        // reference.
        assertSame(controller.get(), CommonApp.currentActivity)
        controller.pause().stop().destroy()
        assertNull(CommonApp.currentActivity)
    }
}
