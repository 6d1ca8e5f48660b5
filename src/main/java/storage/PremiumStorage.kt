package storage

import android.content.Context

/**
 * The premium flag, kept in the app's shared preferences so that it survives restarts.
 */
class PremiumStorage(context: Context) {
    private val prefs = context.getSharedPreferences("premium", Context.MODE_PRIVATE)

    var isPremium: Boolean
        get() = prefs.getBoolean("is_premium", false)
        set(value) = prefs.edit().putBoolean("is_premium", value).apply()
}
