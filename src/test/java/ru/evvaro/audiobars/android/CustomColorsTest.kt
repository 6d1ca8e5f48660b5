/*
 * Drives CustomColorsSettingsActivity under Robolectric. Each test writes a custom ColorTheme and
 * a colorTheme value through SettingsStore, then builds the screen. It fires preference click
 * listeners or the colour dialog and checks the radios, swatches and summaries shown. Saved values
 * are read back only after the controller pauses, and resume().pause() repeats that write after
 * later edits. Purchases added to BillingClient.purchases are emptied after every test.
 */
package ru.evvaro.audiobars.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceFragment
import android.view.ViewGroup
import android.widget.TextView
import afzkl.development.colorpickerview.view.ColorPanelView
import afzkl.development.colorpickerview.view.ColorPickerView
import app.model.ColorTheme
import app.settings.SettingsStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import ru.evvaro.audiobars.android.ui.CustomColorsSettingsActivity
import ru.evvaro.audiobars.android.ui.MainActivity
import ru.evvaro.audiobars.android.view.PreferenceCompat
import ru.evvaro.audiobars.android.view.RadioButtonPreference
import java.io.File

/** The custom colours screen edits the saved custom ColorTheme. */
@RunWith(RobolectricTestRunner::class)
class CustomColorsTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * These are the background choices, read as one group by checked(). The tests expect exactly
     * one of them to be checked at a time.
     */
    private val bgKeys = listOf(R.string.pref_custom_bg_color2, R.string.pref_custom_bg_img2, R.string.pref_wp_color_gray2,
        R.string.pref_wp_color_blue2, R.string.pref_wp_color_green2, R.string.pref_wp_color_red2, R.string.pref_wp_color_extra2)

    /**
     * BillingClient.purchases is reached through the class, so a purchase added by one test would
     * still be there for the next one.
     */
    @After
    fun emptyStore() = BillingClient.purchases.clear()

    /**
     * Stores the theme before the activity exists, so the screen starts from it. The controller is
     * returned so tests can pause, resume or reach the activity.
     */
    private fun open(theme: ColorTheme?, colorTheme: Int = 13455) = SettingsStore.load(context).let {
        it.customTheme = theme
        it.colorTheme = colorTheme
        SettingsStore.save(context, it)
        Robolectric.buildActivity(CustomColorsSettingsActivity::class.java).setup()
    }

    /**
     * This cast is unchecked. Passing the wrong type argument fails with ClassCastException where
     * the result is used, not here.
     */
    @Suppress("DEPRECATION")
    private fun <T> Activity.pref(key: Int) = (this as CustomColorsSettingsActivity).findPreference(getString(key)) as T

    /**
     * Invokes the preference's own click listener directly, so only what the screen installed as
     * the listener runs.
     */
    private fun Activity.click(key: Int) = pref<PreferenceCompat>(key).let { it.onPreferenceClickListener.onPreferenceClick(it) }

    private fun Activity.checked() = bgKeys.filter { pref<RadioButtonPreference>(it).isChecked }

    /**
     * Reads the picker from the most recent dialog, so call it right after the click that opens
     * the colour dialog.
     */
    private fun picker(): ColorPickerView = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        .findViewById(R.id.color_picker_view)

    @Test
    fun opensWithTheSavedTheme() {
        // Spectrum is true, so the spectrum radio is checked and the single-colour radio is not,
        // yet its swatch still shows the stored colour. The test expects background value 1342 to
        // check only the green preset.
        val a = open(ColorTheme(0xFF112233.toInt(), true, 0xFF445566.toInt(), "", 1342, 0xFF778899.toInt(), 13455)).get()
        assertFalse(a.pref<RadioButtonPreference>(R.string.pref_auto_color).isChecked)
        assertTrue(a.pref<RadioButtonPreference>(R.string.pref_spectrum).isChecked)
        assertEquals(listOf(R.string.pref_wp_color_green2), a.checked())
        assertEquals(0xFF112233.toInt(), a.pref<PreferenceCompat>(R.string.pref_auto_color).color)
        assertEquals(0xFF445566.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_bg_color2).color)
        assertEquals(0xFF778899.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_text_color2).color)
    }

    private fun saved() = SettingsStore.load(context).customTheme!!

    @Test
    fun singleColourFromThePickerThenSpectrum() {
        val c = open(ColorTheme(0xFF0000FF.toInt(), true, 0, "", 0, 0, 13455))
        val a = c.get()
        a.click(R.string.pref_auto_color)
        val view = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        // Clicks the third preset swatch. The new panel shows that colour, the old panel keeps the
        // saved one, and the preference already shows the new colour with no confirm step.
        view.findViewById<ViewGroup>(R.id.preset_map_container).getChildAt(2).performClick()
        assertEquals(0xFFF44336.toInt(), view.findViewById<ColorPanelView>(R.id.color_panel_new).color)
        assertEquals(0xFF0000FF.toInt(), view.findViewById<ColorPanelView>(R.id.color_panel_old).color)
        assertEquals(0xFFF44336.toInt(), a.pref<PreferenceCompat>(R.string.pref_auto_color).color)
        assertTrue(a.pref<RadioButtonPreference>(R.string.pref_auto_color).isChecked)
        assertFalse(a.pref<RadioButtonPreference>(R.string.pref_spectrum).isChecked)
        // Picking a single colour also turns spectrumColor off in what pause stores.
        c.pause()
        assertEquals(0xFFF44336.toInt(), saved().customColor)
        assertFalse(saved().spectrumColor)
        a.click(R.string.pref_spectrum)
        assertFalse(a.pref<RadioButtonPreference>(R.string.pref_auto_color).isChecked)
        // Pausing again is needed because the spectrum click came after the first pause.
        c.resume().pause()
        assertTrue(saved().spectrumColor)
    }

    @Test
    fun backgroundFromThePickerOrAPreset() {
        // No custom theme saved yet: the screen's new one is saved
        val c = open(null)
        val a = c.get()
        a.click(R.string.pref_wp_color_red2)
        assertEquals(listOf(R.string.pref_wp_color_red2), a.checked())
        c.pause()
        // The red preset stores 1424 in customBgWp. Choosing a picked colour later sets it back to
        // 0 and keeps the colour in backGroundColor.
        assertEquals(1424, saved().customBgWp)
        a.click(R.string.pref_custom_bg_color2)
        // The second argument makes the picker report the colour to its listener, which is what
        // moves the check to the custom colour row.
        picker().setColor(0xFF123456.toInt(), true)
        assertEquals(listOf(R.string.pref_custom_bg_color2), a.checked())
        assertEquals(0xFF123456.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_bg_color2).color)
        c.resume().pause()
        assertEquals(0, saved().customBgWp)
        assertEquals(0xFF123456.toInt(), saved().backGroundColor)
    }

    @Test
    fun backgroundImageReachesTheWallFile() {
        val c = open(ColorTheme())
        val a = c.get()
        a.click(R.string.pref_custom_bg_img2)
        // Choosing an image starts an activity for result with request code 2345, and the result
        // below is delivered against that same intent.
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(2345, request.requestCode)
        // Copies a drawable from the app's resources into the cache, so the picked URI points at
        // real image bytes.
        val image = File(context.cacheDir, "picked.png").apply {
            writeBytes(context.resources.openRawResource(R.drawable.dialog_icon_error).readBytes())
        }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The picked file is copied byte for byte into filesDir/wall. That name becomes both the
        // row's summary and customBgName.
        assertTrue(File(context.filesDir, "wall").readBytes().contentEquals(image.readBytes()))
        assertEquals(listOf(R.string.pref_custom_bg_img2), a.checked())
        assertEquals("wall", a.pref<PreferenceCompat>(R.string.pref_custom_bg_img2).summary)
        c.pause()
        // An image background stores 1267 in customBgWp.
        assertEquals(1267, saved().customBgWp)
        assertEquals("wall", saved().customBgName)
    }

    /**
     * After an unusable pick, the screen falls back to the custom colour row, writes no wall file
     * and opens a dialog. The dialog's title is returned for comparison.
     */
    private fun errorAfterPicking(file: File): String {
        val a = open(ColorTheme()).get()
        a.click(R.string.pref_custom_bg_img2)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        assertEquals(listOf(R.string.pref_custom_bg_color2), a.checked())
        assertFalse(File(context.filesDir, "wall").exists())
        return (ShadowDialog.getLatestDialog() as MaterialDialog)
            .findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text.toString()
    }

    @Test
    fun badOrMissingImageShowsTheError() {
        // With invalid image data disallowed, decoding a text file fails, which leads to the
        // bad-image message rather than the not-found one.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val notAnImage = File(context.cacheDir, "notes.txt").apply { writeText("not an image") }
        assertEquals(context.getString(R.string.str_img_bad), errorAfterPicking(notAnImage))
        // gone.png is never written, so this pick reaches the not-found message.
        assertEquals(context.getString(R.string.str_img_not_found), errorAfterPicking(File(context.cacheDir, "gone.png")))
    }

    @Test
    fun textColourFromThePicker() {
        val c = open(ColorTheme())
        val a = c.get()
        a.click(R.string.pref_custom_text_color2)
        picker().setColor(0xFF00FF00.toInt(), true)
        assertEquals(0xFF00FF00.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_text_color2).color)
        c.pause()
        assertEquals(0xFF00FF00.toInt(), saved().customTextColor)
    }

    @Test
    fun leavingSavesTheCustomThemeChosen() {
        // Leaving the screen stores colorTheme 1356 even though open saved 13455.
        open(ColorTheme()).pause()
        assertEquals(1356, SettingsStore.load(context).colorTheme)
        // Already chosen and unchanged: nothing is written over what the store holds.
        val c = open(ColorTheme(), 1356)
        SettingsStore.save(context, SettingsStore.load(context).apply { barsNumber = 50 })
        c.pause()
        assertEquals(50, SettingsStore.load(context).barsNumber)
        // Clicking the gray preset is a change, so the next pause writes customBgWp 13355 over the
        // store.
        c.get().click(R.string.pref_wp_color_gray2)
        c.resume().pause()
        assertEquals(13355, saved().customBgWp)
        c.get().onBackPressed()
        // Back finishes the screen with result code 1001, which the next test hands to
        // MainActivity.
        assertEquals(1001, shadowOf(c.get()).resultCode)
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun backFromTheScreenMarksTheCustomThemeChosen() {
        // A purchased premium item is added before MainActivity starts. Idling the main looper
        // lets the app's start-up work run first.
        BillingClient.purchases.add(Purchase(listOf("premium"), Purchase.PurchaseState.PURCHASED, "token", true))
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val f = main.get().fragmentManager.findFragmentById(R.id.settings) as PreferenceFragment
        fun radio(key: Int) = f.findPreference(f.getString(key)) as RadioButtonPreference
        // Clicking the custom theme radio starts the custom colours screen for result. The screen
        // is then built from that request's intent.
        radio(R.string.pref_theme_custom).performClick(f.preferenceScreen)
        val request = shadowOf(main.get()).nextStartedActivityForResult
        val custom = Robolectric.buildActivity(CustomColorsSettingsActivity::class.java, request.intent).setup()
        custom.get().onBackPressed()
        custom.pause().stop().destroy()
        // Hands the finished screen's result code and intent back to MainActivity. After that, the
        // custom radio must be checked, the standard one unchecked, and colorTheme 1356 stored.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(custom.get()).resultCode, shadowOf(custom.get()).resultIntent)
        assertTrue(radio(R.string.pref_theme_custom).isChecked)
        assertFalse(radio(R.string.pref_theme_standard).isChecked)
        assertEquals(1356, SettingsStore.load(context).colorTheme)
    }
}
