/*
 * Builds the live wallpaper settings screen from several preference XML resources and keeps one
 * in-memory SettingsState that SettingsStore loads and saves. Checkbox and seek bar listeners copy
 * widget values into that state. updateSettingsUi copies the stored state back onto the widgets in
 * onResume. A premium flow goes from Google account picking, through the PurchaseClient, to a hash
 * comparison in verifyPurchase. The result sets premiumUnlocked and writes or deletes a license
 * file, and refreshPremiumState then reverts premium-only choices while locked. The three pickers
 * share one RecyclerView-in-MaterialDialog helper, each with its own adapter.
 */
package ru.evvaro.audiobars.android.ui

import android.Manifest
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceCategory
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import app.adapters.ClickableAdapter
import app.adapters.ThemeListAdapter
import app.adapters.ThemePreviewAdapter
import app.adapters.VisualizerAdapter
import com.google.android.gms.common.AccountPicker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.ThemeIds
import ru.evvaro.audiobars.android.HashHelper
import ru.evvaro.audiobars.android.LicenseHolder
import ru.evvaro.audiobars.android.billing.util.Base64
import ru.evvaro.audiobars.android.billing.util.PurchaseCallback
import ru.evvaro.audiobars.android.billing.util.PurchaseClient
import ru.evvaro.audiobars.android.billing.util.PurchaseError
import ru.evvaro.audiobars.android.billing.util.PurchaseListener
import ru.evvaro.audiobars.android.billing.util.PurchaseRequest
import ru.evvaro.audiobars.android.billing.util.PurchaseResult
import app.preference.preferenceProperty as bindPreference
import app.logging.Logger as AppLog
import app.model.SpectrumSettings as ParticlesOption
import app.model.VisualizerSettings as SettingsState
import app.model.BarImage as ThemeOption
import app.model.MetaPositionOption as VisualizerOption
import app.settings.SettingsStore
import ru.evvaro.audiobars.android.view.RadioButtonPreference
import ru.evvaro.audiobars.android.view.SeekBarPreference
import ru.evvaro.audiobars.particles.ParticlesIds
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.properties.Delegates

/**
 * Registers itself as a shared-preference listener only between onResume and onPause, and that
 * listener only logs the changed key.
 */
class SettingsActivity : PreferenceActivity(), SharedPreferences.OnSharedPreferenceChangeListener  {
    /**
     * Each of these is bound through bindPreference with a string resource key. The setup methods
     * use them only after addPreferencesFromResource has added the XML that holds that key.
     */
    private val upgradePref by bindPreference<Preference>(R.string.k_upgrade)
    private val themePref by bindPreference<Preference>(R.string.viz_theme)
    private val barsPref by bindPreference<SeekBarPreference>(R.string.viz_bars)
    private val customThemePref by bindPreference<RadioButtonPreference>(R.string.theme_custom)
    private val standardThemesPref by bindPreference<RadioButtonPreference>(R.string.k_standard_themes)
    private val particlesThemePref by bindPreference<Preference>(R.string.k_particles_theme)
    private val emuEnablePref by bindPreference<CheckBoxPreference>(R.string.emu_enable)
    private val emuOverridePref by bindPreference<CheckBoxPreference>(R.string.emu_override)
    private val particlesEnablePref by bindPreference<CheckBoxPreference>(R.string.k_particles_enable)
    private val mirrorEffectPref by bindPreference<CheckBoxPreference>(R.string.k_effect_mirror)
    private val glowEffectPref by bindPreference<CheckBoxPreference>(R.string.k_effect_glow)
    private val metadataEnablePref by bindPreference<CheckBoxPreference>(R.string.k_metadata_enable)
    private val metadataPositionPref by bindPreference<SeekBarPreference>(R.string.k_metadata_position)
    /**
     * The picker's selected index is looked up directly in this array. The two entries built with
     * true, CIRCLE_BARS_3D and SOUND_WALL, are the ones refreshPremiumState reverts to
     * FLAT_SOLID_2D while locked.
     */
    private val visualizerOptions = arrayOf(
            VisualizerOption(R.string.viz_flat_solid_2d, R.drawable.thm_solid, false, ThemeIds.FLAT_SOLID_2D),
            VisualizerOption(R.string.viz_textured_solid_2d, R.drawable.thm_sprite, false, ThemeIds.TEXTURED_SOLID_2D),
            VisualizerOption(R.string.viz_circle_bars_3d, R.drawable.thm_3d_crcl, true, ThemeIds.CIRCLE_BARS_3D),
            VisualizerOption(R.string.viz_sound_wall, R.drawable.thm_multi_wall, true, ThemeIds.SOUND_WALL)
    )

    /**
     * Lazy because createAll takes this activity as the Context and decodes asset bitmaps through
     * loadAssetBitmap. That cannot happen during field initialization, before the activity has a
     * base context. It is first built when a theme label or the theme picker is needed.
     */
    private val themeOptions: Array<ThemeOption> by lazy {
        ThemeOption.createAll(this) { context, filePath -> loadAssetBitmap(context, filePath) }
    }
    /**
     * The single entry built with true, BUBBLES, is the one refreshPremiumState switches back to
     * SNOWFALL while locked.
     */
    private val particleOptions = arrayOf(
            ParticlesOption(R.string.particles_snowfall, false, ParticlesIds.SNOWFALL),
            ParticlesOption(R.string.particles_outer_space, false, ParticlesIds.OUTER_SPACE),
            ParticlesOption(R.string.particles_bubbles, true, ParticlesIds.BUBBLES)
    )

    /**
     * Delegates.notNull throws if this is read before its first assignment. That assignment
     * happens in updateSettingsUi during onResume. Listeners attached in onCreate read it only on
     * user interaction, which comes later.
     */
    private var settings: SettingsState by Delegates.notNull()

    /**
     * Runs on the inventory result requested in setupBilling. If there is no purchase for
     * PREMIUM_KEY, nothing changes. Otherwise the purchase's developer payload is kept as the
     * expected hash. It is checked against the stored account id, or, when none is stored, an
     * account is picked first and REQUEST_CODE_STORE sends the chosen name to verifyPurchase.
     */
    private val onLicenseCheck: (PurchaseRequest, PurchaseResult?) -> Unit = { _, inventory ->
        val purchase = inventory?.getPurchase(PREMIUM_KEY)
        if (purchase != null) {
            pendingUserHash = purchase.developerPayload
            val storedUserId = userId
            // userId is empty when setAccountNameValue has never stored an account.
            if (storedUserId.isBlank()) {
                startAccountPicker(REQUEST_CODE_STORE)
            } else {
                // A silent check, so the startup inventory query does not show the success dialog.
                verifyPurchase(storedUserId, false)
            }
        }
    }
    /**
     * Receives the result of the purchase launched in onActivityResult for REQUEST_CODE_AUTH. The
     * second argument's developerPayload becomes the expected hash. The account saved in the
     * accountName field is verified with the success dialog shown.
     */
    private val onAccountResult: (PurchaseRequest, PurchaseError?) -> Unit = { _, purchase ->
        if (purchase != null) {
            pendingUserHash = purchase.developerPayload
            verifyPurchase(accountName, true)
        }
    }

    /**
     * Created in setupBilling during onCreate. In onActivityResult a null client makes the
     * comparison null == false, which is false, so none of the request-code branches run.
     */
    private var billingClient: PurchaseClient? = null

    /**
     * Kept so showToast can cancel the previous long toast before showing a new one.
     */
    private var toast: Toast? = null

    /**
     * Account picked for a new purchase, held until onAccountResult verifies it.
     */
    private var accountName: String? = null

    /**
     * The payload expected to match the account hash. It is cleared after a successful match, and
     * verifyPurchase does nothing while it is null or blank.
     */
    private var pendingUserHash: String? = null

    /**
     * Starts from LicenseHolder in loadInstallationState and is changed only by verifyPurchase.
     * Adapters receive its value when a picker opens, so a dialog that is already open keeps the
     * old value.
     */
    private var premiumUnlocked: Boolean = false

    /**
     * Linear scan over the four options by id. An id that no option carries falls back to the flat
     * solid label instead of failing.
     */
    private fun findVisualizerLabelRes(fragmentShaderResId: Int): Int {
        val option = visualizerOptions.filter {
            it.value == fragmentShaderResId
        }.firstOrNull()

        return option?.labelRes ?: R.string.viz_flat_solid_2d
    }

    /**
     * CUSTOM_THEME_ID is answered before themeOptions is touched, so that case never triggers the
     * lazy bitmap loading. Any other id without a match falls back to the dark blue label.
     */
    private fun findThemeLabelRes(fragmentShaderResId: Int): Int {
        if (fragmentShaderResId == CUSTOM_THEME_ID) {
            return R.string.custom_theme
        }

        val option = themeOptions.filter {
            it.themeId == fragmentShaderResId
        }.firstOrNull()

        return option?.labelRes ?: R.string.dark_blue_theme
    }

    /**
     * Matches on secondaryValue, the ParticlesIds value, and returns primaryValue, the label
     * resource. For example, BUBBLES yields R.string.particles_bubbles, and an unknown id yields
     * the snowfall label.
     */
    private fun findParticlesLabelRes(renderStrategyId: Int): Int {
        val option = particleOptions.filter {
            it.secondaryValue == renderStrategyId
        }.firstOrNull()

        return option?.primaryValue ?: R.string.particles_snowfall
    }

    /**
     * commit writes synchronously. In the REQUEST_CODE_AUTH branch, the id is therefore stored
     * before the purchase is launched, and a later userId read finds it.
     */
    private fun setAccountNameValue(accountName: String) {
        getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().apply {
            putString(USER_ID_PREF, accountName)
            commit()
        }
    }

    /**
     * Checkbox click listeners run after the preference has toggled, so isChecked already holds
     * the new state. These edits only change the in-memory settings, and they reach SettingsStore
     * on the next saveSettings, for example in onPause.
     */
    private fun setupSimulationPrefs() {
        addPreferencesFromResource(R.xml.pref_simulation)
        emuOverridePref.setOnPreferenceClickListener {
            settings.emuOverride = emuOverridePref.isChecked
            true
        }

        emuEnablePref.setOnPreferenceClickListener {
            settings.emuEnabled = emuEnablePref.isChecked
            // The override option is usable only while emulation is enabled; updateSettingsUi
            // applies the same rule.
            emuOverridePref.isEnabled = emuEnablePref.isChecked
            true
        }
    }

    private fun setupParticlesPrefs() {
        addPreferencesFromResource(R.xml.pref_particles)
        particlesEnablePref.setOnPreferenceClickListener {
            settings.particlesEnabled = particlesEnablePref.isChecked
            true
        }

        // Passes the current id so the adapter can mark the matching label as selected.
        particlesThemePref.setOnPreferenceClickListener {
            showParticlesPicker(particleOptions, settings.particlesTheme)
            true
        }
    }

    private fun setupMetadataPrefs() {
        addPreferencesFromResource(R.xml.pref_metadata)
        metadataEnablePref.setOnPreferenceClickListener {
            settings.metadataEnabled = metadataEnablePref.isChecked
            true
        }

        metadataPositionPref.setOnValueChangedListener {
            settings.metadataPosition = it
        }
    }

    /**
     * Called only on API 23 and later, from onCreate, and does nothing once the permission is
     * granted. When the system asks for a rationale, the explanation dialog comes first; otherwise
     * the permission is requested directly.
     */
    private fun checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                showAudioPermissionDialog()
            } else {
                requestAudioPermission()
            }
        }
    }

    private fun requestAudioPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), PERMISSION_CODE_AUDIO)
    }

    /**
     * onDismiss fires however the dialog closes, whether by OK, back or an outside tap, so the
     * request follows in every case.
     */
    private fun showAudioPermissionDialog() {
        MaterialDialog(this)
                .title(R.string.audio_record_disabled)
                .message(R.string.enable_audio_record_expl)
                .positiveButton(android.R.string.ok)
                .onDismiss {
                    requestAudioPermission()
                }
                .show()
    }

    /**
     * From Jelly Bean on, the system's live wallpaper change screen is opened with
     * VisualizerService as the component. Older versions get the generic live wallpaper chooser. A
     * missing handler is logged and reported in a toast rather than crashing.
     */
    private fun openWallpaperPicker() {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    ComponentName(applicationContext.packageName, VisualizerService::class.java.canonicalName)
            )
        } else {
            intent.action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
        }
        try {
            startActivityForResult(intent, REQUEST_CODE_WALLPAPER)
        } catch (e: ActivityNotFoundException) {
            AppLog.error(TAG, e.message, e)
            showToast(R.string.error_wallpaper_service_not_found)
        }
    }

    private fun openPreview() {
        val intent = Intent(this, PreviewActivity::class.java)
        startActivity(intent)
    }

    /**
     * Reloads from SettingsStore every time and uses defaults when nothing is stored, so unsaved
     * in-memory edits are replaced. onPause saves first, so a pause and resume cycle keeps them.
     * The standard and custom radio pair ends with exactly one of them checked.
     */
    private fun updateSettingsUi() {
        settings = SettingsStore.load(this) ?: SettingsStore.loadDefaults(this)
        standardThemesPref.summary = getString(findThemeLabelRes(settings.colorTheme))
        standardThemesPref.setChecked(settings.colorTheme != CUSTOM_THEME_ID)
        customThemePref.setChecked(settings.colorTheme == CUSTOM_THEME_ID)
        if (settings.colorTheme == CUSTOM_THEME_ID) {
            customThemePref.setChecked(true)
        } else {
            standardThemesPref.setChecked(true)
        }
        barsPref.setValue(settings.barsNumber)
        themePref.setSummary(findVisualizerLabelRes(settings.visType))
        particlesEnablePref.isChecked = settings.particlesEnabled
        particlesThemePref.summary = getString(findParticlesLabelRes(settings.particlesTheme))
        mirrorEffectPref.isChecked = settings.effectMirror
        glowEffectPref.isChecked = settings.effectGlow
        emuEnablePref.isChecked = settings.emuEnabled
        emuOverridePref.isEnabled = settings.emuEnabled
        emuOverridePref.isChecked = settings.emuOverride
        metadataEnablePref.isChecked = settings.metadataEnabled
        metadataPositionPref.setValue(settings.metadataPosition)
    }

    /**
     * Writes a hash of LicenseHolder's key to the installation file in filesDir, overwriting any
     * earlier file. loadInstallationState later passes filesDir to LicenseHolder.isLicensed. Write
     * errors are only logged.
     */
    private fun saveLicenseFile() {
        val key = LicenseHolder.licenseKey()
        val wrapped = HashHelper.hash(key)
        val file = File(filesDir, INSTALLATION_KEY)
        val output = FileOutputStream(file)

        try {
            output.write(wrapped.toByteArray())
        } catch (e: IOException) {
            AppLog.error(TAG, e.message ?: "", e)
        } finally {
            try {
                output.close()
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * File.delete's result is ignored, so a missing file is not an error.
     */
    private fun deleteLicenseFile() {
        val file = File(filesDir, INSTALLATION_KEY)
        file.delete()
    }

    /**
     * Returns true only on SUCCESS. For errors the user can resolve, the Play services error
     * dialog is shown, but the method still returns false. The account picker is therefore not
     * opened in that call, and the user has to tap again.
     */
    private fun checkPlayServices(): Boolean {
        val api = GoogleApiAvailability.getInstance()
        val result = api.isGooglePlayServicesAvailable(this)
        if(result != ConnectionResult.SUCCESS) {
            if(api.isUserResolvableError(result)) {
                api.getErrorDialog(this, result, REQUEST_CODE_DIALOG).show()
            }
            return false
        }
        return true
    }

    private fun saveSettings() {
        SettingsStore.save(this, settings)
    }

    private fun reloadSettings() {
        settings = SettingsStore.load(this)
    }

    /**
     * Empty string when no account has been stored; onLicenseCheck treats a blank value as
     * unknown.
     */
    private val userId: String
        get() {
            val sharedPrefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return sharedPrefs.getString(USER_ID_PREF, "")
        }

    /**
     * Returns null if the asset cannot be opened or cannot be decoded. use closes the stream even
     * when decoding throws.
     */
    private fun loadAssetBitmap(context: Context, filePath: String): Bitmap? {
        val assetManager = context.assets
        var bitmap: Bitmap? = null
        try {
            val stream: InputStream = assetManager.open(filePath)
            bitmap = stream.use { BitmapFactory.decodeStream(it) }
        } catch (ex: IOException) {
            AppLog.error(TAG, ex.message, ex)
        }
        return bitmap
    }

    private fun showToast(resId: Int) {
        toast?.cancel()
        toast = Toast.makeText(this, resId, Toast.LENGTH_LONG)
        toast?.show()
    }

    /**
     * Shared by all three pickers. The RecyclerView is inflated without a parent because the
     * dialog hosts it as its custom view. scrollable is false because the list scrolls itself. The
     * adapter receives the dialog before the dialog is shown.
     */
    private fun showPickerDialog(labelRes: Int, adapter: ClickableAdapter) {
        @SuppressLint("InflateParams")
        val dialog = MaterialDialog(this)
        val rootView = layoutInflater.inflate(R.layout.dialog_visualizers, null) as RecyclerView
        dialog.title(labelRes)
        rootView.setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        rootView.layoutManager = manager
        rootView.adapter = adapter
        dialog.customView(view = rootView, scrollable = false)
        val dlg = dialog
        adapter.setDialog(dlg)
        dlg.show()
    }

    // Premium is granted only when the purchase payload matches the hash of the chosen account.
    private fun verifyPurchase(authAccount: String?, showMessage: Boolean) {
        // The account and the expected hash must both be present. If either is missing, nothing
        // changes, not even premiumUnlocked.
        if (!authAccount.isNullOrBlank() && !pendingUserHash.isNullOrBlank()) {
            // The input is the account name followed by PREMIUM_KEY, so an account named user is
            // hashed as userpremium. This is the same value onActivityResult sent as the purchase
            // payload.
            val accountHash = HashHelper.hash(authAccount + PREMIUM_KEY)
            if (accountHash == pendingUserHash) {
                pendingUserHash = null
                if (showMessage) {
                    val dialogMessage = getString(R.string.successful_upgrade)
                    showMessageDialog(dialogMessage)
                }
                // The flag is set first so refreshPremiumState unlocks the UI. The license file
                // and the account id are then stored for the next start and the next inventory
                // check.
                premiumUnlocked = true
                refreshPremiumState()
                saveLicenseFile()
                setAccountNameValue(authAccount!!)
            } else {
                // A mismatch revokes premium and removes any saved license; refreshPremiumState
                // then reverts premium-only choices.
                premiumUnlocked = false
                deleteLicenseFile()
                logInfo(String(Base64.decode("RXJyb3IgcHVyY2hhc2luZy4gQXV0aGVudGljaXR5IHZlcmlmaWNhdGlvbiBmYWlsZWQu")))
                refreshPremiumState()
            }
        }
    }

    /**
     * Picking an item stores that option's ParticlesIds value and saves at once, unlike the
     * checkbox listeners, which wait for onPause.
     */
    private fun showParticlesPicker(options: Array<ParticlesOption>, selectedId: Int) {
        ThemeListAdapter(this, options, premiumUnlocked, findParticlesLabelRes(selectedId)).apply {
            setOnItemSelected {
                settings.particlesTheme = options[it].secondaryValue
                saveSettings()
                particlesThemePref.summary = getString(findParticlesLabelRes(settings.particlesTheme))
            }
            showPickerDialog(R.string.select_particles_theme, this)
        }
    }

    /**
     * Same pattern as the particle picker. It also moves the radio pair to the standard themes.
     */
    private fun showThemePicker(options: Array<ThemeOption>, selectedId: Int) {
        ThemePreviewAdapter(this, options, premiumUnlocked, findThemeLabelRes(selectedId)).apply {
            setOnItemSelected {
                settings.colorTheme = options[it].themeId
                saveSettings()
                standardThemesPref.summary = getString(findThemeLabelRes(settings.colorTheme))
                standardThemesPref.setChecked(true)
                customThemePref.setChecked(false)
            }
            showPickerDialog(R.string.choose_theme, this)
        }
    }

    /**
     * The selected index is mapped back through visualizerOptions to its theme id, then saved and
     * shown as the summary.
     */
    private fun showVisualizerPicker(options: Array<VisualizerOption>, selectedId: Int) {
        VisualizerAdapter(this, options, premiumUnlocked, findVisualizerLabelRes(selectedId)).apply {
            setOnItemSelected {
                settings.visType = options[it].value
                saveSettings()
                themePref.setSummary(findVisualizerLabelRes(settings.visType))
            }
            showPickerDialog(R.string.choose_visualizer, this)
        }
    }

    /**
     * Only Google accounts are offered. The request code decides what onActivityResult does with
     * the name: REQUEST_CODE_AUTH starts a purchase, and REQUEST_CODE_STORE verifies an existing
     * one.
     */
    private fun startAccountPicker(requestCode: Int) {
        if (checkPlayServices()) {
            val intent = AccountPicker.newChooseAccountIntent(null, null, arrayOf("com.google"), false, null, null, null, null)
            try {
                startActivityForResult(intent, requestCode)
            } catch (e: ActivityNotFoundException) {
                AppLog.error(TAG, e.message, e)
            }
        }
    }

    private fun loadInstallationState() {
        // Runs in onCreate before setupBilling, so the cached license state is set before the
        // inventory check can change it through verifyPurchase.
        premiumUnlocked = LicenseHolder.isLicensed(filesDir)
    }

    private fun setupMainPrefs() {
        addPreferencesFromResource(R.xml.pref_main)
        upgradePref.setOnPreferenceClickListener {
            requestAccountPicker()
            true
        }

        // The preview lookup tolerates a missing preference. The wallpaper lookup below does not,
        // so pref_main must contain k_install_wallpaper.
        findPreference(getString(R.string.k_preview))?.setOnPreferenceClickListener {
            openPreview()
            true
        }

        val wallPref = findPreference(getString(R.string.k_install_wallpaper))
        wallPref.setOnPreferenceClickListener {
            openWallpaperPicker()
            true
        }
    }

    private fun setupVisualizerPrefs() {
        addPreferencesFromResource(R.xml.pref_visualizer)
        themePref.setOnPreferenceClickListener {
            showVisualizerPicker(visualizerOptions, settings.visType)
            true
        }

        // The seek bar's new value arrives as it and is kept in memory until the next save.
        barsPref.setOnValueChangedListener {
            settings.barsNumber = it
        }
    }

    private fun setupColorThemePrefs() {
        addPreferencesFromResource(R.xml.pref_color_themes)
        standardThemesPref.setOnPreferenceClickListener {
            showThemePicker(themeOptions, settings.colorTheme)
            true
        }

        customThemePref.setOnPreferenceClickListener {
            // Only the in-memory id changes here. The radio states are set again by
            // updateSettingsUi, or by onActivityResult for REQUEST_CODE_CUSTOM_THEME.
            settings.colorTheme = CUSTOM_THEME_ID
            true
        }
    }

    private fun setupEffectsPrefs() {
        addPreferencesFromResource(R.xml.pref_effects)
        mirrorEffectPref.setOnPreferenceClickListener {
            settings.effectMirror = mirrorEffectPref.isChecked
            true
        }

        glowEffectPref.setOnPreferenceClickListener {
            settings.effectGlow = glowEffectPref.isChecked
            true
        }
    }

    /**
     * Called on every resume and after each verification. When unlocked, it enables the custom
     * theme and removes the upgrade entry from the main category. When locked, it reverts each
     * premium-only choice to a free one. For example, a colorTheme of CUSTOM_THEME_ID, 1356,
     * becomes DEFAULT_THEME_ID, 13455.
     */
    fun refreshPremiumState() {
        customThemePref.isEnabled = premiumUnlocked
        if (premiumUnlocked) {
            val category = findPreference(getString(R.string.k_category_main)) as PreferenceCategory
            category.removePreference(upgradePref)
        }

        if (!premiumUnlocked) {
            if (settings.colorTheme == CUSTOM_THEME_ID
                    || settings.colorTheme == PREMIUM_THEME_ID_2
                    || settings.colorTheme == PREMIUM_THEME_ID_1
                    || settings.colorTheme == PREMIUM_THEME_ID_3
                    || settings.colorTheme == PREMIUM_THEME_ID_4) {
                settings.colorTheme = DEFAULT_THEME_ID
                // Must come before updateSettingsUi, which reloads from the store; otherwise the
                // revert would be replaced by the old stored value.
                saveSettings()
                updateSettingsUi()
            }

            if (settings.visType == ThemeIds.CIRCLE_BARS_3D || settings.visType == ThemeIds.SOUND_WALL) {
                settings.visType = ThemeIds.FLAT_SOLID_2D
                saveSettings()
                updateSettingsUi()
            }

            if (settings.particlesTheme == ParticlesIds.BUBBLES) {
                settings.particlesTheme = ParticlesIds.SNOWFALL
                saveSettings()
                updateSettingsUi()
            }
        }
    }

    fun logInfo(message: String) {
        AppLog.info(TAG, message)
    }

    // The billing public key is assembled at runtime from several encoded pieces.
    fun setupBilling() {
        val payload = StringBuilder()
                .append(String(Base64.decode("TUlJQklqQU5CZ2txaGtpRzk=")))
                .append("w0BAQuEFAAOuCAQ8AMIuIBCgKCAQEAs91gOTruZsvB8YIQB6WuDsNLaZ".filterNot { it == 'u' })
                .toString()
        val tail = "${String(Base64.decode("N0Z5UXFWVDBaRm9xRWJIa1hKbkdsWU1NWnJBVldUMlJWZzJHR0xQZ24vc2FKaE83Y1huZW96UzNRNDBiWmNvem9hcit6NXd3SURBUUFC"))}"
        val middle = "oTOfnIPpVfWKnvDa54UIUn9Cz0Ezynpm5kYBjhvjs3lrt+1mYwWnJuLc20XY9Mes/9HYiv5lkeEyG4Bmo4d9".filterNot { it == '5' }
        val head = "/zHuy4hqXCpQ2UlGuW5lUE7lHUDxi2XBn+386OVktGHnvirQAUo9C2knEur7fZhU5tyP/XwuW6YDGWb6TKuqBC/x0" +
                "9LSE0mZPHMSTvr+0AfqN3DvOMYHZbUaQcu/aBF5Dkf7rX1hX2jPBuA8AyeJdUaLdodE3T5t5r57/".reversed()
        val key = payload + head + middle + tail
        // When the client reports through this listener, the inventory is queried with
        // purchaseListener. onLicenseCheck then re-checks a purchase made earlier.
        billingClient = PurchaseClient(this, key)
        billingClient!!.setListener(PurchaseListener {
            billingClient?.queryInventory(purchaseListener)
        })
    }

    fun showMessageDialog(message: String) {
        MaterialDialog(this).apply {
            title(text = message)
            positiveButton(android.R.string.ok)
            show()
        }
    }

    /**
     * Returns the same onLicenseCheck lambda on every read.
     */
    public val purchaseListener: (PurchaseRequest, PurchaseResult?) -> Unit
        get() = onLicenseCheck

    fun requestAccountPicker() {
        startAccountPicker(REQUEST_CODE_AUTH)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (requestCode == PERMISSION_CODE_AUDIO && grantResults != null && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * The billing client sees every result first. The branches below run only when it returns
     * false, meaning the result was not one it handles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (billingClient?.handleActivityResult(requestCode, resultCode, data) == false) {
            if (requestCode == REQUEST_CODE_CUSTOM_THEME) {
                // Reloads the stored settings and marks the custom radio instead of the standard
                // one.
                reloadSettings()
                standardThemesPref.setChecked(false)
                customThemePref.setChecked(true)
            }
            if (requestCode == REQUEST_CODE_AUTH) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    if (!accountName.isNullOrBlank()) {
                        // Sent as the purchase payload. verifyPurchase recomputes the hash from
                        // the same account name and compares the two.
                        val accountHash = HashHelper.hash(accountName + PREMIUM_KEY)
                        setAccountNameValue(accountName)
                        this.accountName = accountName
                        billingClient!!.launch(this, PREMIUM_KEY, REQUEST_CODE_PURCHASE, PurchaseCallback(onAccountResult), accountHash)
                    }
                }
            }
            if (requestCode == REQUEST_CODE_STORE) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The account chosen after onLicenseCheck found a purchase but no stored id;
                    // it is verified without the success dialog.
                    verifyPurchase(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), false)
                }
            }
        }
    }

    /**
     * Each setup method adds its XML before attaching listeners, so the bound preferences exist by
     * the time they are used. The premium state is loaded before billing starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupMainPrefs()
        setupVisualizerPrefs()
        loadInstallationState()
        setupColorThemePrefs()
        setupEffectsPrefs()
        setupSimulationPrefs()
        setupBilling()
        setupParticlesPrefs()
        setupMetadataPrefs()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAudioPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        // Persists the checkbox and seek bar edits, which onResume would otherwise replace when it
        // reloads from the store.
        saveSettings()
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        updateSettingsUi()
        refreshPremiumState()
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        AppLog.debug("TAG", "key: $key")
    }

    companion object {
        val TAG: String = SettingsActivity::class.java.simpleName

        val PREFS = "prefs"
        val PREFS_2 = "prefs2"

        /**
         * The file and key under which setAccountNameValue stores, and userId reads, the verified
         * account name.
         */
        private val PREFS_FILE = "prefs"
        private val USER_ID_PREF = "user_id"

        val DEFAULT_THEME_ID = 13455

        val FREE_THEME_ID_1 = 942

        /**
         * PREMIUM_THEME_ID_1 to PREMIUM_THEME_ID_4 and CUSTOM_THEME_ID are the colorTheme values
         * refreshPremiumState replaces with DEFAULT_THEME_ID while locked.
         */
        val PREMIUM_THEME_ID_1 = 14423
        val PREMIUM_THEME_ID_2 = 5452

        val FREE_THEME_ID_2 = 192

        val PREMIUM_THEME_ID_3 = 2376

        val PREMIUM_THEME_ID_4 = 53482

        val CUSTOM_THEME_ID = 1356

        val PERMISSION_CODE_AUDIO = 163

        val APP_SETTINGS = "app_settings"

        val SETTINGS_CHANGED_KEY = "settings_changed"

        /**
         * Both the inventory product looked up in onLicenseCheck and the suffix hashed with the
         * account name.
         */
        val PREMIUM_KEY = "premium"

        /**
         * Request codes must stay distinct, because onActivityResult and the billing client tell
         * results apart only by these values.
         */
        val REQUEST_CODE_STORE = 4245

        val REQUEST_CODE_DIALOG = 1355

        val PERMISSION_REQUEST_CODE = 1001

        val INSTALLATION_KEY = "installation"

        val REQUEST_CODE_AUTH = 12625
        val REQUEST_CODE_CUSTOM_THEME = 101

        val REQUEST_CODE_PURCHASE = 10001
        val REQUEST_CODE_WALLPAPER = 11
    }
}
