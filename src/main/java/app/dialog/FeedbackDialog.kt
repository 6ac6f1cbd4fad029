/*
 * A dialog that collects free-text feedback, appends app and device details to it, and sends the
 * result through the default provider while a progress indicator runs. The send button follows the
 * text field, enabled only while the field is non-empty. A non-null response body leads to a
 * confirmation toast and dismissal; otherwise the dialog stays open.
 */
package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import kr.pelvara.common.R
import app.common.AppText
import kr.pelvara.common.utils.getVersionName
import kr.pelvara.common.utils.showToast
import app.util.getDefaultProvider
import app.util.EditTextKt
import app.util.launchWithProgress

class FeedbackDialog : BaseDialog() {

    init {
        setContentLayoutId(R.layout.dialog_feedback)
    }

    private fun onSendFeedbackClicked(button: View) {
        // The text is trimmed, so input made only of spaces ends up blank and returns below
        // without a request, even though the send button was enabled for it.
        val text = view!!.findViewById<EditText>(R.id.editTextFeedback).text.toString().trim()

        if (text.isBlank()) {
            return
        }

        // trimIndent drops the first and last blank lines and the shared indent, so the block
        // starts with an empty line that puts the dashed separator on its own line after the
        // user's text.
        val applicationInformation = """
                            
                            -------------------------
                            
                            App Version : ${context!!.getVersionName()}
                            Device : ${android.os.Build.DEVICE}
                            User Key : ${AppText.getIdentifier()}
                            OS : ${android.os.Build.VERSION.SDK_INT}
                            MANUFACTURER : ${android.os.Build.MANUFACTURER}
                            """.trimIndent()

        launchWithProgress(requireContext()) {

            // A null body ends the block with no toast and no dismissal, so the user can retry.
            if (getDefaultProvider().sendFeedback(text + applicationInformation).body() == null) return@launchWithProgress

            requireContext().showToast(R.string.feedbackSent, Toast.LENGTH_SHORT)

            dismiss()
        }
    }

    private fun onCancelClicked(feedbackDialog: FeedbackDialog, button: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The length check uses the untrimmed text, so a single space is enough to enable sending.
        EditTextKt.doAfterTextChanged(view!!.findViewById<EditText>(R.id.editTextFeedback)) {
            view!!.findViewById<Button>(R.id.buttonSend).isEnabled = it.length > 0
        }

        view!!.findViewById<Button>(R.id.buttonSend).setOnClickListener(::onSendFeedbackClicked)
        view!!.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            onCancelClicked(this, it)
        }
    }


}
