package ru.evvaro.audiobars.android.billing.util

/**
 * Stand-in for the Base64 decoder that un-hid the strings this code hides: no working decoder,
 * it hands its input back as bytes, so nothing hidden is decoded.
 */
object Base64 {
    fun decode(text: String): ByteArray = text.toByteArray()
}
