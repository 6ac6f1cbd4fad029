/*
 * Reads sizes from the activity's resources and theme; the bar getters return 0 instead of failing
 * when the value cannot be found.
 */
@file:JvmName("DisplayKt")

package app.util

import android.app.Activity
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity

/** Screen and bar sizes in px. */
fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

fun getStatusBarHeight(activity: Activity): Int = dimen(activity, "status_bar_height")

fun getNavigationBarHeight(activity: Activity): Int = dimen(activity, "navigation_bar_height")

fun getActionBarHeight(activity: AppCompatActivity): Int {
    val value = TypedValue()
    // resolveAttribute returns false when the theme lacks actionBarSize; otherwise the complex
    // dimension is converted, e.g. 56dp at density 2 gives 112 px.
    return if (activity.theme.resolveAttribute(kr.pelvara.common.R.attr.actionBarSize, value, true))
        TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics) else 0
}

/**
 * getIdentifier returns 0 for an unknown name, which is checked first because
 * getDimensionPixelSize would throw on that id.
 */
private fun dimen(activity: Activity, name: String): Int =
    activity.resources.getIdentifier(name, "dimen", "android").let { if (it == 0) 0 else activity.resources.getDimensionPixelSize(it) }
