/*
 * Tracks whether the in-app product "premium" is owned, for the whole application. onCreate opens
 * the billing connection, and on success loadProductDetails stores the product details and then
 * queries existing purchases. Those purchases, like updates from purchaseListener, go through
 * handlePurchases. handlePurchases acknowledges a new purchase and writes the result to both
 * PremiumStorage and premiumState. launchPurchaseFlow only works after the details have loaded.
 */
package ru.evvaro.audiobars.android

import storage.PremiumStorage
import app.logging.Logger
import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class App : Application() {
    /**
     * Both lateinit fields are set in onCreate, so calling isPremium before then throws
     * UninitializedPropertyAccessException.
     */
    private  lateinit var premiumStorage: PremiumStorage
    private lateinit var billingClient: BillingClient
    /**
     * The Main dispatcher keeps the LiveData value assignments below on the main thread, which
     * setValue requires.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Stays null until loadProductDetails finds "premium" in the query result, and stays null if
     * the product is absent.
     */
    private val productDetails: MutableLiveData<ProductDetails?> = MutableLiveData()
    val premiumState: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Reads the persisted flag, not a fresh billing query.
     */
    fun isPremium(): Boolean {
        return premiumStorage.isPremium
    }

    fun launchPurchaseFlow(activity: Activity) {
        // Without loaded details, the call silently does nothing.
        val details = productDetails.value ?: return
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        // Only the launch status is logged here. The purchase outcome arrives later through
        // purchaseListener.
        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
        Logger.debug("BIL", "launch result: ${result.responseCode}, ${result.debugMessage}")
    }

    suspend fun loadProductDetails() {
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("premium")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()

        val product = withContext(Dispatchers.Main) {
            billingClient.queryProductDetails(queryProductDetailsParams)
        }

        // This is null when the list is null or lacks "premium".
        val isPremiumProduct = product.productDetailsList?.find { it.productId == "premium" }
        productDetails.value = isPremiumProduct
        // Existing purchases are checked only after the details are stored.
        queryPurchases()
    }

    private suspend fun queryPurchases() {
        val queryPurchases = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val result = billingClient.queryPurchasesAsync(queryPurchases)
        // On an error response, the premium state is left as it was.
        if (result.billingResult.responseCode == BillingResponseCode.OK) {
            handlePurchases(result.purchasesList)
        } else {
            Logger.error("bil", "err: ${result.billingResult}")
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        // Only a completed purchase counts. A pending purchase of "premium" leads to the else
        // branch and clears premium.
        val foundPurchase = purchases.find {
            it.products.contains("premium") && it.purchaseState == Purchase.PurchaseState.PURCHASED
        }

        if (foundPurchase != null) {
            if (!foundPurchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(foundPurchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ::onAcknowledged)
            }
            // Premium is granted immediately, without waiting for the acknowledgement result.
            premiumState.value = true
            premiumStorage.isPremium = true
        } else {
            // With no matching purchase, a stored true is overwritten with false.
            premiumStorage.isPremium = false
            premiumState.value = false
        }
    }

    private fun onAcknowledged(billingResult: BillingResult) {
        Logger.debug("ACK", "Ack ok: $billingResult")
    }

    private val purchaseListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * Cancelled or failed results and a null list are ignored, leaving the state unchanged.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        }
    }


    override fun onCreate() {
        super.onCreate()
        premiumStorage = PremiumStorage(this)
        // Observers see the persisted value before billing answers.
        premiumState.value = premiumStorage.isPremium
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
        // Only a successful setup loads details and purchases. Otherwise the stored flag remains
        // the only source.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingResponseCode.OK) {
                    scope.launch {
                        loadProductDetails()
                    }
                }
            }
            // A disconnect is logged only.
            override fun onBillingServiceDisconnected() {
                Logger.error("BILLING", "billing has disconnected")
            }
        })
    }
}
