package app.common

import java.util.UUID

import app.util.PrefUtils

/**
 * Texts that identify this installation.
 */
object AppText {
    /** A random id made on first use and kept in preferences; the server knows the user by it. */
    @JvmStatic
    fun getIdentifier(): String = PrefUtils.getString("app.identifier", null)
        ?: UUID.randomUUID().toString().also { PrefUtils.putString("app.identifier", it) }
}
