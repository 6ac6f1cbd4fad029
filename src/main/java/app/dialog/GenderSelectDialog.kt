/*
 * Shows a dialog that asks for the user's own gender and a preferred partner gender, saves both
 * answers in PrefUtils and passes them to callback. onViewCreated restores the last answers and
 * wires the buttons, or skips the form when "do.not.ask.gender" is set and a gender is already
 * known. onResume loads the user's points and free seconds from the provider. While free seconds
 * remain, a one-second RxJava timer drives updateCountdown until it switches the layout to the
 * paid view. onConfirmClick checks whether that timer is running: only when it is not does
 * choosing a specific preferred gender need at least 10 points.
 */
package app.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import app.util.PrefUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kr.pelvara.common.Gender
import kr.pelvara.common.R
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.startPaymentActivity
import app.util.getDefaultProvider

class GenderSelectDialog : BaseDialog() {

    /**
     * Receives both genders and this dialog; it does nothing until assigned, and this class never
     * dismisses itself, so the handler gets the dialog to act on.
     */
    var callback: (myGender: Gender, preferGender: Gender, dialog: BaseDialog) -> Unit = { _,_,_ -> }

    init {
        setContentLayoutId(R.layout.layout_gender_select)
    }

    private fun onCancelClick(view: View) {
        // Cancel does not dismiss the dialog here; it only calls startPaymentActivity on the
        // context.
        requireContext().apply { startPaymentActivity() }
    }

    private fun onAskAgainChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            requireContext().showToast(R.string.doNotAskAgainNotice)
        }
        // The flag is written on both check and uncheck, and onViewCreated and onResume read it
        // the next time the dialog is shown.
        PrefUtils.putBoolean("do.not.ask.gender", checked)
    }

    private fun onConfirmClick(view: View) {
        val myGender = when (requireView().findViewById<RadioGroup>(R.id.radioGroupGender).checkedRadioButtonId) {
            R.id.radioMale -> {
                Gender.MALE
            }
            R.id.radioFemale -> {
                Gender.FEMALE
            }
            else -> {
                Gender.UNKNOWN
            }
        }

        // Returns before anything is saved, so leaving the own-gender question unanswered keeps
        // the stored answers unchanged.
        if (myGender == Gender.UNKNOWN) {
            Toast.makeText(context, R.string.selectGenderMessage, Toast.LENGTH_SHORT).show()
            return
        }

        val preferGender = when (requireView().findViewById<RadioGroup>(R.id.radioGroupPreferGender).checkedRadioButtonId) {
            R.id.radioPreferMale -> {
                Gender.MALE
            }
            R.id.radioPreferFemale -> {
                Gender.FEMALE
            }
            else -> {
                // This branch covers both the radioUnknownPrefer button and no selection, so
                // either one means no preference.
                Gender.UNKNOWN
            }

        }

        // Save my gender, prefer gender
        PrefUtils.putString("last.gender2", myGender.name)
        // Both answers are saved before the point check below, so a choice rejected for lack of
        // points is still restored the next time the view is created.
        PrefUtils.putString("last.perfer.gender", preferGender.name)

        // True when the timer was never started or has been disposed, that is, outside the free
        // period; while the countdown runs, the point requirement is skipped.
        if (timerDisposable?.isDisposed != false) {
            // Example: with 5 points and no free time, choosing a preferred gender shows the
            // notice and stops, while choosing no preference still reaches the callback.
            if (preferGender != Gender.UNKNOWN && point < 10) {
                requireContext().showToast(R.string.minPointsMessage)
                return
            }
        }

        callback.invoke(myGender, preferGender, this)
    }

    private fun updateFreeLayout(isFree: Boolean) {
        requireView().findViewById<TextView>(R.id.textRemainSeconds).visibility = if (isFree) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.textPaidNotice).visibility = if (isFree) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layoutPoints).visibility = if (isFree) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the timer so updateCountdown no longer reaches for the view after it is destroyed.
        timerDisposable?.dispose()
    }

    private var timerDisposable: Disposable? = null

    /**
     * Counts the ticks since the current timer started; onResume resets it on each load.
     */
    private var elapsedSeconds: Int = 0

    // Receives the total free seconds on every tick; the remaining time is derived from the elapsed counter
    private fun updateCountdown(seconds: Long) {
        // Example with 3 free seconds: the load shows 3, ticks one to three show 2, 1 and 0 as
        // elapsedSeconds rises to 3, and the fourth tick finds nothing left and switches to the
        // paid layout.
        val actualSeconds = seconds - elapsedSeconds
        if (actualSeconds <= 0) {
            timerDisposable?.dispose()

            updateFreeLayout(false)
            // The points row takes the place of the countdown and shows the point value loaded in
            // onResume.
            requireView().findViewById<TextView>(R.id.textPoints).text = NumberFormat.getInstance().format(point)
        } else {
            val remainTime: TextView = requireView().findViewById(R.id.textRemainSeconds)
            remainTime.text = getString(R.string.remainSecondsFormat).format(NumberFormat.getInstance().format(seconds - ++elapsedSeconds))
        }
    }

    override fun onResume() {
        super.onResume()

        // With the flag set, no user info is loaded, so point keeps its last value and no timer
        // starts.
        if (PrefUtils.getBoolean("do.not.ask.gender", false)) return

        launch {
            // A missing body ends the coroutine quietly, which leaves the layout and any running
            // timer as they were.
            val userInfo = getDefaultProvider().getRanchatUser().body() ?: return@launch

            // A fresh load replaces the timer of an earlier resume and counts from its own total.
            timerDisposable?.dispose()
            elapsedSeconds = 0
            point = userInfo.point

            val isFree = userInfo.freeUntilSeconds > 0
            updateFreeLayout(isFree)

            if (userInfo.freeUntilSeconds > 0) {
                val remainTime: TextView = requireView().findViewById(R.id.textRemainSeconds)
                // The first value is shown at once, and the timer below then counts down from it.
                remainTime.text = getString(R.string.remainSecondsFormat).format(NumberFormat.getInstance().format(userInfo.freeUntilSeconds))

                // Re-emits the same value once a second until disposed. Starting from onResume, it
                // is stopped by the next resume's load or in onDestroyView.
                timerDisposable = Flowable.just(userInfo.freeUntilSeconds)
                    .delay(1, TimeUnit.SECONDS)
                    .repeat()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::updateCountdown)
            } else {
                // Without free time, the points are shown at once and no timer exists, so
                // onConfirmClick applies the point check.
                requireView().findViewById<TextView>(R.id.textPoints).text = NumberFormat.getInstance().format(point)
            }
        }
    }

    private var point = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set last gender
        val lastMyGender = Gender.valueOf(PrefUtils.getString("last.gender2", Gender.UNKNOWN.name))
        // UNKNOWN is the default when nothing is stored.
        val lastPreferGender = Gender.valueOf(PrefUtils.getString("last.perfer.gender", Gender.UNKNOWN.name))

        if (PrefUtils.getBoolean("do.not.ask.gender", false)) {
            if (lastMyGender != Gender.UNKNOWN) {
                // Answers at once with the saved own gender and no preference, and returns before
                // any listener is attached.
                callback.invoke(lastMyGender, Gender.UNKNOWN, this)
                return
            }
        }

        // First time?
        val genderSaved = PrefUtils.containsKey("last.gender2")

        // On later showings the own-gender question is hidden, but its radio buttons are still
        // checked from the saved value below, so onConfirmClick still reads a gender from the
        // hidden group.
        if (genderSaved) {
            requireView().findViewById<TextView>(R.id.textGenderTitle).visibility = View.GONE

            requireView().findViewById<RadioGroup>(R.id.radioGroupGender).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.textPreferTitle).visibility = View.GONE
        }

        requireView().findViewById<RadioButton>(R.id.radioMale).isChecked = lastMyGender == Gender.MALE
        requireView().findViewById<RadioButton>(R.id.radioMale).setButtonDrawable(R.drawable.radioMaleDrawable)

        requireView().findViewById<RadioButton>(R.id.radioFemale).isChecked = lastMyGender == Gender.FEMALE
        requireView().findViewById<RadioButton>(R.id.radioFemale).setButtonDrawable(R.drawable.radioFemaleDrawable)

        requireView().findViewById<RadioButton>(R.id.radioPreferMale).isChecked = lastPreferGender == Gender.MALE
        requireView().findViewById<RadioButton>(R.id.radioPreferMale).setButtonDrawable(R.drawable.radioPreferMaleDrawable)

        requireView().findViewById<RadioButton>(R.id.radioPreferFemale).isChecked = lastPreferGender == Gender.FEMALE
        requireView().findViewById<RadioButton>(R.id.radioPreferFemale).setButtonDrawable(R.drawable.radioPreferFemaleDrawable)

        // Also checked when nothing was stored, because the stored value then defaults to UNKNOWN.
        requireView().findViewById<RadioButton>(R.id.radioUnknownPrefer).isChecked = lastPreferGender == Gender.UNKNOWN
        requireView().findViewById<RadioButton>(R.id.radioUnknownPrefer).setButtonDrawable(R.drawable.radioUnknownDrawable)

        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener(this::onCancelClick)
        requireView().findViewById<CheckBox>(R.id.checkboxAskAgain).setOnCheckedChangeListener(this::onAskAgainChanged)
        requireView().findViewById<Button>(R.id.buttonConfirm).setOnClickListener(this::onConfirmClick)
    }
}
