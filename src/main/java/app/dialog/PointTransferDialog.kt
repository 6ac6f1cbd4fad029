/*
 * Shows the user's fetched point balance in a dialog, keeps the amount field a plain non-negative
 * integer, and transfers that amount to targetUserId. The transfer button is enabled only while
 * the amount is between 1 and the fetched balance. A successful transfer posts the reduced balance
 * on RxBus, shows a toast and closes the dialog.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.util.EditTextKt
import app.util.getDefaultProvider
import app.util.launchWithProgress
import kotlinx.coroutines.launch
import kr.pelvara.common.utils.showToastMessage
import bus.RxBus
import event.UserPointChangedEvent
import kr.pelvara.common.R

class PointTransferDialog : BaseDialog() {

    init {
        setContentLayoutId(R.layout.point_transfer_dialog)
    }

    /**
     * Must be set before Transfer is tapped, because the !! in onTransferClick throws on null.
     * nickname only fills the success toast.
     */
    var targetUserId: Long? = null
    var nickname: String = ""
    /**
     * Cached balance that stays 0 until the fetch succeeds, so 1..0 is empty and Transfer stays
     * disabled.
     */
    private var point: Int = 0

    // Views are looked up from the dialog's current view on every access
    private val textViewPoint: TextView
        get() = view?.findViewById<TextView>(R.id.textViewPoint) as TextView

    private val editTextPointAmount: EditText
        get() = view?.findViewById<EditText>(R.id.editTextPointAmount) as EditText

    private val buttonTransfer: Button
        get() = view?.findViewById<Button>(R.id.buttonTransfer) as Button

    private val buttonCancel: Button
        get() = view?.findViewById<Button>(R.id.buttonCancel) as Button

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launch {
            // If the response body is null, the balance stays 0 and the amount field is not
            // enabled here.
            getDefaultProvider().getRanchatUser().body()?.let {
                point = it.point

                textViewPoint.text = it.point.toString()
                editTextPointAmount.isEnabled = true
            }
        }


        EditTextKt.doAfterTextChanged(editTextPointAmount) {
            val amount = it.toIntOrNull()
            // Non-numeric or empty text is replaced with "0". That setText fires this listener
            // again, but "0" parses cleanly, so the second pass stops.
            if (amount == null) {
                editTextPointAmount.setText("0")
                editTextPointAmount.setSelection(1)
                return@doAfterTextChanged
            }
            // Strips forms such as leading zeros: "007" becomes "7" with the cursor at the end,
            // and the rerun sees equal strings and does not loop.
            if (it != amount.toString()) {
                editTextPointAmount.setText(amount.toString())
                editTextPointAmount.setSelection(amount.toString().length)
            }
            buttonTransfer.isEnabled = amount in 1..point
        }

        buttonTransfer.setOnClickListener(::onTransferClick)
        buttonCancel.setOnClickListener(::onCancelClick)
    }

    private fun onTransferClick(v: View) {
        // toInt relies on the listener having left only digits in the field.
        val amount = editTextPointAmount.text.toString().toInt()
        launchWithProgress(requireContext()) {
            getDefaultProvider().transferPoint(targetUserId!!, amount).body()?.let {
                // The new balance is derived locally from the cached value, for example 500 - 120
                // = 380, and is not refetched.
                RxBus.post(UserPointChangedEvent(point - amount))
                requireContext().showToastMessage(getString(R.string.transferSuccess, nickname, amount))
                dismiss()
            }
        }
    }

    private fun onCancelClick(v: View) {
        dismiss()
    }
}
