package util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** Focuses the field and opens the soft keyboard on it. */
fun EditText.focusWithKeyboard() {
    requestFocus()
    // Posted so the keyboard is requested after the focus change is handled.
    post { (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0) }
}
