package app.settings

import android.content.Context
import app.model.VisualizerSettings
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import ru.evvaro.audiobars.core.ParticleRenderer2D

/**
 * Keeps the visualizer settings as JSON in the app's shared preferences.
 */
object SettingsStore {
    private const val APP_SETTINGS = "app_settings"
    private const val SETTINGS_KEY = "settings"

    @Suppress("UNCHECKED_CAST")
    private val serializer = VisualizerSettings.Companion.serializer() as KSerializer<VisualizerSettings>

    /**
     * Saved settings, or the defaults when nothing is saved yet.
     */
    @JvmStatic
    fun load(context: Context): VisualizerSettings {
        val json = context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).getString(SETTINGS_KEY, null)
            ?: return loadDefaults(context)
        return Json.decodeFromString(serializer, json)
    }

    /**
     * First entries of the settings lists; the optional fields take the class defaults.
     */
    @JvmStatic
    fun loadDefaults(context: Context): VisualizerSettings {
        return VisualizerSettings(2456, 36, 13455, "", null, false, ParticleRenderer2D.getDefaultMode(),
            false, false, 0, false, 0, false, false, null, 0x7F98, null)
    }

    /**
     * Written at once, so the next load sees it.
     */
    @JvmStatic
    fun save(context: Context, settings: VisualizerSettings) {
        context.getSharedPreferences(APP_SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(SETTINGS_KEY, Json.encodeToString(serializer, settings)).commit()
    }
}
