/*
 * Hosts a preference screen for editing the custom visualizer theme: a bar colour or spectrum
 * colouring, one background choice (colour, image or a fixed wallpaper code) and a text colour.
 * onCreate loads the settings, takes the theme object they hold and a copy of it, then wires each
 * preference's click handler to write into that theme, sometimes through a colour picker or the
 * system image chooser. The chosen image comes back through onActivityResult. onPause selects the
 * custom theme in the settings and saves them when that selection or the theme itself has changed
 * since onCreate.
 */
package ru.evvaro.audiobars.android.ui

import android.content.Intent
import android.os.Bundle
import app.colorpicker.ColorPickerDialog
import com.afollestad.materialdialogs.MaterialDialog
import app.logging.Logger
import app.model.ColorTheme
import app.model.VisualizerSettings
import app.preference.preferenceProperty
import settings.ImagePathResolver
import app.settings.SettingsStore
import java.io.File
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.android.view.PreferenceCompat
import ru.evvaro.audiobars.android.view.RadioButtonPreference

class CustomColorsSettingsActivity : android.preference.PreferenceActivity() {

    companion object {
        /**
         * The companion's tag getter exposes this same value, which is also used for logging in
         * onActivityResult.
         */
        private val TAG = CustomColorsSettingsActivity::class.java.simpleName!!
        val tag: String
            get() = TAG
    }

    /**
     * Loaded on first access, which happens in onCreate; onPause saves this same instance, so
     * every edit made through mColorTheme is in it.
     */
    private val settings: VisualizerSettings by lazy { SettingsStore.load(this) }

    private val prefCustomBgImg: RadioButtonPreference by preferenceProperty(R.string.pref_custom_bg_img2)

    /**
     * Each entry pairs a background option with the customBgWp code it stands for; reading this
     * before onCreate assigns it throws IllegalStateException.
     */
    private var bgPrefArray: Array<Pair<RadioButtonPreference, Int>> by kotlin.properties.Delegates.notNull()
    private lateinit var mColorTheme: ColorTheme
    /**
     * Copy taken in onCreate before any edit; onPause compares against it to decide whether the
     * edited theme needs saving.
     */
    private lateinit var mPersistedTheme: ColorTheme

    /**
     * Marks the image option as the only checked background and shows the stored name as its
     * summary; a null name is stored as an empty string.
     */
    private fun selectCustomBackground(name: String?) {
        mColorTheme.customBgName = name ?: ""
        prefCustomBgImg.summary = mColorTheme.customBgName
        for ((radioButtonPreference, _) in bgPrefArray) radioButtonPreference.isChecked = false
        prefCustomBgImg.isChecked = true
        // custom background image
        mColorTheme.customBgWp = 1267
    }

    /**
     * Throws if the key matches no preference or the preference is of another type.
     */
    private fun findRadioButtonPreference(id: Int) = findPreference(getString(id)) as RadioButtonPreference

    private fun showDialogRes( messageId: Int,  icon: Int? = null)
            = showDialog(getString(messageId), icon)

    /**
     * Shows a dialog whose title carries the message, with an optional icon and just an OK button.
     */
    private fun showDialog( message: String,  icon: Int? = null) =
            MaterialDialog(this).apply {
                if (icon != null)
                    icon(icon)
                title(text = message)
                positiveButton(android.R.string.ok)
            }.show()

    private fun showErrorDialog( messageId: Int) = showDialogRes(messageId, R.drawable.dialog_icon_error)

    /**
     * The handler receives the picked colour; callers use it to update both the preference swatch
     * and the theme.
     */
    private fun showColorPicker( dialogTitle: Int,  color: Int,  handler: (Int) -> Unit) =
            ColorPickerDialog(this, color, handler, dialogTitle).show()

    /**
     * Asks for any openable image through a chooser; the result returns to onActivityResult under
     * requestResultCode.
     */
    private fun pickImage( requestResultCode: Int) {
        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        startActivityForResult(Intent.createChooser(intent, getString(R.string.str_select_img)), requestResultCode)
    }

    /**
     * Used for the fixed wallpaper options: a click only moves the check mark and stores wp,
     * without opening any dialog.
     */
    private fun setChangeBgListener( preference: RadioButtonPreference,  wp: Int) {
        preference.setOnPreferenceClickListener {
            bgPrefArray.forEach { it.first.isChecked = false }
            preference.isChecked = true
            mColorTheme.customBgWp = wp
            true
        }
    }

    override fun onActivityResult( requestCode: Int,  resultCode: Int,  data: Intent?) {
        when (requestCode) {
            // image picker request
            2345 -> {
                if (resultCode == -1 && data != null) {
                    val uri = data.data
                    // Continues only when checkImage returns 0; problems are reported to the user
                    // through showErrorDialog.
                    if (ImagePathResolver.checkImage(uri, this,
                                    onError = this::showErrorDialog) == 0) {
                        val path = ImagePathResolver.getImagePath(this, uri!!,
                                onError = this::showErrorDialog)
                        if (path.isNotEmpty())
                            // Only the file name is kept in the theme, not the full path returned
                            // by getImagePath.
                            selectCustomBackground(File(path).name)
                    }
                } else {
                    Logger.debug(TAG, "result isn't ok")
                }
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed so the result is in place before the activity finishes.
        setResult(1001, Intent() /* data */)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mColorTheme is the settings' own customTheme (a new one is stored there when none is
        // saved yet), so edits reach settings directly.
        mColorTheme = settings.customTheme?: ColorTheme().also { settings.customTheme = it }
        // Snapshot for onPause; edits go to mColorTheme only, so the two differ once the user
        // changes anything.
        mPersistedTheme = mColorTheme.copy()

        addPreferencesFromResource(R.xml.pref_color_theme_custom2)

        val autoColourChangedOptionPref = findRadioButtonPreference(R.string.pref_auto_color)
        val spectrumOptionPref = findRadioButtonPreference(R.string.pref_spectrum)
        val colorOptionsArray = arrayOf(autoColourChangedOptionPref, spectrumOptionPref)

        autoColourChangedOptionPref.color = mColorTheme.customColor
        autoColourChangedOptionPref.setOnPreferenceClickListener {
            colorOptionsArray.forEach { it.isChecked = false }
            autoColourChangedOptionPref.isChecked = true

            // spectrumColor is cleared on the click itself, while customColor changes only when
            // the picker calls back.
            showColorPicker(R.string.str_color_title, autoColourChangedOptionPref.color, {
                autoColourChangedOptionPref.color = it
                mColorTheme.customColor = it
            })
            mColorTheme.spectrumColor = false
            true
        }
        spectrumOptionPref.setOnPreferenceClickListener {
            colorOptionsArray.forEach { it.isChecked = false }
            spectrumOptionPref.isChecked = true
            mColorTheme.spectrumColor = true
            true
        }
        // Exactly one of the two colour options starts checked, chosen by spectrumColor.
        autoColourChangedOptionPref.isChecked = !mColorTheme.spectrumColor
        spectrumOptionPref.isChecked = mColorTheme.spectrumColor

        //custom background -----------------------------------------------------

        val prefCustomBgColor2 = findRadioButtonPreference(R.string.pref_custom_bg_color2)
        val prefWpColorGray2 = findRadioButtonPreference(R.string.pref_wp_color_gray2)
        val prefWpColorBlue2 = findRadioButtonPreference(R.string.pref_wp_color_blue2)
        val prefWpColorGreen2 = findRadioButtonPreference(R.string.pref_wp_color_green2)
        val prefWpColorRed2 = findRadioButtonPreference(R.string.pref_wp_color_red2)
        val prefWpColorExtra2 = findRadioButtonPreference(2131558495)

        // background option preferences paired with their wallpaper codes
        bgPrefArray = arrayOf(
                prefCustomBgColor2 to 0,
                prefCustomBgImg to 1267,
                prefWpColorGray2 to 13355,
                prefWpColorBlue2 to 13455,
                prefWpColorGreen2 to 1342,
                prefWpColorRed2 to 1424,
                prefWpColorExtra2 to 13755)


        // Checks the option whose code equals the stored customBgWp; with an unknown code none
        // starts checked.
        bgPrefArray.forEach { (first, second) -> first.isChecked = mColorTheme.customBgWp == second }

        // The swatch starts with the stored background colour, and the picker opens on it.
        prefCustomBgColor2.color = mColorTheme.backGroundColor
        prefCustomBgColor2.setOnPreferenceClickListener {
            bgPrefArray.forEach { it.first.isChecked = false }
            prefCustomBgColor2.isChecked = true

            // custom background color
            mColorTheme.customBgWp = 0
            showColorPicker(R.string.str_bg_color_title, prefCustomBgColor2.color, {
                mColorTheme.backGroundColor = it
                prefCustomBgColor2.color = it
            })
            true
        }


        prefCustomBgImg.summary = mColorTheme.customBgName
        prefCustomBgImg.setOnPreferenceClickListener {
            // The picker opens when no image name is stored yet or when the image option is
            // already checked, so a second click replaces the image; otherwise the stored image is
            // selected again without the picker.
            if (mColorTheme.customBgName.isNullOrEmpty() || prefCustomBgImg.isChecked) {
                pickImage(2345)
            } else {
                selectCustomBackground(mColorTheme.customBgName)
            }
            true
        }
        bgPrefArray.forEach {(first, second) ->
            when (first) {
                // These two keep the handlers set above, since setting another click listener
                // would replace them.
                prefCustomBgColor2, prefCustomBgImg -> return@forEach
                else -> setChangeBgListener(first, second)
            }
        }

        //custom text --------------------------------------------------

        val prefCustomTextColor2 = findPreference(getString(R.string.pref_custom_text_color2)) as PreferenceCompat
        // Text colour is independent of the radio groups, so clicking here only opens the picker.
        prefCustomTextColor2.color = mColorTheme.customTextColor
        prefCustomTextColor2.setOnPreferenceClickListener {
            showColorPicker(R.string.str_text_color_title, prefCustomTextColor2.color, {
                prefCustomTextColor2.color = it
                mColorTheme.customTextColor = it
            })
            true
        }
    }

    override fun onPause() {
        // 1356 selects the custom color theme
        if (settings.colorTheme == 1356) {
            // Saves only when the theme differs from the onCreate snapshot; with no edits nothing
            // is written.
            if (mPersistedTheme != mColorTheme) {
                settings.colorTheme = 1356
                SettingsStore.save(this, settings)
            }
        } else {
            // When another theme was active, it switches to the custom theme and always saves,
            // even if nothing was edited.
            settings.colorTheme = 1356
            SettingsStore.save(this, settings)
        }
        super.onPause()
    }
}
