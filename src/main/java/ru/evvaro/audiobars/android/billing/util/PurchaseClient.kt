/*
 * Wraps one BillingClient built for the given activity. Queries run as coroutines and answer
 * through their own callbacks, while purchase outcomes arrive later through the client's purchases
 * listener and go to the callback stored by the latest launch. queryInventory and launch rely on
 * the connection that setListener opens.
 */
package ru.evvaro.audiobars.android.billing.util

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * In-app purchase helper of the settings screen over the Play Billing Library. setListener
 * connects and reports the setup result, queryInventory lists the owned in-app products, launch
 * buys one product with the payload sent as the purchase's obfuscated account id. The public key
 * goes unused: Play Billing checks purchases on Google's side.
 */
class PurchaseClient(activity: Activity, publicKey: String) {
    /**
     * The main dispatcher runs the queryInventory and launch callbacks on the UI thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Set by launch and read by the purchases listener. A later launch replaces it, so only the
     * latest flow's callback hears results, and updates that arrive before any launch reach no
     * one.
     */
    private var purchaseCallback: PurchaseCallback? = null

    /**
     * Of the purchases in an update, only the first in PURCHASED state is passed on. A pending
     * purchase or a null list gives null, while the result code is passed along in every case.
     */
    private val billingClient = BillingClient.newBuilder(activity)
            .setListener(PurchasesUpdatedListener { result, purchases ->
                val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                purchaseCallback?.onPurchaseFinished(PurchaseRequest(result), purchase?.let { PurchaseError(it) })
            })
            .enablePendingPurchases()
            .build()

    /**
     * Each call starts a connection attempt. The listener hears the setup result, and a later
     * disconnect is not reported to anyone.
     */
    fun setListener(listener: PurchaseListener) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                listener.onSetupFinished(PurchaseRequest(billingResult))
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * The inventory holds every returned purchase, pending ones included;
     * PurchaseResult.getPurchase filters out the pending ones.
     */
    fun queryInventory(callback: (PurchaseRequest, PurchaseResult?) -> Unit) {
        scope.launch {
            val params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            val result = billingClient.queryPurchasesAsync(params)
            // No inventory when the query fails.
            val inventory = if (result.billingResult.responseCode == BillingResponseCode.OK) PurchaseResult(result.purchasesList) else null
            callback(PurchaseRequest(result.billingResult), inventory)
        }
    }

    /**
     * Play Billing reports purchases to its listener, never through onActivityResult, so no
     * activity result is taken here.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * requestCode is not used. The outcome comes either through the purchases listener or, on an
     * early failure, straight to the callback.
     */
    fun launch(activity: Activity, sku: String, requestCode: Int, callback: PurchaseCallback, payload: String) {
        purchaseCallback = callback
        scope.launch {
            val params = QueryProductDetailsParams.newBuilder()
                    .setProductList(listOf(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()))
                    .build()
            val details = billingClient.queryProductDetails(params)
            // The product must be found by id among the returned details. Otherwise the callback
            // gets the details query's result and no purchase.
            val product = details.productDetailsList?.find { it.productId == sku }
            if (product == null) {
                callback.onPurchaseFinished(PurchaseRequest(details.billingResult), null)
                return@launch
            }
            val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(product)
                            .build()))
                    .setObfuscatedAccountId(payload)
                    .build()
            val result = billingClient.launchBillingFlow(activity, flowParams)
            // With OK the purchase screen is shown and the outcome arrives later through the
            // listener; any other code ends the flow here.
            if (result.responseCode != BillingResponseCode.OK) {
                callback.onPurchaseFinished(PurchaseRequest(result), null)
            }
        }
    }
}
