/*
 * Looks up an owned product by its id in a purchases query result.
 */
package ru.evvaro.audiobars.android.billing.util

import com.android.billingclient.api.Purchase

/**
 * The owned in-app products.
 */
class PurchaseResult(private val purchases: List<Purchase>) {
    /**
     * Pending purchases are skipped; null when none matches.
     */
    fun getPurchase(sku: String): PurchaseError? =
            purchases.firstOrNull { sku in it.products && it.purchaseState == Purchase.PurchaseState.PURCHASED }
                    ?.let { PurchaseError(it) }
}
