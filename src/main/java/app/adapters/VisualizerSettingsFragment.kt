/*
 * Builds the audio visualizer's settings screen: it loads a VisualizerSettings object from
 * SettingsStore, binds its fields to checkbox, seek bar and picker preferences, and writes the
 * object back. Each preference group is inflated from its own XML in onCreateView and wires
 * listeners that change the shared in-memory settings object. onResume reloads that object,
 * refreshes every summary and check state, and reverts choices that need the premium state when it
 * is off; onPause saves the object. Theme, visualizer type and particle style are picked in
 * MaterialDialog lists backed by RecyclerView adapters. The fragment drives its own
 * LifecycleRegistry so it can observe the app's premium LiveData, and it asks for RECORD_AUDIO,
 * showing a caution item while that permission is missing.
 */
package app.adapters

import app.logging.Logger
import app.model.BarImage
import app.model.MetaPositionOption
import app.model.SpectrumSettings
import app.model.VisualizerSettings
import app.preference.fragmentPreferenceProperty
import app.settings.SettingsStore
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import kotlin.properties.Delegates

import android.Manifest
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceFragment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import ru.evvaro.audiobars.android.App
import ru.evvaro.audiobars.android.R
import ru.evvaro.audiobars.android.ui.CustomColorsSettingsActivity
import ru.evvaro.audiobars.android.ui.PreviewActivity
import ru.evvaro.audiobars.android.ui.VisualizerService
import ru.evvaro.audiobars.android.view.RadioButtonPreference
import ru.evvaro.audiobars.android.view.SeekBarPreference
import ru.evvaro.audiobars.core.ParticleRenderer2D

/**
 * Serves as OnSharedPreferenceChangeListener only to log keys, and only between onResume and
 * onPause. It serves as LifecycleOwner by pushing events into its own LifecycleRegistry from the
 * fragment callbacks, because the platform PreferenceFragment does not implement LifecycleOwner.
 */
class VisualizerSettingsFragment : PreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener, LifecycleOwner {

    /**
     * Is pro unlocked
     */
    private var proUnlocked = false

    /**
     * Current toast
     */
    private var currentToast: Toast? = null

    /**
     * Upgrade button
     */
    private val upgradeBtn by fragmentPreferenceProperty<Preference>(R.string.pref_menu_upgrade)

    /**
     * Visualizer theme preference
     */
    private val vizTheme by fragmentPreferenceProperty<Preference>(R.string.pref_create_theme)

    /**
     * Bars number preference
     */
    private val barsNumberPref by fragmentPreferenceProperty<SeekBarPreference>(R.string.pref_bars_number)

    /**
     * Custom theme preference
     */
    private val themeCustom by fragmentPreferenceProperty<RadioButtonPreference>(R.string.pref_theme_custom)

    /**
     * Standard theme preference
     */
    private val prefStandardTheme by fragmentPreferenceProperty<RadioButtonPreference>(R.string.pref_theme_standard)

    /**
     * Particle theme preference
     */
    private val prefParticlesTheme by fragmentPreferenceProperty<Preference>(R.string.pref_particles_theme)

    /**
     * Enable emulation preference
     */
    private val emuEnable by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_emulation_enable)

    /**
     * Override emulation preference
     */
    private val emuOverride by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_emulation_override)

    /**
     * Enable particles preference
     */
    private val particlesEnablePref by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_particles_enable)

    /**
     * Mirror effect settings
     */
    private val effectMirror by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_effect_mirror)

    /**
     * Glow effect setting
     */
    private val effectGlow by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_effect_glow)

    // metadata
    private val prefMetadataEnable by fragmentPreferenceProperty<CheckBoxPreference>(R.string.pref_metadata_enable)

    /**
     * Metadata position settings
     */
    private val prefMetaPosition by fragmentPreferenceProperty<SeekBarPreference>(R.string.pref_metadata_position)

    /**
     * Visualizer type options
     */
    private val metaPositionOptions = arrayOf(
        MetaPositionOption(R.string.none, R.drawable.grid, false, 2456),
        MetaPositionOption(R.string.particles_outwards, R.drawable.on_circle, false, 9872),
        MetaPositionOption(R.string.stamp_orientation_left, R.drawable.horizontal, true, 405),
        MetaPositionOption(R.string.stamp_orientation_right, R.drawable.hilbert, true, 34250)
    )

    /**
     * Theme options
     */
    private val themeOptions by lazy {
        // Built lazily on first read because it needs getActivity() and resources, which exist
        // only after attach; the four asset textures and the drawable are then decoded once and
        // kept for the fragment's life. A failed asset read leaves that entry's bitmap null
        // instead of throwing. The themeId values are what settings.colorTheme stores. The entries
        // with true in their boolean argument are exactly the ids, besides 1356, that
        // resetInvalidOptions reverts without premium.
        arrayOf(
            BarImage(R.string.theme_classic, 0xFF000000.toInt(), null, 0xFF0000FF.toInt(), false, 13455),
            BarImage(R.string.theme_modern, 0xFF000000.toInt(), null, 0xFFAA66CC.toInt(), false, 942),
            BarImage(R.string.theme_android, 0x0, loadAssetBitmap(getActivity(), "data/textures/robot_128.png"), 0xFFA4C439.toInt(), false, 192),
            BarImage(R.string.theme_honeycomb, 0x0, loadAssetBitmap(getActivity(),
                    "data/textures/dark_honeycomb_sl.png"), 0xFFB41414.toInt(), true, 14423),
            BarImage(R.string.theme_carbon, 0x0, loadAssetBitmap(getActivity(),
                    "data/textures/carbon_fiber_b.png"), 0xFFFF7200.toInt(), true, 5452),
            BarImage(R.string.theme_plaid, 0x0, loadAssetBitmap(getActivity(),
                    "data/textures/plaid_1_green_128.png"), 0xFFCCCCCC.toInt(), true, 2376),
            BarImage(R.string.theme_aurora, 0x0, BitmapFactory.decodeResource(resources, R.drawable.circuit_blue), 0xEEEEEEEE.toInt(), true, 53482)
        )
    }


    /**
     * Particle styles
     */
    private val particleStyles = arrayOf(
        SpectrumSettings(R.string.particles_fillWindow, false, ParticleRenderer2D.getDefaultMode()),
        SpectrumSettings(R.string.particles_space, false, ParticleRenderer2D.getSpaceMode()),
        SpectrumSettings(R.string.pferrormisc, true, ParticleRenderer2D.getBubbleMode())
    )


    /**
     * Settings
     */
    private var settings: VisualizerSettings by Delegates.notNull()

    /**
     * Lifecycle registry
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    // region Inner classes
    private object ConfirmDialogListener : ((MaterialDialog) -> Unit) {
        // Used as the positive-button callback of the permission rationale dialog and only logs;
        // the permission request itself comes from that dialog's dismiss handler.
        override fun invoke(p1: MaterialDialog) {
            Logger.info(null, "ok")
        }
    }
    // endregion

    /**
     * Init main preferences
     */
    private fun initMainPreferences() {
        // Each init method appends one preference XML to the same screen, so the call order in
        // onCreateView sets the order of the groups. A preference can only be found after its XML
        // has been added.
        this.addPreferencesFromResource(R.xml.pref_settings)

        // The picker receives the label of the stored theme as its current selection. For the
        // custom theme id this is theme_custom, which matches no label in themeOptions.
        this.prefStandardTheme.setOnPreferenceClickListener {
            this.showThemePicker(this.themeOptions,
                this.themeLabelResFor(this.settings.colorTheme))
            true
        }

        // Without premium the click is swallowed and nothing opens; resetInvalidOptions also
        // disables this item in that case. Settings are saved before the launch so the store holds
        // the in-memory edits when CustomColorsSettingsActivity starts. Request code 101 is what
        // onActivityResult checks for.
        this.themeCustom.setOnPreferenceClickListener {
            if (this.proUnlocked) {
                val intent = Intent(getActivity(), CustomColorsSettingsActivity::class.java)
                this.saveCurrentSettings()
                this.startActivityForResult(intent, 101)
            }
            true
        }
    }

    /**
     * Init effect preferences
     */
    private fun initEffectPreferences() {
        this.addPreferencesFromResource(R.xml.pref_effects)
        // A CheckBoxPreference toggles before its click listener runs, so isChecked already holds
        // the new value. That value stays only in memory until onPause or another save.
        this.effectMirror.setOnPreferenceClickListener {
            this.settings.effectMirror = this.effectMirror.isChecked
            true
        }

        this.effectGlow.setOnPreferenceClickListener {
            this.settings.effectGlow = this.effectGlow.isChecked
            true
        }
    }

    /**
     * Init app preferences
     */
    private fun initAppPreferences() {
        this.addPreferencesFromResource(R.xml.pref_app)

        // The ?. skips wiring when the key is absent. updateAudioPermissionPrefs looks up the same
        // key inside the messages category and adds its own item with the same action when needed.
        this.findPreference(this.getString(R.string.pref_app_details))?.setOnPreferenceClickListener {
            this.openAppDetails()
            true
        }

        // The click hands the current activity to the App object's purchase flow.
        this.upgradeBtn.setOnPreferenceClickListener {
            this.showRatingDialog()
            true
        }

        // The preview activity is launched without a request code, so its result never reaches
        // onActivityResult.
        this.findPreference(this.getString(R.string.pref_preview))?.setOnPreferenceClickListener {
            this.startActivity(Intent(this.getActivity(), PreviewActivity::class.java))
            true
        }

        this.findPreference(this.getString(R.string.pref_set_wp)).setOnPreferenceClickListener {
            this.openLiveWallpaperPicker()
            true
        }
    }

    /**
     * Init metadata preferences
     */
    private fun initMetadataPreferences() {
        this.addPreferencesFromResource(R.xml.pref_meta)
        // Same pattern as the effect checkboxes: the toggled state is copied into settings and
        // kept in memory.
        this.prefMetadataEnable.setOnPreferenceClickListener {
            this.settings.metadataEnabled = this.prefMetadataEnable.isChecked
            true
        }

        // The new seek bar value goes into settings unchanged; refreshPreferenceSummaries pushes
        // the stored value back into the bar on each resume.
        this.prefMetaPosition.setOnValueChangedListener {
            this.settings.metadataPosition = it
            true
        }

    }

    /**
     * Init particle preferences
     */
    private fun initParticlePreferences() {
        this.addPreferencesFromResource(R.xml.pref_particles)

        this.particlesEnablePref.setOnPreferenceClickListener {
            this.settings.particlesEnabled = this.particlesEnablePref.isChecked
            true
        }
        // The picker opens with the label of the stored particle style as the current selection.
        this.prefParticlesTheme.setOnPreferenceClickListener {
            this.showParticleStylePicker(this.particleStyles,
                this.particleStyleResFor(this.settings.particlesTheme))
            true
        }
    }

    /**
     * Init emulation preferences
     */
    private fun initEmuPreferences() {
        this.addPreferencesFromResource(R.xml.pref_emulation)

        this.emuOverride.setOnPreferenceClickListener {
            this.settings.emuOverride = this.emuOverride.isChecked
            true
        }

        // The override box can be edited only while emulation is enabled.
        // refreshPreferenceSummaries applies the same rule on resume, so both places must stay in
        // step.
        this.emuEnable.setOnPreferenceClickListener {
            val checked = this.emuEnable.isChecked
            this.settings.emuEnabled = checked
            this.emuOverride.isEnabled = checked
            true
        }
    }

    /**
     * Init bars preferences
     */
    private fun initBarsPreferences() {
        this.addPreferencesFromResource(R.xml.pref_bars)
        // Opens the picker with metaPositionOptions; a selection is written to settings.visType,
        // not to the metadata position.
        this.vizTheme.setOnPreferenceClickListener {
            this.showVisualizerPicker(this.metaPositionOptions,
                this.metaPositionResFor(this.settings.visType))
            true
        }

        this.barsNumberPref.setOnValueChangedListener {
            this.settings.barsNumber = it
            true
        }

    }

    /**
     * Handle result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked: any return from the custom colors activity reloads settings
        // from the store and marks the custom theme checked. Results for request code 11 from the
        // wallpaper picker fall through untouched.
        if (requestCode == 101) {
            this.reloadSettings()
            this.prefStandardTheme.setChecked(false)
            this.themeCustom.setChecked(true)
        }
    }

    /**
     * Create fragment
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Moves the registry to CREATED. The premium observer added in onViewCreated stays
        // inactive until onStart sends ON_START.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    /**
     * Create view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The superclass builds the list view first. Its application context supplies the premium
        // snapshot used while wiring, before any preference is added.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        this.proUnlocked = ((view as ViewGroup).context.applicationContext as App).isPremium()
        this.initAppPreferences()
        this.initBarsPreferences()
        this.initMainPreferences()
        this.initEffectPreferences()
        this.initEmuPreferences()
        this.initParticlePreferences()
        this.initMetadataPreferences()

        return view
    }

    /**
     * Destroy view
     */
    override fun onDestroyView() {
        // Sending ON_DESTROY whenever the view is torn down makes the registry DESTROYED, which
        // removes the premium observer.
        super.onDestroyView()
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * On pause
     */
    override fun onPause() {
        // Saving runs before the listener is unregistered and before super, so in-memory edits are
        // persisted every time the screen leaves the foreground.
        this.saveCurrentSettings()
        this.preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    /**
     * Called  when permissions result
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // 163 is the request code used by requestRecordPermission. An empty grantResults, as
        // delivered when a request is interrupted, counts as a denial and keeps the caution item.
        if (requestCode == 163) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.updateAudioPermissionPrefs(false)
            } else {
                this.updateAudioPermissionPrefs(true)
            }
        }
    }

    /**
     * Resume
     */
    override fun onResume() {
        super.onResume()
        // Premium is read again on each resume because a purchase may have finished meanwhile. The
        // order matters: refreshPreferenceSummaries assigns settings, and resetInvalidOptions then
        // reads both settings and this flag.
        this.proUnlocked = (getActivity().applicationContext as App).isPremium()
        this.refreshPreferenceSummaries()
        this.resetInvalidOptions()

        // The permission is checked on every resume, so a grant made in system settings removes
        // the caution item on return.
        val missingPermission =
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED

        this.updateAudioPermissionPrefs(missingPermission)
        // Registered last and removed in onPause, so the logging listener is active only while the
        // fragment is resumed.
        this.preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * On shared preferences changes
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Logger.debug("TAG", "key: ${key ?: "null"}")
    }

    /**
     * Start fragment
     */
    override fun onStart() {
        super.onStart()
        // ON_START and ON_RESUME are both sent here, so the registry is already RESUMED after
        // onStart. LiveData observers become active at STARTED and receive the current premium
        // value at that point.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * Called when fragment stops
     */
    override fun onStop() {
        super.onStop()
        // ON_STOP brings the registry back to CREATED, so premium updates stop arriving until the
        // next onStart.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Called when view is created
     */
    override fun onViewCreated(view: View?, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Without a view there is nothing to observe with, and the permission check is skipped
        // too.
        if (view == null) {
            return
        }

        val premiumLiveData = (view.context.applicationContext as App).premiumState
        // The observer only updates the cached flag. Summaries and option resets are not
        // recomputed until the next onResume. A view made again after onDestroyView first takes
        // the registry back from DESTROYED, which would drop the observer.
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Because this runs on every view creation, the observer is added again each time the view
        // is rebuilt.
        premiumLiveData.observe(this) { proUnlocked = it }

        // check audio permissions
        this.checkAudioPermission()
    }

    /**
     * Get lifecycle
     */
    override fun getLifecycle(): Lifecycle {
        return this.lifecycleRegistry
    }

    // region Private methods

    /**
     * Load asset bitmap
     */
    private fun loadAssetBitmap(context: Context, path: String): Bitmap? {
        // use closes the stream even when decoding throws. An IOException is logged and yields
        // null; decodeStream also returns null for data it cannot decode, so callers must handle a
        // null bitmap either way.
        var bitmap: Bitmap? = null
        try {
            bitmap = context.assets.open(path).use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            Logger.error(logTag, e.message, e)
        }

        return bitmap
    }

    /**
     * Open app details
     */
    private fun openAppDetails() {
        // A package-scheme Uri built from this app's package name opens the system details page,
        // where the user can grant the audio permission by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.fromParts("package", getActivity().packageName, null))
        getActivity().startActivity(intent)
    }

    /**
     * Launch purchase flow
     */
    private fun showRatingDialog() {
        val app = getActivity().applicationContext as App
        app.launchPurchaseFlow(getActivity())
    }

    /**
     * Reload settings
     */
    private fun reloadSettings() {
        // Replaces the in-memory object with the stored one, so any unsaved edits are dropped.
        this.settings = SettingsStore.load(getActivity())
    }

    /**
     * Request record permission
     */
    private fun requestRecordPermission() {
        // The result comes back to onRequestPermissionsResult under code 163.
        this.requestPermissions(
            arrayOf(Manifest.permission.RECORD_AUDIO), 163)
    }

    /**
     * Get label res for theme
     */
    private fun themeLabelResFor(themeId: Int): Int {
        // 1356 is the custom color theme
        if (themeId != 1356) {
            // Example: themeId 5452 returns theme_carbon; 1356 returns theme_custom without
            // touching the lazy array; an id found in no entry, such as 7, falls back to
            // theme_classic. Any other id reads themeOptions and so triggers its lazy build.
            themeOptions.forEach {
                if (it.themeId == themeId) {
                    return it.labelRes
                }
            }

            return R.string.theme_classic
        } else {
            return R.string.theme_custom
        }
    }

    /**
     * Get res for particle style
     */
    private fun particleStyleResFor(styleId: Int): Int {
        // The first style whose secondaryValue equals the stored id wins. A value equal to
        // getSpaceMode() gives particles_space, and any unmatched value gives
        // particles_fillWindow.
        return particleStyles.filter { it.secondaryValue == styleId }.firstOrNull()?.primaryValue ?:
        R.string.particles_fillWindow
    }

    /**
     * Return label res for visualizer type
     */
    private fun metaPositionResFor(metaPosition: Int): Int {
        // Example: 405 gives stamp_orientation_left; an unmatched value such as 0 gives none.
        return metaPositionOptions.firstOrNull { it.value == metaPosition }?.labelRes ?:
        R.string.none
    }

    /**
     * Update audio permission prefs
     */
    private fun updateAudioPermissionPrefs(missingPermission: Boolean) {
        // The messages category must exist; otherwise the cast of null to a non-null
        // PreferenceCategory throws. The method can be called repeatedly: it adds only when the
        // item is absent and removes only when it is present, so the calls from onResume and from
        // the permission result do not stack items.
        val prefCategoryMsgs = this.findPreference(this.getString(R.string.pref_cat_msgs)) as PreferenceCategory
        val permissionPref = prefCategoryMsgs.findPreference(this.getString(R.string.pref_app_details))

        if (missingPermission) {
            // add message
            if (permissionPref == null) {
                // A bare PreferenceScreen is used as a clickable row with the caution layout. Its
                // key matches the lookup above, so it is found and removed once the permission is
                // granted.
                val newPermissionMsg = this.preferenceManager.createPreferenceScreen(getActivity())
                newPermissionMsg.key = this.getString(R.string.pref_app_details)
                newPermissionMsg.setLayoutResource(R.layout.pref_item_caution)
                newPermissionMsg.setOnPreferenceClickListener {
                    this.openAppDetails()
                    true
                }

                prefCategoryMsgs.addPreference(newPermissionMsg)
            }
        } else if (permissionPref != null) {
            // remove message
            prefCategoryMsgs.removePreference(permissionPref)
        }
    }

    /**
     * Show recycler dialog
     */
    private fun showRecyclerDialog(titleRes: Int, adapter: ClickableAdapter) {
        // The root of settings_dialog must be a RecyclerView or this cast throws. The adapter
        // receives the dialog only after it is shown.
        val view = getActivity().layoutInflater.inflate(R.layout.settings_dialog,
                null) as RecyclerView
        view.layoutManager = LinearLayoutManager(getActivity())
        view.adapter = adapter
        view.setHasFixedSize(true)

        val dialog = MaterialDialog(getActivity())
        dialog.title(titleRes)
        dialog.customView(view = view)
        dialog.show()

        adapter.setDialog(dialog)
    }

    /**
     * Show particle style picker
     */
    private fun showParticleStylePicker(preferenceList: Array<SpectrumSettings>, id: Int) {
        // The listener gets an index into preferenceList. It updates settings and the summary in
        // memory; the value is saved on the next onPause.
        val adapter = ThemeListAdapter(getActivity(), preferenceList, this.proUnlocked, id)
        adapter.setOnItemSelected {
            this.settings.particlesTheme = preferenceList[it].secondaryValue
            this.prefParticlesTheme.summary = this.getString(preferenceList[it].primaryValue)
        }

        this.showRecyclerDialog(R.string.particles_theme, adapter)
    }

    /**
     * Show rationale
     */
    private fun showPermissionRationale() {
        // Shown only when the system says a rationale is due; the request follows once the dialog
        // closes.
        val dialog = MaterialDialog(getActivity())
            .title(R.string.dialog_msg_title_err)
            .message(R.string.permission_rationale)
            .positiveButton(click = ConfirmDialogListener)
        // onDismiss fires however the dialog closes, whether by the button, back or an outside
        // tap, so the permission request always follows the rationale.
        dialog.onDismiss { this.requestRecordPermission() }
        dialog.show()

    }

    /**
     * Show theme picker
     */
    private fun showThemePicker(preferenceList: Array<BarImage>, id: Int) {
        // Picking a standard theme also unchecks the custom option, keeping the two radio items
        // exclusive.
        val adapter = ThemePreviewAdapter(getActivity(), preferenceList, this.proUnlocked, id)
        adapter.setOnItemSelected {
            this.settings.colorTheme = preferenceList[it].themeId
            this.prefStandardTheme.summary = this.getString(preferenceList[it].labelRes)
            this.prefStandardTheme.setChecked(true)
            this.themeCustom.setChecked(false)
        }

        this.showRecyclerDialog(R.string.settings_theme_title_user, adapter)
    }

    /**
     * Show toast
     */
    private fun showToast(resId: Int) {
        // Cancelling the previous toast makes a new message replace it instead of queuing behind
        // it.
        if (this.currentToast != null) {
            this.currentToast?.cancel()
        }

        this.currentToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG)?.also {
            it.show()
        }
    }

    /**
     * Show visualizer picker
     */
    private fun showVisualizerPicker(preferenceList: Array<MetaPositionOption>, id: Int) {
        // A selection stores the option's value as the visualizer type and shows its label as the
        // summary.
        val adapter = VisualizerAdapter(getActivity(), preferenceList, this.proUnlocked, id)
        adapter.setOnItemSelected {
            this.settings.visType = preferenceList[it].value
            this.vizTheme.summary = this.getString(preferenceList[it].labelRes)
        }

        this.showRecyclerDialog(R.string.settings_visualizer_title_user, adapter)
    }

    /**
     * Open live wallpaper picker
     */
    private fun openLiveWallpaperPicker() {
        // Asks the system live wallpaper chooser to preselect VisualizerService. The component
        // name is built from this package and the service's canonical class name.
        val intent = Intent().apply {
            this.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
            this.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                ComponentName(getActivity().applicationContext.packageName,
                    VisualizerService::class.java.canonicalName))
        }

        // Devices without that chooser throw ActivityNotFoundException; the error is logged and a
        // toast is shown instead of crashing.
        try {
            startActivityForResult(intent, 11)
        } catch (e: ActivityNotFoundException) {
            Logger.error(logTag, e.message, e)
            this.showToast(R.string.pref_error_activity_not_found)
        }
    }

    /**
     * Refresh preference summaries
     */
    private fun refreshPreferenceSummaries() {
        // The store is the source of truth here, so every caller that changed settings must save
        // first or the change is lost.
        this.settings = SettingsStore.load(getActivity())

        this.prefStandardTheme.summary =
        this.getString(this.themeLabelResFor(this.settings.colorTheme))

        // update selection
        this.prefStandardTheme.setChecked(this.settings.colorTheme != 1356)
        this.themeCustom.setChecked(this.settings.colorTheme == 1356)

        // The branch checks the same item that the two calls above already set, so exactly one of
        // the two theme items ends up checked.
        if (this.settings.colorTheme == 1356) {
            this.themeCustom.setChecked(true)
        } else {
            this.prefStandardTheme.setChecked(true)
        }

        // update bars number
        this.barsNumberPref.setValue(this.settings.barsNumber)

        // update visualizer settings
        this.vizTheme.setSummary(this.metaPositionResFor(this.settings.visType))

        // update particles
        this.particlesEnablePref.setChecked(this.settings.particlesEnabled)
        this.prefParticlesTheme.setSummary(this.getString(
            this.particleStyleResFor(this.settings.particlesTheme)))

        // updating effects
        this.effectMirror.setChecked(this.settings.effectMirror)
        this.effectGlow.setChecked(this.settings.effectGlow)

        // update emulation
        this.emuEnable.setChecked(this.settings.emuEnabled)
        // Mirrors the emulation click listener: the override box can be edited only while
        // emulation is on.
        this.emuOverride.setEnabled(this.settings.emuEnabled)
        this.emuOverride.setChecked(this.settings.emuOverride)

        // update metadata
        this.prefMetadataEnable.setChecked(this.settings.metadataEnabled)
        this.prefMetaPosition.setValue(this.settings.metadataPosition)
    }

    /**
     * Reset options if not available
     */
    private fun resetInvalidOptions() {
        // Without premium the custom theme item cannot be tapped at all.
        this.themeCustom.setEnabled(this.proUnlocked)

        if (this.proUnlocked) {
            // PreferenceGroup.removePreference just returns false when the button is already gone,
            // so repeated resumes are harmless.
            val screen = this.findPreference(this.getString(R.string.pref_cat_msgs))
            (screen as PreferenceCategory).removePreference(this.upgradeBtn)
        }

        // Each revert saves before refreshing, because refreshPreferenceSummaries reloads from the
        // store and would otherwise discard the change. Example: a stored colorTheme of 5452
        // without premium becomes 13455, is saved, and the summary then shows theme_classic.
        // visType 405 or 34250 becomes 2456 in the same way.
        if (!this.proUnlocked) {
            // reset color theme: custom and pro-only themes fall back to the first theme
            if (this.settings.colorTheme == 1356 ||
                this.settings.colorTheme == 5452 ||
                this.settings.colorTheme == 14423 ||
                this.settings.colorTheme == 2376 ||
                this.settings.colorTheme == 53482) {
                this.settings.colorTheme = 13455
                this.saveCurrentSettings()
                this.refreshPreferenceSummaries()
            }

            // reset viz type: pro-only types fall back to the first type
            if (this.settings.visType == 405 ||
                this.settings.visType == 34250) {
                this.settings.visType = 2456
                this.saveCurrentSettings()
                this.refreshPreferenceSummaries()
            }

            // particles theme
            if (this.settings.particlesTheme == ParticleRenderer2D.getBubbleMode()) {
                this.settings.particlesTheme = ParticleRenderer2D.getDefaultMode()
                this.saveCurrentSettings()
                this.refreshPreferenceSummaries()
            }
        }
    }

    /**
     * Check audio permission
     */
    private fun checkAudioPermission() {
        // On the first check, while no rationale is due, the request goes straight out. After an
        // earlier denial the rationale dialog is shown first, and the request follows when it
        // closes.
        val permissionState =
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.RECORD_AUDIO)) {
                this.showPermissionRationale()
            } else {
                this.requestRecordPermission()
            }
        }
    }

    /**
     * Save current settings
     */
    private fun saveCurrentSettings() {
        // Persists the whole in-memory object at once; every listener edit reaches the store only
        // through this method.
        SettingsStore.save(getActivity(), this.settings)
    }
    // endregion

    companion object {
        /**
         * Log tag
         */
        val logTag: String = VisualizerSettingsFragment::class.java.simpleName
    }

}
