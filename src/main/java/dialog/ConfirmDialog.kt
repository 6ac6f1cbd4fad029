package dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.dialog.BaseDialog
import kr.pelvara.common.R

/**
 * Asks the user to confirm. The listener gets true for OK and false for Cancel; Cancel closes the
 * dialog, while OK leaves it open for the listener's work, which runs in the dialog's scope.
 */
class ConfirmDialog : BaseDialog() {

    /**
     * Does nothing until a listener is set, so a press before then is ignored.
     */
    private var onConfirm: (okPressed: Boolean) -> Unit = {}

    init {
        setContentLayoutId(R.layout.dialog_confirm)
    }

    fun setOnConfirmListener(listener: (okPressed: Boolean) -> Unit) {
        onConfirm = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonConfirm).setOnClickListener { onConfirm(true) }
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // The listener runs before dismiss, while the dialog is still showing.
            onConfirm(false)
            dismiss()
        }
    }
}
