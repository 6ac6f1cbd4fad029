/*
 * Creates Handlers for a given Looper. When async is requested, it uses the public createAsync
 * factory on API 28 and later, a hidden three-argument constructor reached by reflection on older
 * releases, or a plain Handler as the fallback. Loading the object also builds one coroutine
 * HandlerContext on the main looper and discards any failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package app.base

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.HandlerContext

object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Errors while creating the main dispatcher are ignored.
        runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val method = Handler::class.java.getDeclaredMethod(
                    "createAsync", Looper::class.java
                )
                return method.invoke(null, looper) as Handler
            }
            // If the hidden constructor is missing, the method returns an ordinary synchronous
            // Handler instead of failing.
            val constructor: Constructor<Handler> = try {
                Handler::class.java
                    .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            return constructor.newInstance(looper, null, true)
        }
        return Handler(looper)
    }


}
