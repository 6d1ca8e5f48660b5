package ru.evvaro.audiobars.android.billing.util

import com.android.billingclient.api.BillingResult

/**
 * Outcome of a billing call.
 */
class PurchaseRequest(val billingResult: BillingResult)
