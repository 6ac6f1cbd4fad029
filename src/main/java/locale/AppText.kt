package locale

import java.util.Locale

/** The locale the app's texts follow. */
object AppText {
    /**
     * Read on every call, so a changed default locale applies at once.
     */
    fun getLocale(): Locale = Locale.getDefault()
}
