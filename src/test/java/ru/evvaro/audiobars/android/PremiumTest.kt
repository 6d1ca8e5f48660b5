package ru.evvaro.audiobars.android

import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evvaro.audiobars.android.ui.MainActivity
import storage.PremiumStorage

/** App's premium state: billing connection, product and purchase lookup at start, and what gets stored. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    @After
    fun emptyStore() = BillingClient.purchases.clear()

    /** Test code alone puts a purchase into the stand-in's store. */
    private fun buy(state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false) =
        BillingClient.purchases.add(Purchase(listOf("premium"), state, "token", acknowledged))

    @Test
    fun startWithNoPurchaseStoresFree() {
        // A flag kept from an earlier run is replaced by what billing says once it has connected.
        PremiumStorage(app).isPremium = true
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.isPremium())
        assertFalse(PremiumStorage(app).isPremium)
        assertEquals(false, app.premiumState.value)
    }

    @Test
    fun startWithPurchasedPremiumAcknowledgesAndStoresIt() {
        buy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.isPremium())
        assertTrue(PremiumStorage(app).isPremium)
        assertEquals(true, app.premiumState.value)
        assertTrue(BillingClient.purchases.single().isAcknowledged)
    }

    @Test
    fun pendingPurchaseIsNoPremium() {
        buy(Purchase.PurchaseState.PENDING)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.isPremium())
        assertFalse(BillingClient.purchases.single().isAcknowledged)
    }

    @Test
    fun upgradeInTheSettingsScreenRunsTheBillingFlow() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val f = c.get().fragmentManager.findFragmentById(R.id.settings) as PreferenceFragment
        fun pref(key: Int): Preference? = f.findPreference(f.getString(key))
        fun upgrade() {
            pref(R.string.pref_menu_upgrade)!!.performClick(f.preferenceScreen)
            shadowOf(Looper.getMainLooper()).idle()
            c.pause().resume()
        }
        // The unpaid stand-in's flow ends with no purchase: nothing is unlocked.
        upgrade()
        assertFalse(app.isPremium())
        assertFalse(pref(R.string.pref_theme_custom)!!.isEnabled)
        // Test code puts a purchase into the store; the next flow brings it.
        buy()
        upgrade()
        assertTrue(PremiumStorage(app).isPremium)
        assertEquals(true, app.premiumState.value)
        assertTrue(BillingClient.purchases.single().isAcknowledged)
        assertTrue(pref(R.string.pref_theme_custom)!!.isEnabled)
        assertNull(pref(R.string.pref_menu_upgrade))
    }
}
