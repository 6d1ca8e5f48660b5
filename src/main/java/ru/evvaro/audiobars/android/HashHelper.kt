package ru.evvaro.audiobars.android

import java.security.MessageDigest

/**
 * SHA-256 of the UTF-8 bytes, as lower-case hex.
 */
object HashHelper {
    fun hash(value: String): String =
            MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
                    .joinToString("") { "%02x".format(it) }
}
