/*
 * Lets the user pick a recipient gender, a recipient count of 10, 30 or 50 and an on/off option,
 * then type a message and send it to that many users at once. The screen loads the per-message
 * price and the user's point balance into two fields. Every cost it shows or checks is the
 * selected count times that price. Sending checks the three choices, the balance and the message
 * in turn, then posts the form and reloads price and balance.
 */
package kr.pelvara.common.message

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import info.hoang8f.android.segmented.SegmentedGroup
import kr.pelvara.common.Gender
import kr.pelvara.common.utils.showToastMessage
import app.util.getDefaultProvider
import app.util.launchWithProgress

/** 대량 쪽지 전송 화면을 담당한다. */
class BulkMessageActivity : BaseActivity() {

  /**
   * Both fields stay 0 until refreshPoint gets a response, and a null response body leaves the
   * previous value in place.
   */
  private var userPoint = 0
  private var messagePrice = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bulk_message)
    setTitle(getString(R.string.title_bulk_message))
    refreshPoint()

    // An empty StateListDrawable takes the place of each option's default button drawable, so the
    // segmented groups show only their own styling.
    listOf(
            findViewById<RadioButton>(R.id.radio_male),
            findViewById(R.id.radio_female),
            findViewById(R.id.radio_count_10),
            findViewById(R.id.radio_count_30),
            findViewById(R.id.radio_count_50),
            findViewById(R.id.radio_option_on),
            findViewById(R.id.radio_option_off))
        .forEach { it.buttonDrawable = StateListDrawable() }

    // Only the count options change the total, so only they redraw the cost text.
    listOf(
            findViewById<RadioButton>(R.id.radio_count_10),
            findViewById(R.id.radio_count_30),
            findViewById(R.id.radio_count_50))
        .forEach { it.setOnClickListener(::onPriceOptionClick) }

    findViewById<Button>(R.id.button_send).setOnClickListener(::onSendClick)
  }

  /** 전송 인원 옵션 변경 시 비용 텍스트를 갱신한다. */
  private fun onPriceOptionClick(@Suppress("UNUSED_PARAMETER") view: View) {
    updateCostText()
  }

  /** 입력 검증 후 전송 API 를 호출한다. */
  private fun onSendClick(@Suppress("UNUSED_PARAMETER") v: View) {
    val genderId = findViewById<SegmentedGroup>(R.id.segment_gender).checkedRadioButtonId
    val optionId = findViewById<SegmentedGroup>(R.id.segment_option).checkedRadioButtonId
    val countId = findViewById<SegmentedGroup>(R.id.segment_count).checkedRadioButtonId
    // checkedRadioButtonId is -1 when nothing in a group is checked, so all three groups need a
    // choice before the cost or message is looked at.
    if (genderId == -1 || optionId == -1 || countId == -1) {
      Toast.makeText(this, getString(R.string.select_all_options), Toast.LENGTH_SHORT).show()
      return
    }
    // Example: 30 recipients at a price of 5 cost 150, which is refused when userPoint is 149.
    if (getTotalCost() > userPoint) {
      Toast.makeText(this, getString(R.string.not_enough_point), Toast.LENGTH_SHORT).show()
      return
    }
    val message = findViewById<EditText>(R.id.edit_message).text.toString()
    if (message.isBlank()) {
      Toast.makeText(this, getString(R.string.empty_message), Toast.LENGTH_SHORT).show()
      return
    }

    val form = MessageBulkForm(getRecipientGender(), getBulkCount(), isOptionOn(), message)
    launchWithProgress(this) {
      // A null body shows nothing and leaves the balance as it was; otherwise the toast gives the
      // receiver count and lists each receiver on its own line.
      getDefaultProvider().sendBulkMessages(form).body()?.let { receivers ->
        showToastMessage(
            String.format(getString(R.string.success_bulk_message), receivers.size, receivers.joinToString("\n")))
        refreshPoint()
      }
    }
  }

  private fun isOptionOn(): Boolean {
    return findViewById<SegmentedGroup>(R.id.segment_option).checkedRadioButtonId == R.id.radio_option_on
  }

  private fun getRecipientGender(): Gender {
    return if (findViewById<SegmentedGroup>(R.id.segment_gender).checkedRadioButtonId == R.id.radio_male) Gender.MALE else Gender.FEMALE
  }

  private fun getBulkCount(): Int {
    val countId = findViewById<SegmentedGroup>(R.id.segment_count).checkedRadioButtonId
    // With no count checked the result is 0, which makes the total cost 0.
    return when (countId) {
      R.id.radio_count_10 -> 10
      R.id.radio_count_30 -> 30
      R.id.radio_count_50 -> 50
      else -> 0
    }
  }

  private fun getTotalCost(): Int {
    return getBulkCount() * messagePrice
  }

  private fun refreshPoint() {
    launchWithProgress(this) {
      // The two requests run one after the other, and the cost text is redrawn only after both, so
      // it shows the new price and balance together.
      getDefaultProvider().getPointProperty().body()?.let { messagePrice = it.bulkMessagePrice }
      getDefaultProvider().getRanchatUser().body()?.let { userPoint = it.point }
      updateCostText()
    }
  }

  private fun updateCostText() {
    val total = getTotalCost()
    findViewById<TextView>(R.id.text_cost).text = String.format(getString(R.string.need_bulk_message_point), total, userPoint)
    findViewById<TextView>(R.id.text_cost).visibility = View.VISIBLE
  }
}
