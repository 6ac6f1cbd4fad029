/*
 * Edits a nickname: typing strips whitespace and enables Save only when text remains. Save sends
 * the name through the provider, and only a response with a body closes the dialog and passes the
 * name to callback.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.util.EditTextKt
import app.util.StringUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress
import kr.pelvara.common.R
class NicknameChangeDialog : BaseDialog() {

    var callback: (newNickname: String) -> Unit = {}

    init {
        setContentLayoutId(R.layout.layout_nickname_change)
    }

    private fun onSaveClick(view: View) {
        val nickname = requireView().findViewById<EditText>(R.id.editTextNickname)
            .text.toString().trim { ch -> ch <= ' ' }
        // The trim above removes control characters and spaces from both ends; an empty result
        // stops here.
        if (StringUtils.isAnyEmpty(nickname)) return
        launchWithProgress(requireContext()) {
            // A null body leaves the dialog open and reports nothing to callback.
            getDefaultProvider().updateNickname(nickname).body()?.let {
                dismiss()
                callback.invoke(nickname)
            }
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(R.id.editTextNickname).hint = getString(R.string.nicknameHint)
        EditTextKt.doAfterTextChanged(requireView().findViewById<EditText>(R.id.editTextNickname)) { text ->
            val newValue = text.replace("\\s+".toRegex(), "")
            // Rewrites only when whitespace was removed. The setText fires this listener again,
            // and the second pass finds nothing to change, so it does not loop. Example: "a b"
            // becomes "ab" with the cursor at its end.
            if (text != newValue) {
                requireView().findViewById<EditText>(R.id.editTextNickname).setText(newValue)
                requireView().findViewById<EditText>(R.id.editTextNickname).setSelection(newValue.length)
            }
            // Enables Save only while the whitespace-free text is non-empty.
            requireView().findViewById<Button>(R.id.buttonSave).isEnabled = newValue.isNotEmpty()
        }
        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener(this::onSaveClick)
        requireView().findViewById<Button>(R.id.buttonCancelNickname).setOnClickListener(this::onCancelClick)
    }
}
