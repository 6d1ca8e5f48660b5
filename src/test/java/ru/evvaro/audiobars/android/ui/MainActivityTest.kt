/*
 * Drives MainActivity's settings screen under Robolectric. Tests may first store settings through
 * SettingsStore, and for premium a purchase in BillingClient.purchases, before start() builds the
 * activity. Preferences are reached by string-resource key through the fragment. Tests check
 * summaries, dialog rows, started intents and what SettingsStore holds once the activity has
 * paused. Dialog rows are created and bound by hand through the dialog's own ClickableAdapter. The
 * purchase list is emptied after each test.
 */
package ru.evvaro.audiobars.android.ui

import android.Manifest
import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceGroup
import android.provider.Settings
import android.view.View
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ClickableAdapter
import app.model.VisualizerSettings
import app.settings.SettingsStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.android.view.RadioButtonPreference

/** The settings screen (MainActivity with VisualizerSettingsFragment) on settings the tests save first. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The purchase list is reached through the BillingClient class rather than an instance, so it
     * outlives a single test; clearing it after each one keeps a premium purchase from reaching
     * the next test.
     */
    @After
    fun emptyStore() = BillingClient.purchases.clear()

    /** Test code alone makes the user premium: a purchase in the billing stand-in, seen when the app connects. */
    private fun buyPremium() {
        // Must run before start(), because the test comment above says the purchase is seen when
        // the app connects.
        BillingClient.purchases.add(Purchase(listOf("premium"), Purchase.PurchaseState.PURCHASED, "token", true))
    }

    /**
     * Builds a fresh activity; callers destroy the previous one first when they start again within
     * a test.
     */
    private fun start(): ActivityController<MainActivity> {
        // Robolectric starts no content provider of the manifest by itself.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Runs the work posted to the main looper while the provider was set up, before the
        // activity is built.
        shadowOf(Looper.getMainLooper()).idle()
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // preferences and any first-run dialog or request already exist on return.
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The preference fragment is looked up in the container with id R.id.settings; anything else
     * there fails the cast.
     */
    private val ActivityController<MainActivity>.fragment
        get() = get().fragmentManager.findFragmentById(R.id.settings) as PreferenceFragment

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the result; the key is
     * the text of the string resource, read through the fragment.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Preference> ActivityController<MainActivity>.pref(key: Int): T =
        fragment.findPreference(fragment.getString(key)) as T

    private fun ActivityController<MainActivity>.click(key: Int) {
        // Clicking with the preference screen runs the preference's own click handling, the same
        // path a tap takes.
        pref<Preference>(key).performClick(fragment.preferenceScreen)
        // Idling afterwards lets dialogs, started activities and other posted work finish before
        // the test asserts on them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The summary is compared as text, so "90%" and "50" are checked exactly as shown.
     */
    private fun summary(c: ActivityController<MainActivity>, key: Int) = c.pref<Preference>(key).summary.toString()

    /**
     * Reads what is stored, applies the change on top and writes it back, so fields that are not
     * named keep their stored values; it only shows on screen if it runs before start().
     */
    private fun saved(change: VisualizerSettings.() -> Unit) =
        SettingsStore.save(app, SettingsStore.load(app).apply(change))

    /**
     * The most recently shown dialog; a cast failure means the latest dialog is not a
     * MaterialDialog.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** A row of the list dialog on screen, bound by the dialog's own adapter. */
    private fun row(position: Int): RecyclerView.ViewHolder {
        // The list dialog's content view is expected to be a RecyclerView whose adapter is a
        // ClickableAdapter.
        val list = dialog.getCustomView() as RecyclerView
        val adapter = list.adapter as ClickableAdapter
        // Each call makes a new holder and binds it at position, so two calls for one row give two
        // separate views; clicks on it still reach the adapter's listeners.
        return adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, position) }
    }

    private fun RecyclerView.ViewHolder.radio(): RadioButton =
        itemView.findViewById(R.id.radio_button) ?: itemView.findViewById(R.id.radio_button_visualizer)

    private fun RecyclerView.ViewHolder.lock(): View =
        itemView.findViewById(R.id.lock_icon) ?: itemView.findViewById(R.id.lock_icon_visualizer)

    /** What a colour theme row's preview draws: plain rectangles by colour, the background picture as "image" */
    private fun RecyclerView.ViewHolder.drawn(): List<String> {
        val calls = mutableListOf<String>()
        // Each drawing call is recorded instead of painted: float-edged rectangles as "rect" plus
        // the paint colour as a signed int, and the Rect form and both bitmap forms as "image".
        val canvas = object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { calls += "rect ${paint.color}" }
            override fun drawRect(r: Rect, paint: Paint) { calls += "image" }
            override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) { calls += "image" }
            override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) { calls += "image" }
        }
        // The icon is laid out at 100 by 100 before drawing, so it has a size to draw into.
        itemView.findViewById<View>(R.id.icon).apply { layout(0, 0, 100, 100) }.draw(canvas)
        return calls
    }

    @Test
    fun sectionsInOrderWithSummariesOfSavedSettings() {
        // The first start, with nothing stored, shows the defaults.
        var c = start()
        val screen = c.fragment.preferenceScreen
        assertEquals(listOf("Messages", "Wallpaper", "Visualizer", "Colour theme", "Effects", "Emulation", "Particles", "Track info"),
            (0 until screen.preferenceCount).map { screen.getPreference(it).title.toString() })
        // First run: the defaults.
        assertEquals(listOf("Solid bars", "36", "Classic", "Snowfall", "90%"),
            listOf(R.string.pref_create_theme, R.string.pref_bars_number, R.string.pref_theme_standard,
                R.string.pref_particles_theme, R.string.pref_metadata_position).map { summary(c, it) })
        assertTrue(c.pref<CheckBoxPreference>(R.string.pref_metadata_enable).isChecked)
        // The activity is destroyed before the next start, so the second screen is built from the
        // store alone.
        c.pause().stop().destroy()

        // These stored ids and values must come back as the summaries and checkbox states checked
        // below.
        saved { visType = 9872; barsNumber = 50; colorTheme = 942; particlesTheme = 55; metadataPosition = 40; effectGlow = true }
        c = start()
        assertEquals(listOf("Textured bars", "50", "Modern", "Outer space", "40%"),
            listOf(R.string.pref_create_theme, R.string.pref_bars_number, R.string.pref_theme_standard,
                R.string.pref_particles_theme, R.string.pref_metadata_position).map { summary(c, it) })
        assertTrue(c.pref<CheckBoxPreference>(R.string.pref_effect_glow).isChecked)
        // Mirror is not set in the saved change, so it stays unchecked.
        assertFalse(c.pref<CheckBoxPreference>(R.string.pref_effect_mirror).isChecked)
    }

    @Test
    fun listDialogsCheckCurrentIgnoreLockedPickAndSave() {
        // Each case below is picked in turn on the same activity.
        var c = start()
        // key, row of the current choice, locked row, free row to pick, its summary, what is saved
        val cases = listOf(
            listOf(R.string.pref_create_theme, 0, 2, 1, "Textured bars"),
            listOf(R.string.pref_theme_standard, 0, 3, 2, "Android"),
            listOf(R.string.pref_particles_theme, 0, 2, 1, "Outer space"))
        // Kotlin lists offer component1 to component5, so each five-item case destructures; the
        // items are Any, and the first cast of key and free smart-casts them for their later uses.
        for ((key, current, locked, free, label) in cases) {
            c.click(key as Int)
            assertTrue(dialog.isShowing)
            assertTrue(row(current as Int).radio().isChecked)
            assertFalse(row(free as Int).radio().isChecked)
            val lockedRow = row(locked as Int)
            assertEquals(View.VISIBLE, lockedRow.lock().visibility)
            // A click on a locked row must leave the dialog open and change nothing.
            lockedRow.itemView.performClick()
            assertTrue(dialog.isShowing)
            // A click on a free row closes the dialog and updates the summary.
            row(free).itemView.performClick()
            assertFalse(dialog.isShowing)
            assertEquals(label, summary(c, key))
        }
        // The store is read only after pause, so the check covers everything saved by the time the
        // activity has paused.
        c.pause()
        // The stored ids after the three picks, in the order visualizer, colour theme, particles.
        SettingsStore.load(app).run { assertEquals(listOf(9872, 192, 55), listOf(visType, colorTheme, particlesTheme)) }
        c.stop().destroy()
        // A restart shows that the picks were stored, not just kept on screen.
        c = start()
        assertEquals(listOf("Textured bars", "Android", "Outer space"),
            listOf(R.string.pref_create_theme, R.string.pref_theme_standard, R.string.pref_particles_theme).map { summary(c, it) })
        c.click(R.string.pref_theme_standard)
        // Row 2, the Android pick, is the checked one when the dialog opens again.
        assertTrue(row(2).radio().isChecked)
        // A row bound again from a picture theme (Android) to a plain one (Classic) draws as a new Classic row
        val recycled = row(2)
        // On its picture binding the row first draws its background image.
        assertEquals("image", recycled.drawn().first())
        ((dialog.getCustomView() as RecyclerView).adapter as ClickableAdapter).onBindViewHolder(recycled, 0)
        // Its drawing must match a freshly bound row 0, so nothing from the picture binding may
        // remain.
        assertEquals(row(0).drawn(), recycled.drawn())
    }

    @Test
    fun premiumKeepsAndPicksLockedEntries() {
        // The purchase and the stored premium ids are both in place before the activity starts.
        buyPremium()
        saved { colorTheme = 5452; visType = 405; particlesTheme = 45096 }
        val c = start()
        // With premium, the stored premium choices are kept and shown, not replaced.
        assertEquals(listOf("Circle bars 3D", "Carbon", "Bubbles"),
            listOf(R.string.pref_create_theme, R.string.pref_theme_standard, R.string.pref_particles_theme).map { summary(c, it) })
        c.click(R.string.pref_create_theme)
        // With premium the lock icon on row 3 is hidden, and a click on that row selects it.
        assertEquals(View.GONE, row(3).lock().visibility)
        row(3).itemView.performClick()
        assertEquals("Sound wall", summary(c, R.string.pref_create_theme))
        c.pause()
        // The id stored for the row-3 pick.
        assertEquals(34250, SettingsStore.load(app).visType)
    }

    @Test
    fun sliderOkKeepsValueCancelDropsIt() {
        val c = start()
        c.click(R.string.pref_bars_number)
        // The slider dialog's title comes from the preference.
        assertEquals("Number of bars", dialog.view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text)
        (dialog.getCustomView().findViewById<SeekBar>(R.id.levelBar)).progress = 50 - 12
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("50", summary(c, R.string.pref_bars_number))

        c.click(R.string.pref_metadata_position)
        (dialog.getCustomView().findViewById<SeekBar>(R.id.levelBar)).progress = 20
        // Cancelling drops the moved value: progress 20 is never stored, and the summary stays at
        // the default 90%.
        dialog.getActionButton(WhichButton.NEGATIVE).performClick()
        assertEquals("90%", summary(c, R.string.pref_metadata_position))
        c.pause()
        // Only the confirmed slider value reaches the store.
        SettingsStore.load(app).run { assertEquals(listOf(50, 90), listOf(barsNumber, metadataPosition)) }
    }

    @Test
    fun checkboxesSavedOnPause() {
        val c = start()
        val override = c.pref<CheckBoxPreference>(R.string.pref_emulation_override)
        // Override is disabled until emulation is enabled.
        assertFalse(override.isEnabled)
        c.click(R.string.pref_emulation_enable)
        // Enabling emulation turns on override at once, without a restart.
        assertTrue(override.isEnabled)
        // Each click flips a checkbox from its default: the four that start unchecked become true,
        // and track info, checked by default, becomes false.
        for (key in listOf(R.string.pref_emulation_override, R.string.pref_effect_mirror, R.string.pref_effect_glow,
                R.string.pref_particles_enable, R.string.pref_metadata_enable)) c.click(key)
        c.pause()
        SettingsStore.load(app).run {
            // The same six values in the order emulation, override, mirror, glow, particles, track
            // info.
            assertEquals(listOf(true, true, true, true, true, false),
                listOf(emuEnabled, emuOverride, effectMirror, effectGlow, particlesEnabled, metadataEnabled))
        }
    }

    @Test
    fun customThemeOnlyWithPremium() {
        buyPremium()
        val c = start()
        // Drops the permission request the first start made, so the next queue read gets the
        // activity this test opens.
        shadowOf(c.get()).nextStartedActivity // the permission request
        c.click(R.string.pref_theme_custom)
        val request = shadowOf(c.get()).nextStartedActivityForResult
        // With premium, the custom theme opens CustomColorsSettingsActivity for a result with
        // request code 101.
        assertEquals(CustomColorsSettingsActivity::class.java.name, request.intent.component!!.className)
        assertEquals(101, request.requestCode)
        // What the custom colours screen stores when it closes, then the way back.
        saved { colorTheme = 1356 }
        // receiveResult hands RESULT_OK to the activity for the request matching this intent.
        shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_OK, null)
        // After the result the custom option is checked and the standard option unchecked.
        assertTrue(c.pref<RadioButtonPreference>(R.string.pref_theme_custom).isChecked)
        assertFalse(c.pref<RadioButtonPreference>(R.string.pref_theme_standard).isChecked)
        // A pause and resume rebuilds the standard theme's summary from the store.
        c.pause().resume()
        assertEquals("Custom", summary(c, R.string.pref_theme_standard))
    }

    @Test
    fun previewWallpaperAndAppDetailsIntents() {
        val c = start()
        val shadow = shadowOf(c.get())
        shadow.nextStartedActivity // the permission request
        // Preview opens PreviewActivity directly.
        c.click(R.string.pref_preview)
        assertEquals(PreviewActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        val chooser = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        // Registers an activity that resolves the live wallpaper intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(chooser, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" }
        })
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that has no resolve info.
        shadowOf(app).checkActivities(true)
        c.click(R.string.pref_set_wp)
        // The wallpaper intent names this app's VisualizerService as the live wallpaper component.
        val wp = shadow.nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wp.action)
        assertEquals(ComponentName(app.packageName, VisualizerService::class.java.name),
            wp.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))
        // With the resolve info removed, the same click can no longer start anything, and a toast
        // appears instead.
        shadowOf(app.packageManager).removeResolveInfosForIntent(chooser, "android")
        c.click(R.string.pref_set_wp)
        assertEquals("No live wallpaper chooser was found on this device", ShadowToast.getTextOfLatestToast())
        // Turned off again, so the app details intent below starts without a registered activity.
        shadowOf(app).checkActivities(false)

        c.click(R.string.pref_app_details)
        val details = shadow.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The settings screen is opened on this package through a "package:" URI.
        assertEquals("package:" + app.packageName, details.dataString)
    }

    @Test
    fun audioPermissionAskedCautionUntilGranted() {
        var c = start()
        // The first start, with audio not yet granted, asks for RECORD_AUDIO through the
        // platform's permission request intent.
        val ask = shadowOf(c.get()).nextStartedActivityForResult
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.action)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        val msgs = c.pref<PreferenceGroup>(R.string.pref_cat_msgs)
        // While audio is not granted, the messages group holds an app details row.
        assertNotNull(msgs.findPreference(c.fragment.getString(R.string.pref_app_details)))
        // A denial keeps the row, a grant removes it.
        c.fragment.onRequestPermissionsResult(163, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(-1))
        // After the denial the messages group still has two preferences.
        assertEquals(2, msgs.preferenceCount)
        c.pause().stop().destroy()

        // After a denial the rationale comes first; the request follows when it is closed.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        c = start()
        // Nothing is started while the rationale is showing.
        assertNull(shadowOf(c.get()).nextStartedActivityForResult)
        assertEquals(app.getString(R.string.permission_rationale),
            dialog.view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString())
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The request follows only once the main looper has run after the dialog's positive button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(c.get()).nextStartedActivityForResult)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The grant is noticed on resume, which takes the app details row out of the messages
        // group.
        c.pause().resume()
        assertNull(c.pref<PreferenceGroup>(R.string.pref_cat_msgs).findPreference(c.fragment.getString(R.string.pref_app_details)))
    }

    @Test
    fun premiumChoicesFallBackForFreeUser() {
        // Premium ids are stored, but no purchase is made.
        saved { colorTheme = 5452; visType = 405; particlesTheme = 45096 }
        val c = start()
        // Without a purchase the screen shows the free defaults instead of the stored premium
        // choices.
        assertEquals(listOf("Solid bars", "Classic", "Snowfall"),
            listOf(R.string.pref_create_theme, R.string.pref_theme_standard, R.string.pref_particles_theme).map { summary(c, it) })
        // The fallback is also written back to the store, replacing the three premium ids.
        SettingsStore.load(app).run { assertEquals(listOf(2456, 13455, 15616), listOf(visType, colorTheme, particlesTheme)) }
        // Nor does the custom theme open.
        shadowOf(c.get()).nextStartedActivity // the permission request
        c.click(R.string.pref_theme_custom)
        // Without premium, clicking the custom theme starts no activity at all.
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }
}
