package ru.evvaro.audiobars.android.billing.util

import com.android.billingclient.api.Purchase

/**
 * One purchase; its developer payload is the obfuscated account id it was bought with.
 */
class PurchaseError(purchase: Purchase) {
    val developerPayload: String? = purchase.accountIdentifiers?.obfuscatedAccountId
}
