/*
 * Forwards debug, info and error messages to android.util.Log under the given tag.
 */
package app.logging

import android.util.Log

/**
 * Thin wrapper over android.util.Log; static from Java.
 */
object Logger {
    @JvmStatic
    fun debug(tag: String?, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String?, msg: String) {
        Log.i(tag, msg)
    }

    /**
     * JvmOverloads gives Java callers an error(tag, msg) form that passes no throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
