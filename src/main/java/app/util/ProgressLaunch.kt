/*
 * Launches a coroutine that shows a loading dialog on the main thread, runs the caller's block in
 * the launch context, and then dismisses the dialog however the block ends.
 */
package app.util

import android.app.Dialog
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.pelvara.common.utils.createLoadingDialog
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun CoroutineScope.launchWithProgress(
    context: Context,
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) : Job {
    return launch(context = coroutineContext, start = start) {
        var dialog: Dialog? = null;
        // The dialog is created before the try, so an exception thrown here skips the dismissal
        // step.
        withContext(Dispatchers.Main) {
            dialog = context.createLoadingDialog()
            dialog?.show()
        }
        try {
            this.block()
        } finally {
            // Reached also when block throws or the launch is cancelled.
            withContext(NonCancellable + Dispatchers.Main) {
                // Without NonCancellable, withContext would throw at once in a cancelled coroutine
                // and the dialog would stay open.
                dialog?.dismiss()
            }
        }
    }
}
