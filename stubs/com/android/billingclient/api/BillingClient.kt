// Stand-in for Google Play Billing (com.android.billingclient:billing-ktx), which no public registry serves.
// Only the members App.kt calls. It answers unpaid: the connection comes up, the "premium" product can be
// looked up, the store holds no purchase and a billing flow ends with none. The store's purchases are
// BillingClient.purchases, which only test code fills.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, "")) }
    }

    /** The flow ends, as on the device, through the PurchasesUpdatedListener: with the store's purchases, or cancelled. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        main.post {
            if (purchases.isEmpty()) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "no purchase"), null)
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK, ""), purchases.toMutableList())
        }
        return BillingResult(BillingResponseCode.OK, "")
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        purchases.replaceAll { if (it.purchaseToken == params.purchaseToken) Purchase(it.products, it.purchaseState, it.purchaseToken, true, it.accountIdentifiers) else it }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK, "")) }
    }

    internal fun productDetails(params: QueryProductDetailsParams) =
        ProductDetailsResult(BillingResult(BillingResponseCode.OK, ""), params.productList.map { ProductDetails(it.productId) })

    internal fun purchases(params: QueryPurchasesParams) =
        PurchasesResult(BillingResult(BillingResponseCode.OK, ""), purchases.toList())

    companion object {
        /** The purchases the store holds for this user: none. */
        @JvmStatic
        val purchases: MutableList<Purchase> = mutableListOf()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams) = productDetails(params)

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams) = purchases(params)

class BillingResult(val responseCode: Int, val debugMessage: String) {
    override fun toString() = "Response Code: $responseCode, Debug Message: $debugMessage"
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(val products: List<String>, val purchaseState: Int, val purchaseToken: String, val isAcknowledged: Boolean,
               val accountIdentifiers: AccountIdentifiers? = null) {
    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }
}

class AccountIdentifiers(val obfuscatedAccountId: String?)

class ProductDetails(val productId: String)

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
