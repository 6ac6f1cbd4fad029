/*
 * Lets the user verify a phone number in a dialog that cannot be cancelled, using whichever method
 * the server reports: Firebase phone auth or a code sent by server SMS. The send button fetches
 * the auth type, sends a code by that route and starts a 120-second countdown through
 * scheduleTick. The verify button fetches the auth type again and checks the typed code by the
 * same route. Firebase credentials go through signInWithCredential, which checks the user's ID
 * token with the server before dismissing. The fields codeSent, verificationId and elapsedSeconds
 * carry state between sending, the timer and verifying.
 */
package phoneverify

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.dialog.BaseDialog
import app.util.getDefaultProvider
import app.util.EditTextKt.doAfterTextChanged
import app.util.PhoneNumberKt
import app.util.launchWithProgress
import kr.pelvara.common.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import kotlinx.coroutines.launch
import kr.pelvara.common.auth.AuthIdTokenRequest
import kr.pelvara.common.auth.AuthType
import kr.pelvara.common.utils.showLoadingDialog
import kr.pelvara.common.utils.showToastMessage
import java.util.concurrent.TimeUnit
import com.google.firebase.FirebaseException

/**
 * 전화번호 인증 다이얼로그.
 * 서버에서 받은 인증 방식(firebase 또는 sms)에 따라 인증코드를 전송하고 확인한다.
 */
class PhoneVerifyDialog : BaseDialog() {

  /**
   * The layout is set at construction so it exists before onViewCreated looks up the views below.
   */
  init {
    setContentLayoutId(R.layout.dialog_phone_verify)
  }

  // PhoneAuthCredential로 FirebaseAuth에 로그인하는 공통 함수
  private fun signInWithCredential(
    credential: PhoneAuthCredential,
    onSuccess: (() -> Unit)? = null,
    onFailure: ((Exception) -> Unit)? = null
  ) {
    // The listener is tied to the activity, so results that arrive after that activity stops are
    // not delivered.
    FirebaseAuth.getInstance().signInWithCredential(credential)
      .addOnCompleteListener(requireActivity()) { task ->
        if (!task.isSuccessful) {
          // Only a wrong-code error gets its own toast here.
          if (task.exception is FirebaseAuthInvalidCredentialsException) {
            context?.let {
              it.showToastMessage("인증코드를 잘못 입력했습니다")
            }
          }
          // On failure both callbacks run, so a caller that passes only onSuccess still gets its
          // loading dialog dismissed. If the exception is null, neither callback runs.
          task.exception?.let {
            onSuccess?.invoke()
            onFailure?.invoke(it)
          }
          return@addOnCompleteListener
        }

        val user = task.result?.user
        // getIdToken(true) forces a fresh token. If the result or its user is null, nothing
        // further happens and no callback runs.
        user?.getIdToken(true)?.addOnCompleteListener { tokenTask ->
          if (!tokenTask.isSuccessful) {
            context?.let {
              it.showToastMessage("인증에 실패했습니다")
            }
            tokenTask.exception?.let {
              onSuccess?.invoke()
              onFailure?.invoke(it)
            }
            return@addOnCompleteListener
          }

          val idToken = tokenTask.result?.token!!
          launch {
            // onSuccess runs after the server call returns, so the loading dialog stays up during
            // verification. A token the server refuses leaves the dialog open.
            val verified = getDefaultProvider().authenticateWithToken(AuthIdTokenRequest(idToken)).body() != null
            onSuccess?.invoke()
            if (!verified) {
              context?.let {
                it.showToastMessage("인증에 실패했습니다")
              }
              return@launch
            }
            dismiss()
          }
        }
      }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // These flags stop both back-press and outside-touch dismissal, so the key listener below
    // handles the back key instead.
    isCancelable = false

    dialog?.setCanceledOnTouchOutside(false)
    dialog?.setCancelable(false)
    dialog?.setOnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
        // A second back press within 2000 ms of the first closes every activity in the task.
        // Otherwise the press only records the time and shows a hint. Returning false leaves the
        // event unconsumed.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
          lastBackPressTime = System.currentTimeMillis()
          requireActivity().showToastMessage("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.")
        } else {
          ActivityCompat.finishAffinity(requireActivity())
        }
      }
      false
    }

    // Non-digits are stripped by rewriting the field, which fires this callback again with clean
    // text. That second pass lands in the else branch and updates the send button. For example,
    // "010-1234" becomes "0101234" with the cursor at the end. Text with no digits is not
    // rewritten and fails the phone-number check.
    doAfterTextChanged(this.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!) { newText ->
      val digitsOnly = newText.filter { it.isDigit() }
      if (digitsOnly != newText && digitsOnly.isNotEmpty()) {
        this.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!.setText(digitsOnly)
        this.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!.setSelection(digitsOnly.length)
      } else {
        this.view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled =
          newText.isNotEmpty() && PhoneNumberKt.isPhoneNumber(newText)
      }
    }

    this.view?.findViewById<Button>(R.id.buttonSendCode)!!.setOnClickListener { v ->

      this@PhoneVerifyDialog.view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled = false

      // A resend clears the earlier code state and restarts the countdown at 120 seconds.
      codeSent = false
      elapsedSeconds = 0

      launch {

        val authPropertyResponse = getDefaultProvider().getAuthTypeProperty()
        // With no auth property, the launch ends without sending anything and the button is
        // re-enabled for a retry.
        val authProperty = authPropertyResponse.body() ?: run {
          this@PhoneVerifyDialog.view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled = true
          return@launch
        }

        // The two types are checked with separate ifs. Any other type does nothing and leaves the
        // send button disabled.
        if (authProperty.authType == AuthType.sms) {
          val typedPhone =
            this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!.text.toString()
          val sendSmsResponse = getDefaultProvider().requestAuthSms(typedPhone)
          // A null body means the number was refused. The error report runs in its own coroutine,
          // so the button is re-enabled without waiting for it.
          sendSmsResponse.body().apply {
            if (this == null) {
              context?.let {
                it.showToastMessage("잘못된 전화번호 입니다.", Toast.LENGTH_LONG)
              }
              launch {
                getDefaultProvider().sendError(mapOf("type" to "phone auth", "error" to "sms error"))
              }
              this@PhoneVerifyDialog.view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled = true

            } else {
              context?.let {
                it.showToastMessage("인증코드가 전송되었습니다")
              }
              scheduleTick()
              this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.isFocusableInTouchMode = true
              this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.requestFocus()
              codeSent = true
            }
          }
        }

        if (authProperty.authType == AuthType.firebase) {

          // The 120-second timeout matches the countdown in scheduleTick.
          PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
              .setPhoneNumber(
                "+82" + this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!.text.drop(1)
              )
              .setTimeout(120L, TimeUnit.SECONDS)
              .setActivity(requireActivity())
              .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                  super.onCodeSent(verificationId, token)
                  context?.let {
                    it.showToastMessage("인증코드가 전송되었습니다")
                  }
                  scheduleTick()
                  this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.isFocusableInTouchMode = true
                  this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.requestFocus()
                  // verificationId is stored only here, and the verify button needs it to build a
                  // credential from the typed code.
                  this@PhoneVerifyDialog.verificationId = verificationId
                  codeSent = true
                }

                // Verification can complete without the user typing anything. Any received code is
                // shown in the field, and sign-in starts right away.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                  credential.smsCode?.let { smsCode ->
                    this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.setText(smsCode)
                  }
                  val loadingDialog = requireContext().showLoadingDialog()
                  signInWithCredential(credential, onSuccess = {
                    loadingDialog.dismiss()
                  })
                }

                override fun onVerificationFailed(e: FirebaseException) {
                  context?.let {
                    it.showToastMessage("잘못된 전화번호 입니다 ${e.message}", Toast.LENGTH_LONG)
                  }

                  launch {
                    getDefaultProvider().sendError(
                      mapOf("type" to "phone auth", "error" to (e.message ?: "empty"))
                    )
                  }

                  this@PhoneVerifyDialog.view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled = true
                }
              })
              .build()
          )

        }
      }
    }

    doAfterTextChanged(this.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!) {
      val text = it.trim().toString()
      // The button stays off until a code has been sent, even if a code is typed earlier.
      this.view?.findViewById<Button>(R.id.buttonVerify)!!.isEnabled = !text.isBlank() && codeSent
    }

    this.view?.findViewById<Button>(R.id.buttonVerify)!!.setOnClickListener { v ->

      val context = requireContext()
      launchWithProgress(context) {

        val authPropertyResponse = getDefaultProvider().getAuthTypeProperty()
        // If the property cannot be fetched, the check ends without a message.
        val authProperty = authPropertyResponse.body() ?: return@launchWithProgress

        if (authProperty.authType == AuthType.firebase) {
          // Without a verificationId, that is, when no Firebase code was sent, the tap does
          // nothing.
          verificationId?.let { verification ->
            val loadingDialog = requireContext().showLoadingDialog()
            val credential = PhoneAuthProvider.getCredential(
              verification,
              this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.text.toString()
            )
            signInWithCredential(credential, onSuccess = {
              loadingDialog.dismiss()
            })
          }
        }

        if (authProperty.authType == AuthType.sms) {
          val typedPhone =
            this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextPhoneNumber)!!.text.toString()
          val verifyCode = this@PhoneVerifyDialog.view?.findViewById<EditText>(R.id.editTextVerifyCode)!!.text.toString()
          val verifySmsResult =
            getDefaultProvider().approveAuthSms(typedPhone, verifyCode)
          verifySmsResult.body().apply {

            // A null body means the code was not approved, and the dialog stays open for another
            // try.
            if (this == null) {
              this@PhoneVerifyDialog.context?.let {
                it.showToastMessage("인증에 실패했습니다")
              }
            } else {
              dismiss()
            }
          }
        }

      }

    }
  }

  // 1초마다 남은 시간을 갱신하고, 120초가 지나면 전송 버튼을 다시 활성화한다.
  private fun scheduleTick() {
    // Each call posts one 1-second step that schedules the next. elapsedSeconds++ yields the value
    // before incrementing, so the first tick shows 02:00 (120 − 0) and the last shows 00:01 (120 −
    // 119). When elapsedSeconds reaches 120, the chain stops and the send button is re-enabled. If
    // the view is gone when a step runs, the chain ends.
    view?.findViewById<TextView>(R.id.textViewTimer)?.let { textView ->
      textView.visibility = View.VISIBLE
      textView.postDelayed({
        val labelView = view?.findViewById<TextView>(R.id.textViewTimer)
        labelView?.let { label ->
          val currentSecond = elapsedSeconds++
          val secondsLeft = 120 - currentSecond
          label.text = String.format("%02d:%02d", secondsLeft / 60, secondsLeft % 60)

          if (elapsedSeconds < 120) {
            scheduleTick()
          } else {
            view?.findViewById<Button>(R.id.buttonSendCode)!!.isEnabled = true
          }
        }
      }, 1000)
    }
  }

  /**
   * The time of the last back press in milliseconds, compared against the 2000 ms window.
   */
  var lastBackPressTime: Long = 0
  var verificationId: String? = null
  /**
   * Set only after a code is actually sent, and cleared on every send tap.
   */
  var codeSent: Boolean = false
  /**
   * Ticks counted since the last send tap, capped by the 120 check in scheduleTick.
   */
  var elapsedSeconds = 0

  companion object
}
