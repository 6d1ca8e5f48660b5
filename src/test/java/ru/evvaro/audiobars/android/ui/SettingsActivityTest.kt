/*
 * Opens SettingsActivity only through its class name, after checking that the package manager
 * resolves it, and treats it as a PreferenceActivity. Preferences are reached by string key, and
 * pick() taps a row of a picker dialog through its own adapter. Picks are stored at once, while
 * slider and checkbox changes are in the store only after pause. Premium ids stored without a
 * matching purchase fall back to free ones. A purchase unlocks only when its account identifier
 * matches the hash of the stored user id and the premium key; a licence is then written to the
 * files dir.
 */
package ru.evvaro.audiobars.android.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.PreferenceActivity
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ClickableAdapter
import app.model.VisualizerSettings
import app.settings.SettingsStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.evvaro.audiobars.ThemeIds
import ru.evvaro.audiobars.android.HashHelper
import ru.evvaro.audiobars.android.LicenseHolder
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.particles.ParticlesIds
import java.io.File

/** The older settings screen, started by its name: what it shows, what it saves, what it starts, its licence check. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Purchases on BillingClient are shared across tests, so they are emptied after each one.
     */
    @After
    fun emptyStore() = BillingClient.purchases.clear()

    /** Audio recording allowed, so the screen starts nothing of its own; Robolectric starts no content provider, and the visualizer picker's icons load through Picasso's. */
    @Before
    fun setUp() {
        // With audio already granted, no permission request is queued ahead of the activities the
        // tests expect.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /**
     * Stores the change on top of what is already stored; called before start() so the screen
     * opens on it.
     */
    private fun save(change: VisualizerSettings.() -> Unit) = SettingsStore.save(app, SettingsStore.load(app).apply(change))

    private fun start(): ActivityController<Activity> {
        val intent = Intent().setClassName(app, "ru.evvaro.audiobars.android.ui.SettingsActivity")
        // Fails early if the manifest does not declare the activity under this name.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Idling after setup lets work posted during creation finish before the test reads the
        // screen.
        return Robolectric.buildActivity(type, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Returns null when the key is not on the screen, which the licence tests use to see whether
     * upgrade is still offered.
     */
    private fun Activity.pref(key: Int) = (this as PreferenceActivity).findPreference(getString(key))

    private fun Activity.click(key: Int) = pref(key).performClick((this as PreferenceActivity).preferenceScreen)

    /**
     * Throws if the preference is missing or is not a checkbox.
     */
    private fun Activity.checked(key: Int) = (pref(key) as CheckBoxPreference).isChecked

    /** Opens a picker and taps its entry at [index]; returns the dialog. */
    private fun Activity.pick(key: Int, index: Int): MaterialDialog {
        // Opens the picker; the newest dialog is then taken to be that picker.
        click(key)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.getCustomView() as RecyclerView
        val adapter = list.adapter as ClickableAdapter
        // A fresh holder bound at index, whose click goes through the adapter's listener like a
        // tapped row.
        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, index)
        holder.itemView.performClick()
        // The dialog is returned so that callers can check whether the tap closed it.
        return dialog
    }

    @Test
    fun opensWithTheSavedSettings() {
        save {
            // Free choices only, so nothing here falls back for lack of a licence.
            barsNumber = 50; visType = ThemeIds.TEXTURED_SOLID_2D; colorTheme = SettingsActivity.FREE_THEME_ID_1
            particlesTheme = ParticlesIds.OUTER_SPACE; effectMirror = true; emuEnabled = true; metadataPosition = 70
        }
        val a = start().get()
        assertEquals("50", a.pref(R.string.viz_bars).summary)
        assertEquals(a.getString(R.string.viz_textured_solid_2d), a.pref(R.string.viz_theme).summary)
        assertEquals(a.getString(R.string.theme_modern), a.pref(R.string.k_standard_themes).summary)
        assertEquals(a.getString(R.string.particles_outer_space), a.pref(R.string.k_particles_theme).summary)
        // The stored track info position, 70, shows as "70%".
        assertEquals("70%", a.pref(R.string.k_metadata_position).summary)
        assertTrue(a.checked(R.string.k_effect_mirror))
        assertFalse(a.checked(R.string.k_effect_glow))
        assertTrue(a.checked(R.string.emu_enable))
        // Override is enabled because emulation was stored as enabled.
        assertTrue(a.pref(R.string.emu_override).isEnabled)
    }

    @Test
    fun pickersSaveAtOnceSlidersAndCheckboxesOnPause() {
        val c = start()
        val a = c.get()
        // A free entry closes the picker once it is picked.
        assertFalse(a.pick(R.string.viz_theme, 1).isShowing)
        a.pick(R.string.k_standard_themes, 1)
        a.pick(R.string.k_particles_theme, 1)
        // All three picks are already in the store before any pause.
        SettingsStore.load(app).run {
            assertEquals(ThemeIds.TEXTURED_SOLID_2D, visType)
            assertEquals(SettingsActivity.FREE_THEME_ID_1, colorTheme)
            assertEquals(ParticlesIds.OUTER_SPACE, particlesTheme)
        }
        assertEquals(a.getString(R.string.viz_textured_solid_2d), a.pref(R.string.viz_theme).summary)

        a.click(R.string.viz_bars)
        val slider = ShadowDialog.getLatestDialog() as MaterialDialog
        // The slider shows its progress plus 12, so progress 28 stands for 40.
        slider.getCustomView().findViewById<SeekBar>(R.id.levelBar).progress = 40 - 12
        slider.getActionButton(WhichButton.POSITIVE).performClick()
        a.click(R.string.k_effect_glow)
        a.click(R.string.emu_enable)
        // Slider and checkbox values reach the store only on pause.
        c.pause()
        SettingsStore.load(app).run {
            assertEquals(40, barsNumber)
            assertTrue(effectGlow)
            assertTrue(emuEnabled)
        }
    }

    @Test
    fun previewAndInstallWallpaper() {
        val a = start().get()
        a.click(R.string.k_preview)
        assertEquals(PreviewActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // With checkActivities still off, the wallpaper intent starts even though nothing resolves
        // it.
        a.click(R.string.k_install_wallpaper)
        val wallpaper = shadowOf(a).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.action)
        assertEquals(ComponentName(a, VisualizerService::class.java),
                wallpaper.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
        // No live wallpaper chooser on the device: a toast says so.
        shadowOf(app).checkActivities(true)
        // Now that checkActivities is on and nothing resolves the intent, the start fails and the
        // screen shows its error toast.
        a.click(R.string.k_install_wallpaper)
        assertEquals(a.getString(R.string.error_wallpaper_service_not_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutLicencePremiumStaysLockedAndUpgradeNeedsPlayServices() {
        // Premium choices are stored with no licence and no purchase.
        save { visType = ThemeIds.SOUND_WALL; colorTheme = SettingsActivity.PREMIUM_THEME_ID_1; particlesTheme = ParticlesIds.BUBBLES }
        val a = start().get()
        SettingsStore.load(app).run {
            // The screen replaces each stored premium id with its free default as it opens.
            assertEquals(ThemeIds.FLAT_SOLID_2D, visType)
            assertEquals(SettingsActivity.DEFAULT_THEME_ID, colorTheme)
            assertEquals(ParticlesIds.SNOWFALL, particlesTheme)
        }
        // Custom colours are disabled without a licence.
        assertFalse(a.pref(R.string.theme_custom).isEnabled)
        // The locked entry at index 2 leaves the picker open and stores nothing.
        assertTrue(a.pick(R.string.viz_theme, 2).isShowing)
        assertEquals(ThemeIds.FLAT_SOLID_2D, SettingsStore.load(app).visType)

        // The Play services stand-in says they are missing: its dialog, and no account picker.
        a.click(R.string.k_upgrade)
        // Upgrade shows an AlertDialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
        assertNull(shadowOf(a).nextStartedActivity)
        // Upgrade is still offered, and no installation key file is written.
        assertNotNull(a.pref(R.string.k_upgrade))
        assertFalse(File(a.filesDir, SettingsActivity.INSTALLATION_KEY).exists())
    }

    @Test
    fun aStoredPurchaseUnlocksOnlyForTheAccountItWasBoughtWith() {
        // The user id the activity reads from the "prefs" shared preferences.
        app.getSharedPreferences("prefs", 0).edit().putString("user_id", "me@example.com").commit()
        // Test code alone puts purchases into the unpaid stand-in's store.
        fun bought(account: String) = BillingClient.purchases.add(Purchase(listOf(SettingsActivity.PREMIUM_KEY),
                Purchase.PurchaseState.PURCHASED, "t", true, AccountIdentifiers(HashHelper.hash(account + SettingsActivity.PREMIUM_KEY))))

        // A purchase made with another account leaves upgrade offered and writes no licence.
        bought("other@example.com")
        var a = start().get()
        assertNotNull(a.pref(R.string.k_upgrade))
        assertFalse(LicenseHolder.isLicensed(a.filesDir))

        // Only the matching purchase is left before the next start.
        BillingClient.purchases.clear()
        bought("me@example.com")
        a = start().get()
        // The matching purchase removes upgrade, enables custom colours and leaves a licence in
        // the files dir.
        assertNull(a.pref(R.string.k_upgrade))
        assertTrue(a.pref(R.string.theme_custom).isEnabled)
        assertTrue(LicenseHolder.isLicensed(a.filesDir))
    }
}
