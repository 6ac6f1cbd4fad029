package mail

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import app.util.getDefaultProvider
import app.util.launchWithProgress
import kr.pelvara.common.R
import kr.pelvara.common.friend.MessageForm
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.utils.showToast

/**
 * Writes a mail to receiverId (POST /api/v2/messages); a blank mail is not sent.
 */
class SendMailDialog : AppCompatDialogFragment() {
    /** Who gets the mail. */
    var receiverId: Long? = null

    /** The sender, as GET /api/v1/ranchatusers gave it. */
    var user: RanchatUserDto? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply { minLines = 3 }
        return AlertDialog.Builder(requireContext()).setTitle(R.string.send_mail).setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm, null)
            .create().apply {
                // Set here so that a blank or failed send keeps the dialog open.
                setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { send(input.text.toString()) } }
            }
    }

    private fun send(content: String) {
        // A blank text only shows a toast, and the dialog stays open.
        if (content.isBlank()) return requireContext().showToast(R.string.empty_message)
        lifecycleScope.launchWithProgress(requireContext()) {
            // receiverId must be set before showing, or !! throws. A null body counts as a failed
            // send: the dialog stays open with the text kept, so it can be resent.
            if (getDefaultProvider().sendMessage(MessageForm(receiverId!!, content)).body() == null) return@launchWithProgress
            requireContext().showToast(R.string.mail_sent)
            // Dismissed only after a successful send.
            dismiss()
        }
    }
}
