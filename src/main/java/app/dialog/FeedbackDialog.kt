package app.dialog

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import chatting.presenter.IdIds
import chatting.presenter.LayoutIds
import chatting.presenter.StringIds
import id.UserInfo
import kr.pelvara.common.utils.getVersionName
import kr.pelvara.common.utils.showToast
import app.util.api
import app.util.onTextChanged
import app.util.swh

class FeedbackDialog : BaseDialog() {

    init {
        setContentLayout(LayoutIds.dialogFeedback)
    }

    private fun onSendFeedbackClicked(it: View) {
        // Trimmed first, so input of only spaces sends nothing.
        val text = X()!!.findViewById<EditText>(IdIds.editTextFeedback).text.toString().trim()

        if (text.isBlank()) {
            return
        }

        // Version, device, user key, SDK level and manufacturer are appended below a divider so
        // the server gets device details with every message.
        val applicationInformation = """
                            
                            -------------------------
                            
                            App Version : ${getVersionName(context!!)}
                            Device : ${android.os.Build.DEVICE}
                            User Key : ${UserInfo.getUserKey()}
                            OS : ${android.os.Build.VERSION.SDK_INT}
                            MANUFACTURER : ${android.os.Build.MANUFACTURER}
                            """.trimIndent()

        swh(requireContext()) {

            // A null body means the send failed; the dialog stays open and no toast is shown.
            if (api.sendFeedback(text + applicationInformation).a() == null) return@swh

            requireContext().showToast(StringIds.feedbackSent, 0)

            V1()
        }
    }

    private fun onCancelClicked(it: FeedbackDialog, it2: View) {
        V1()
    }

    override fun T0(view: View, savedInstanceState: Bundle?) {
        super.T0(view, savedInstanceState)

        X()!!.findViewById<EditText>(IdIds.editTextFeedback).onTextChanged {
            // Enabled by raw length, so spaces alone enable the button, though the click handler
            // ignores blank text.
            X()!!.findViewById<Button>(IdIds.buttonSend).isEnabled = it.length > 0
        }

        X()!!.findViewById<Button>(IdIds.buttonSend).setOnClickListener(::onSendFeedbackClicked)
        X()!!.findViewById<Button>(IdIds.buttonCancel).setOnClickListener {
            onCancelClicked(this, it)
        }
    }


}
