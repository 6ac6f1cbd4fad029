package util

import androidx.appcompat.app.AlertDialog
import chatting.presenter.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kr.pelvara.common.R

/** Asks the user to confirm; on OK runs [block] in the activity's coroutine scope. */
fun confirmAndExecute(activity: BaseActivity, block: suspend CoroutineScope.() -> Unit) {
    // block runs only on OK. Cancel or dismissing the dialog leaves it unrun.
    AlertDialog.Builder(activity).setTitle(R.string.confirmTitle)
        .setPositiveButton(R.string.confirm) { _, _ -> activity.launch(block = block) }
        .setNegativeButton(R.string.cancel, null).show()
}
