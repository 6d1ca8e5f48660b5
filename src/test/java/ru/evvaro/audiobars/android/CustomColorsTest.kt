package ru.evvaro.audiobars.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import afzkl.development.colorpickerview.view.ColorPanelView
import afzkl.development.colorpickerview.view.ColorPickerView
import app.model.ColorTheme
import app.settings.SettingsStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.evvaro.audiobars.android.ui.CustomColorsSettingsActivity
import ru.evvaro.audiobars.android.view.PreferenceCompat
import ru.evvaro.audiobars.android.view.RadioButtonPreference
import java.io.File

/** The custom colours screen edits the saved custom ColorTheme. */
@RunWith(RobolectricTestRunner::class)
class CustomColorsTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val bgKeys = listOf(R.string.pref_custom_bg_color2, R.string.pref_custom_bg_img2, R.string.pref_wp_color_gray2,
        R.string.pref_wp_color_blue2, R.string.pref_wp_color_green2, R.string.pref_wp_color_red2, R.string.pref_wp_color_extra2)

    private fun open(theme: ColorTheme, colorTheme: Int = 13455) = SettingsStore.load(context).let {
        it.customTheme = theme
        it.colorTheme = colorTheme
        SettingsStore.save(context, it)
        Robolectric.buildActivity(CustomColorsSettingsActivity::class.java).setup()
    }

    @Suppress("DEPRECATION")
    private fun <T> Activity.pref(key: Int) = (this as CustomColorsSettingsActivity).findPreference(getString(key)) as T

    private fun Activity.click(key: Int) = pref<PreferenceCompat>(key).let { it.onPreferenceClickListener.onPreferenceClick(it) }

    private fun Activity.checked() = bgKeys.filter { pref<RadioButtonPreference>(it).isChecked }

    private fun picker(): ColorPickerView = (ShadowDialog.getLatestDialog() as MaterialDialog).getCustomView()
        .findViewById(R.id.color_picker_view)

    @Test
    fun opensWithTheSavedTheme() {
        val a = open(ColorTheme(0xFF112233.toInt(), true, 0xFF445566.toInt(), "", 1342, 0xFF778899.toInt(), 13455)).get()
        assertFalse(a.pref<RadioButtonPreference>(R.string.pref_auto_color).isChecked)
        assertTrue(a.pref<RadioButtonPreference>(R.string.pref_spectrum).isChecked)
        assertEquals(listOf(R.string.pref_wp_color_green2), a.checked())
        assertEquals(0xFF112233.toInt(), a.pref<PreferenceCompat>(R.string.pref_auto_color).color)
        assertEquals(0xFF445566.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_bg_color2).color)
        assertEquals(0xFF778899.toInt(), a.pref<PreferenceCompat>(R.string.pref_custom_text_color2).color)
    }
}
