package kr.pelvara.common

import android.os.Bundle

import chatting.presenter.BaseActivity

/**
 * The random chat: the app's main screen.
 */
class ChattingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting)
    }
}
