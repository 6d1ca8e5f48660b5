package ru.evvaro.audiobars.android.billing.util

/**
 * Told once the billing connection is set up (or has failed).
 */
fun interface PurchaseListener {
    fun onSetupFinished(result: PurchaseRequest)
}
