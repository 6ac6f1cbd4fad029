package chatting.presenter

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Base of every screen: Rx streams bound to its lifecycle and coroutines cancelled when it is destroyed.
 */
abstract class BaseActivity : RxAppCompatActivity(), CoroutineScope by MainScope() {

    override fun onDestroy() {
        super.onDestroy()
        // Stops every coroutine launched on this screen; a cancelled scope cannot start new work.
        cancel()
    }
}
