/*
 * Extension functions on Context for hiding the keyboard, toasts, and a modal loading spinner.
 * They also launch the payment screen and read Play services and package version info. Loading
 * dialogs made inside a ComponentActivity dismiss themselves when that activity is destroyed.
 */
package kr.pelvara.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.gms.common.GoogleApiAvailability

import app.common.CommonApp

import kr.pelvara.common.R

import kr.pelvara.common.payment.PaymentActivity

fun Context.hideKeyboard() {
    // The receiver must be an Activity, or this cast throws ClassCastException.
    val activity = this as Activity
    val imm = CommonApp.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The window token of the activity's content view is used, so whichever field holds focus in
    // that window loses its keyboard.
    var view = activity.window.decorView.findViewById<View>(android.R.id.content)
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, resId, duration).show()

fun Context.showToastMessage(message: String, duration: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(this, message, duration).show()

fun Context.createLoadingDialog(): Dialog {
    val dialog = Dialog(this)
    (this as? androidx.activity.ComponentActivity)?.lifecycle?.addObserver(object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    })
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(ProgressBar(this))
    // Back and outside touches cannot close it, so the caller must dismiss it.
    dialog.setCancelable(false)
    dialog.window!!.decorView.setBackgroundResource(R.color.loading_dialog_background)
    // Zero dim leaves the screen behind the spinner undimmed.
    dialog.window!!.setDimAmount(0f)
    dialog.window!!.setBackgroundDrawableResource(R.color.loading_dialog_background)
    return dialog
}

fun Context.showLoadingDialog(): Dialog {
    // Returns the dialog already shown, so the caller keeps it to dismiss later.
    return createLoadingDialog().apply { show() }
}

fun Context.startPaymentActivity() {
    // The class name comes from a string resource, so a module can point it at its own payment
    // activity. If that class cannot be loaded, the common PaymentActivity opens instead.
    val paymentActivityClassName = getString(R.string.payment_activity)
    try {
        val klass = Class.forName(paymentActivityClassName)
        startActivity(Intent(this, klass))
    } catch (e: ClassNotFoundException) {
        startActivity(Intent(this, PaymentActivity::class.java))
    }
}

fun Context.isPlayServicesAvailable(): Boolean {
    val googleAPI = GoogleApiAvailability.getInstance()
    val result = googleAPI.isGooglePlayServicesAvailable(this)
    // 0 is ConnectionResult.SUCCESS. Any other status, such as missing or outdated services, gives
    // false.
    return result == 0
}

/**
 * Returns 0 when the package lookup fails.
 */
fun Context.getVersionCode(): Int {
    val packageInfo: PackageInfo?
    var versionCode = 0
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
        versionCode = packageInfo.versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionCode
}

/**
 * Returns the initial value when the package lookup fails.
 */
fun Context.getVersionName(): String {
    val packageInfo: PackageInfo?
    var versionName = ""
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
        versionName = packageInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionName
}

/**
 * Delegates to ContextCompat, which resolves the color the same way on every API level.
 */
fun Context.getColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}
