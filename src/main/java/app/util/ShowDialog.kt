package app.util

import androidx.fragment.app.FragmentActivity

/** The Kotlin form of [DialogKt.showDialog]: named arguments, each defaulting to null. */
fun FragmentActivity?.showDialog(title: String? = null, message: String? = null, positive: String? = null,
                                 onPositiveFunc: (() -> Unit)? = null, onCancelFunc: (() -> Unit)? = null) =
    DialogKt.showDialog(this, title, message, positive, onPositiveFunc, onCancelFunc)
