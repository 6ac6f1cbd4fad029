package setup

import android.app.Application
import android.util.Log

import io.reactivex.rxjava3.plugins.RxJavaPlugins

/**
 * One-time setup at start: errors that reach a stream already disposed with its screen are logged
 * instead of ending the app.
 */
object AppSetup {
    fun init(application: Application) {
        // Replaces RxJava's default handler, which would rethrow and end the app. Call it before
        // any stream starts.
        RxJavaPlugins.setErrorHandler { Log.w(application.packageName, "undelivered", it) }
    }
}
