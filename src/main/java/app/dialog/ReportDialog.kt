/*
 * A dialog for reporting the user whose id is held in reportedId. The user picks a reason from
 * radio buttons, and the checked button's tag string is sent as the option. The free-text field is
 * shown only for the direct option, and only that option requires text. Checking any option
 * enables the report button. Clicks are throttled, and a non-null response body leads to a toast
 * and dismissal.
 */
package app.dialog


import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.lifecycleScope
import com.jakewharton.rxbinding4.view.clicks
import kr.pelvara.common.R
import kr.pelvara.common.utils.showToast
import app.util.StringUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress
import java.util.concurrent.TimeUnit

class ReportDialog : BaseDialog() {

    /**
     * Must be set before submitting; while it is null a submit does nothing, with no request and
     * no message.
     */
    var reportedId: Long? = null

    private fun onOtherOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        view!!.requireViewById<Button>(R.id.buttonReport).isEnabled = true
    }

    private fun onIllegalOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        view!!.requireViewById<Button>(R.id.buttonReport).isEnabled = true
    }

    private fun onCancelClicked(button: View) {
        dismiss()
    }

    private fun onReportSubmitted(reportDialog: ReportDialog, click: Any) {
        // requireViewById throws if the checked id matches no view, so an option must be checked
        // before this runs; the tag must be a String or the cast throws.
        val selectedOption = reportDialog.dialog!!.requireViewById<View>(reportDialog.view!!.requireViewById<RadioGroup>(R.id.radioGroupReason).checkedRadioButtonId).tag as String
        val content = reportDialog.view!!.requireViewById<EditText>(R.id.editTextReason).text.toString()

        // Only the option tagged DIRECT demands text; for any other option, content is sent as it
        // is, which may be empty.
        if ("DIRECT" == selectedOption && StringUtils.isAnyEmpty(content)) {
            reportDialog.requireContext().showToast(R.string.enterReportReason, Toast.LENGTH_LONG)
            return
        }

        // The request runs in the view lifecycle's scope, which is cancelled when the dialog's
        // view is destroyed.
        reportDialog.reportedId?.let { reportedId ->

            reportDialog.viewLifecycleOwner.lifecycleScope.launchWithProgress(reportDialog.requireContext()) {

                // A null body returns without the toast and leaves the dialog open.
                if (getDefaultProvider().reportUser(reportedId, selectedOption, content).body() == null) return@launchWithProgress

                reportDialog.requireContext().showToast(R.string.reportSent, Toast.LENGTH_LONG)

                reportDialog.dismiss()
            }
        }
    }

    private fun onReasonCheckedChanged(group: RadioGroup, checkedId: Int) {
        // GONE, not INVISIBLE, so the hidden field also takes no space in the layout.
        val visibility = if (checkedId == view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonDirect).id) View.VISIBLE else View.GONE

        view!!.requireViewById<EditText>(R.id.editTextReason).visibility = visibility
    }

    private fun onSpamOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        view!!.requireViewById<Button>(R.id.buttonReport).isEnabled = true
    }

    private fun onAbuseOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        view!!.requireViewById<Button>(R.id.buttonReport).isEnabled = true
    }

    private fun onCopyrightOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        view!!.requireViewById<Button>(R.id.buttonReport).isEnabled = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each option listener below enables the report button whatever isChecked is; once
        // enabled, nothing here disables it again.
        view!!.requireViewById<RadioGroup>(R.id.radioGroupReason).setOnCheckedChangeListener(::onReasonCheckedChanged)
        view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonSpam).setOnCheckedChangeListener(::onSpamOptionChecked)
        view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonAbuse).setOnCheckedChangeListener(::onAbuseOptionChecked)
        view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonDirect).setOnCheckedChangeListener(::onCopyrightOptionChecked)
        view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonOther).setOnCheckedChangeListener(::onOtherOptionChecked)
        view!!.requireViewById<AppCompatRadioButton>(R.id.radioButtonIllegal).setOnCheckedChangeListener(::onIllegalOptionChecked)

        view!!.requireViewById<Button>(R.id.buttonCancel).setOnClickListener(::onCancelClicked)
        // Ignores repeated clicks within 1.5 seconds
        view!!.requireViewById<View>(R.id.buttonReport).clicks().throttleFirst(1500L, TimeUnit.MILLISECONDS).subscribe {
            onReportSubmitted(this, it)
        }
    }

    /**
     * The layout id is set at construction, before any view callback of the dialog runs.
     */
    init {
        setContentLayoutId(R.layout.dialog_report)
    }
}
