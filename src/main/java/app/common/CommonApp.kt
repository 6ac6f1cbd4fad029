package app.common

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.annotation.StringRes

import chatting.presenter.BaseActivity

/**
 * Holds the application and the screen currently in front, for code that has no context of its own.
 */
object CommonApp {
    /**
     * init must run first. Until then, application, context, isDebug and getString throw
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application

    val context: Context
        get() = application

    /** The most recently resumed screen; null once it is destroyed. */
    var currentActivity: BaseActivity? = null

    fun init(app: Application) {
        application = app
    }

    fun clearCurrentActivity() {
        currentActivity = null
    }

    /**
     * This reads the debuggable flag of the installed app.
     */
    fun isDebug(): Boolean = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun getString(@StringRes resId: Int): String = application.getString(resId)
}
