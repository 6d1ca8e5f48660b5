package ru.evvaro.audiobars.android.billing.util

/**
 * Told when a purchase flow ends: the purchase, or null when none was made.
 */
class PurchaseCallback(private val onFinished: (PurchaseRequest, PurchaseError?) -> Unit) {
    fun onPurchaseFinished(result: PurchaseRequest, purchase: PurchaseError?) = onFinished(result, purchase)
}
