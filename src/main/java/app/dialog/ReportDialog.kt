package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.lifecycleScope
import chatting.presenter.IdIds
import chatting.presenter.LayoutIds
import chatting.presenter.StringIds
import kr.pelvara.common.utils.showToast
import app.util.StringUtils
import app.util.api
import app.util.swh
import java.util.concurrent.TimeUnit

class ReportDialog : LayoutDialog() {

    var reportedId: Long? = null

    private fun onOtherOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        X()!!.findViewById<Button>(IdIds.buttonReport).isEnabled = true
    }

    private fun onIllegalOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        X()!!.findViewById<Button>(IdIds.buttonReport).isEnabled = true
    }

    private fun onCancelClicked(it: View) {
        V1()
    }

    private fun onReportSubmitted(it: ReportDialog, it2: Any) {
        // The radio button's tag, not its label, is the reason code sent to the server; this
        // assumes some button is checked, since an unchecked group has no id to look up.
        val selectedOption = it.X1()!!.findViewById<View>(it.X()!!.findViewById<RadioGroup>(IdIds.radioGroupReason).checkedRadioButtonId).tag as String
        val content = it.X()!!.findViewById<EditText>(IdIds.editTextReason).text.toString()

        // A "DIRECT" report needs typed text; every other reason may be sent with the field empty.
        if ("DIRECT" == selectedOption && StringUtils.isAnyEmpty(content)) {
            it.requireContext().showToast(StringIds.enterReportReason, 1)
            return
        }

        // Without a reported id nothing is sent and the dialog stays open.
        it.reportedId?.let { reportedId ->

            it.viewLifecycleOwner.lifecycleScope.swh(it.requireContext()) {

                // A null body means the request failed, so the dialog stays open for another try
                // without a toast.
                if (api.report(reportedId, selectedOption, content).a() == null) return@swh

                it.requireContext().showToast(StringIds.reportSent, 1)

                it.V1()
            }
        }
    }

    private fun onReasonCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The text field is shown only while the direct option is checked and hidden for every
        // other choice.
        val visibility = if (checkedId == X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonDirect).id) View.VISIBLE else View.GONE

        X()!!.findViewById<EditText>(IdIds.editTextReason).visibility = visibility
    }

    private fun onSpamOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        X()!!.findViewById<Button>(IdIds.buttonReport).isEnabled = true
    }

    private fun onAbuseOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        X()!!.findViewById<Button>(IdIds.buttonReport).isEnabled = true
    }

    private fun onCopyrightOptionChecked(buttonView: CompoundButton, isChecked: Boolean) {
        X()!!.findViewById<Button>(IdIds.buttonReport).isEnabled = true
    }

    override fun T0(view: View, savedInstanceState: Bundle?) {
        super.T0(view, savedInstanceState)
        X()!!.findViewById<RadioGroup>(IdIds.radioGroupReason).setOnCheckedChangeListener(::onReasonCheckedChanged)
        X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonSpam).setOnCheckedChangeListener(::onSpamOptionChecked)
        X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonAbuse).setOnCheckedChangeListener(::onAbuseOptionChecked)
        // The direct button shares the enabling handler; each handler only turns the report button
        // on, so it stays enabled after the first pick.
        X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonDirect).setOnCheckedChangeListener(::onCopyrightOptionChecked)
        X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonOther).setOnCheckedChangeListener(::onOtherOptionChecked)
        X()!!.findViewById<AppCompatRadioButton>(IdIds.radioButtonIllegal).setOnCheckedChangeListener(::onIllegalOptionChecked)

        X()!!.findViewById<Button>(IdIds.buttonCancel).setOnClickListener(::onCancelClicked)
        // Ignores repeated clicks within 1.5 seconds
        sa.a_2.a(X()!!.findViewById<View>(IdIds.buttonReport)).W(1500L, TimeUnit.MILLISECONDS).Q {
            onReportSubmitted(this, it)
        }
    }

    init {
        // The layout is set in init so it is in place before the view is created.
        setLayoutRes(LayoutIds.dialogReport)
    }
}
