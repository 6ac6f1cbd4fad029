package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kr.pelvara.common.R
import storage.GreetingRepository

/** Asks for a new auto greeting and stores it; a blank text is not stored. */
class AddGreetingDialog : DialogFragment() {
    /**
     * Does nothing until setOnConfirmed is called.
     */
    private var onConfirmed: () -> Unit = {}

    /** Runs after a greeting was stored. */
    fun setOnConfirmed(callback: () -> Unit) {
        onConfirmed = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.autoGreetingTitle)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (input.text.isNotBlank()) {
                    GreetingRepository.add(input.text.toString().trim())
                    onConfirmed()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
