package app.dialog

import kr.pelvara.common.R.drawable as DrawableIds
import kr.pelvara.common.R.id as IdIds
import kr.pelvara.common.R.string as StringIds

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

    var callback: (myGender: Gender, preferGender: Gender, dialog: BaseDialog) -> Unit = { _,_,_ -> }

    init {
        setContentLayoutId(R.layout.layout_gender_select)
    }

    private fun onCancelClick(view: View) {
        // Cancel opens the payment screen and does not dismiss the dialog.
        requireContext().apply { startPaymentActivity() }
    }

    private fun onAskAgainChanged(button: CompoundButton, checked: Boolean) {
        if (checked) {
            requireContext().showToast(R.string.doNotAskAgainNotice)
        }
        // Stored on every change, so unchecking clears the opt-out. The notice shows only when
        // checking.
        PrefUtils.putBoolean("do.not.ask.gender", checked)
    }

    private fun onConfirmClick(view: View) {
        val myGender = when (requireView().findViewById<RadioGroup>(IdIds.radioGroupGender).checkedRadioButtonId) {
            IdIds.radioMale -> {
                Gender.MALE
            }
            IdIds.radioFemale -> {
                Gender.FEMALE
            }
            else -> {
                Gender.UNKNOWN
            }
        }

        // Confirming needs an own gender. A preference may stay UNKNOWN.
        if (myGender == Gender.UNKNOWN) {
            Toast.makeText(context, StringIds.selectGenderMessage, Toast.LENGTH_SHORT).show()
            return
        }

        val preferGender = when (requireView().findViewById<RadioGroup>(IdIds.radioGroupPreferGender).checkedRadioButtonId) {
            IdIds.radioPreferMale -> {
                Gender.MALE
            }
            IdIds.radioPreferFemale -> {
                Gender.FEMALE
            }
            else -> {
                Gender.UNKNOWN
            }

        }

        // Save my gender, prefer gender
        PrefUtils.putString("last.gender2", myGender.name)
        PrefUtils.putString("last.perfer.gender", preferGender.name)

        // A running timer means free time is left, so the point minimum is skipped. A null or
        // disposed timer both count as no free time.
        if (timerDisposable?.isDisposed != false) {
            // Picking a preferred gender needs at least 10 points outside free time. Choosing no
            // preference skips the check.
            if (preferGender != Gender.UNKNOWN && point < 10) {
                requireContext().showToast(R.string.minPointsMessage)
                return
            }
        }

        callback.invoke(myGender, preferGender, this)
    }

    private fun updateFreeLayout(isFree: Boolean) {
        requireView().findViewById<TextView>(IdIds.textRemainSeconds).visibility = if (isFree) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(IdIds.textPaidNotice).visibility = if (isFree) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(IdIds.layoutPoints).visibility = if (isFree) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        timerDisposable?.dispose()
    }

    private var timerDisposable: Disposable? = null

    private var elapsedSeconds: Int = 0

    // Receives the total free seconds on every tick; the remaining time is derived from the elapsed counter
    private fun updateCountdown(seconds: Long) {
        // Each tick re-emits the same starting total from the server, so the remaining time is
        // that total minus the ticks already counted.
        val actualSeconds = seconds - elapsedSeconds
        if (actualSeconds <= 0) {
            timerDisposable?.dispose()

            updateFreeLayout(false)
            requireView().findViewById<TextView>(IdIds.textPoints).text = NumberFormat.getInstance().format(point)
        } else {
            val remainTime: TextView = requireView().findViewById(IdIds.textRemainSeconds)
            // The counter is bumped before display, so with 5 free seconds the first tick shows 4
            // and the fifth tick hits zero.
            remainTime.text = getString(StringIds.remainSecondsFormat).format(NumberFormat.getInstance().format(seconds - ++elapsedSeconds))
        }
    }

    override fun onResume() {
        super.onResume()

        // When the user opted out of being asked, the dialog has already handed its result back in
        // onViewCreated, so no user info is loaded.
        if (PrefUtils.getBoolean("do.not.ask.gender", false)) return

        launch {
            // A response without data leaves the layout as inflated and starts no timer.
            val userInfo = getDefaultProvider().getRanchatUser().body() ?: return@launch

            // A fresh load replaces the timer of an earlier resume and counts from its own total.
            timerDisposable?.dispose()
            elapsedSeconds = 0
            point = userInfo.point

            // A positive free time shows the countdown and hides the paid notice and point
            // balance. Zero or less shows the points at once.
            val isFree = userInfo.freeUntilSeconds > 0
            updateFreeLayout(isFree)

            if (userInfo.freeUntilSeconds > 0) {
                val remainTime: TextView = requireView().findViewById(IdIds.textRemainSeconds)
                remainTime.text = getString(StringIds.remainSecondsFormat).format(NumberFormat.getInstance().format(userInfo.freeUntilSeconds))

                // Re-emits the same value once a second until disposed. Starting from onResume, it
                // is stopped by the next resume's load or in onDestroyView.
                timerDisposable = Flowable.just(userInfo.freeUntilSeconds)
                    .delay(1, TimeUnit.SECONDS)
                    .repeat()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::updateCountdown)
            } else {
                requireView().findViewById<TextView>(IdIds.textPoints).text = NumberFormat.getInstance().format(point)
            }
        }
    }

    private var point = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set last gender
        val lastMyGender = Gender.valueOf(PrefUtils.getString("last.gender2", Gender.UNKNOWN.name))
        val lastPreferGender = Gender.valueOf(PrefUtils.getString("last.perfer.gender", Gender.UNKNOWN.name))

        // With the opt-out set and a saved own gender, the last gender is passed on with no
        // preference. The saved preference is not reused, so no point check applies.
        if (PrefUtils.getBoolean("do.not.ask.gender", false)) {
            if (lastMyGender != Gender.UNKNOWN) {
                callback.invoke(lastMyGender, Gender.UNKNOWN, this)
                return
            }
        }

        // First time?
        val showOptions = PrefUtils.containsKey("last.gender2")

        if (showOptions) {
            requireView().findViewById<TextView>(IdIds.textGenderTitle).visibility = View.GONE

            requireView().findViewById<RadioGroup>(IdIds.radioGroupGender).visibility = View.GONE

            requireView().findViewById<TextView>(IdIds.textPreferTitle).visibility = View.GONE
        }

        requireView().findViewById<RadioButton>(IdIds.radioMale).isChecked = lastMyGender == Gender.MALE
        requireView().findViewById<RadioButton>(IdIds.radioMale).setButtonDrawable(DrawableIds.radioMaleDrawable)

        requireView().findViewById<RadioButton>(IdIds.radioFemale).isChecked = lastMyGender == Gender.FEMALE
        requireView().findViewById<RadioButton>(IdIds.radioFemale).setButtonDrawable(DrawableIds.radioFemaleDrawable)

        requireView().findViewById<RadioButton>(IdIds.radioPreferMale).isChecked = lastPreferGender == Gender.MALE
        requireView().findViewById<RadioButton>(IdIds.radioPreferMale).setButtonDrawable(DrawableIds.radioPreferMaleDrawable)

        requireView().findViewById<RadioButton>(IdIds.radioPreferFemale).isChecked = lastPreferGender == Gender.FEMALE
        requireView().findViewById<RadioButton>(IdIds.radioPreferFemale).setButtonDrawable(DrawableIds.radioPreferFemaleDrawable)

        requireView().findViewById<RadioButton>(IdIds.radioUnknownPrefer).isChecked = lastPreferGender == Gender.UNKNOWN
        requireView().findViewById<RadioButton>(IdIds.radioUnknownPrefer).setButtonDrawable(DrawableIds.radioUnknownDrawable)

        requireView().findViewById<Button>(IdIds.buttonCancel).setOnClickListener(this::onCancelClick)
        requireView().findViewById<CheckBox>(IdIds.checkboxAskAgain).setOnCheckedChangeListener(this::onAskAgainChanged)
        requireView().findViewById<Button>(IdIds.buttonConfirm).setOnClickListener(this::onConfirmClick)
    }
}
