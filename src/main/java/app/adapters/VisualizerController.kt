package app.adapters

import app.model.VisualizerSettings
import app.settings.SettingsStore
import kotlin.properties.Delegates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.view.KeyEvent

import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration

import java.util.Locale

import ru.evvaro.audiobars.core.WaveRenderer

/**
 * Joins a libGDX host, the preview activity or the live wallpaper service, to the saved settings,
 * the renderer and the audio capture. The host builds it as a field and forwards its lifecycle.
 */
class VisualizerController(private val host: Context) {

    /**
     * The on-screen controls are shown in the preview only
     */
    private val preview = host is AndroidApplication

    private var settings: VisualizerSettings by Delegates.notNull()

    private var renderer: WaveRenderer by Delegates.notNull()

    private var capture: app.visualizer.VisualizerController? = null

    /**
     * Attached to the output mix; cleared when the capture is released
     */
    private var capturing = false

    private var receiverRegistered = false

    /**
     * Music players' metadata broadcast
     */
    private val metadataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            renderer.setShaderSources(intent.getStringExtra("artist") ?: "",
                intent.getStringExtra("album") ?: "", intent.getStringExtra("track") ?: "")
        }
    }

    /**
     * Loads the saved settings, builds and configures the renderer, prepares the capture and hands
     * the renderer to the host.
     */
    fun onCreate() {
        this.settings = SettingsStore.load(host)
        val landscape = host.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        this.renderer = WaveRenderer(settings.barsNumber, Locale.getDefault(), settings.positionSettings,
            preview, false, landscape,
            { sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT) },
            { sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS) },
            { sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) },
            // The sliders write into settings.positionSettings; closing the drawer keeps them
            { hidden -> if (hidden) SettingsStore.save(host, settings) })
        configureRenderer()

        // The fourth argument, the beat rate, is kept by the capture but not read
        this.capture = app.visualizer.VisualizerController(settings.barsNumber, settings.emuEnabled,
            settings.emuOverride, settings.emuBeatRate, renderer)

        if (settings.metadataEnabled) {
            val filter = IntentFilter("com.android.music.metachanged")
            if (Build.VERSION.SDK_INT >= 33) {
                host.registerReceiver(metadataReceiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                host.registerReceiver(metadataReceiver, filter)
            }
            receiverRegistered = true
        }

        val config = AndroidApplicationConfiguration()
        when (host) {
            is AndroidApplication -> host.initialize(renderer, config)
            is BaseVisualizerService -> host.initialize(renderer, config)
        }
    }

    fun onPause() {
        stopCapture()
    }

    /**
     * Visible again, the capture restarts on the global output mix (session 0)
     */
    fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            stopCapture()
        } else if (!capturing) {
            capture?.attach(0)
            capturing = true
        }
    }

    fun onDestroy() {
        stopCapture()
        capture?.executor?.shutdownNow()
        if (receiverRegistered) {
            host.unregisterReceiver(metadataReceiver)
            receiverRegistered = false
        }
    }

    private fun stopCapture() {
        capture?.release()
        capturing = false
    }

    /**
     * The music player gets the key as if pressed and released
     */
    private fun sendMediaKey(keyCode: Int) {
        val audioManager = host.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        audioManager.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    /**
     * Visualizer type, colour theme, effects, particles and title, from the settings
     */
    private fun configureRenderer() {
        val renderable = renderer.selectRenderer(settings.visType)
        val custom = settings.customTheme
        val barColor: Int
        val textColor: Int
        var spectrum = false
        if (settings.colorTheme == CUSTOM_THEME && custom != null) {
            barColor = custom.customColor
            textColor = custom.customTextColor
            // Spectrum colours: a hue of its own for each bar instead of one bar colour
            spectrum = custom.spectrumColor
            when (custom.customBgWp) {
                CUSTOM_BG_IMAGE -> renderer.createWallRenderer()
                CUSTOM_BG_COLOR -> renderer.setBaseColor(custom.backGroundColor)
                else -> renderer.setBaseColor(BACKGROUND_PRESETS[custom.customBgWp] ?: custom.backGroundColor)
            }
        } else {
            // Background, bar colour and wall of the standard themes, as the settings list shows
            // them; an unknown id falls back to the classic theme
            val theme = STANDARD_THEMES[settings.colorTheme] ?: STANDARD_THEMES.getValue(CLASSIC_THEME)
            barColor = theme.barColor
            textColor = theme.barColor
            renderer.setBaseColor(theme.background)
            if (theme.wall != null) {
                renderer.configureWallPattern(theme.wall)
            }
        }
        if (renderable is WaveRenderer.IColorable) {
            renderable.setColorValue(barColor)
            renderable.setVisible(spectrum)
        }

        if (settings.effectMirror) renderer.enableWater() else renderer.disableWater()
        renderer.setShadowEnabled(settings.effectGlow)

        renderer.configureParticles(settings.particlesEnabled) {
            selectEffectPath(settings.particlesTheme)
            setColorValue(barColor)
        }
        renderer.configureTitle(textColor, barColor, settings.metadataEnabled, settings.metadataPosition)
    }

    private class StandardTheme(val background: Int, val barColor: Int,
                                val wall: (ru.evvaro.audiobars.core.WallRendererPattern.() -> Unit)?)

    companion object {
        private const val CUSTOM_THEME = 1356
        private const val CLASSIC_THEME = 13455
        private const val CUSTOM_BG_COLOR = 0
        private const val CUSTOM_BG_IMAGE = 1267

        private val STANDARD_THEMES = mapOf(
            CLASSIC_THEME to StandardTheme(0xFF000000.toInt(), 0xFF0000FF.toInt(), null),
            942 to StandardTheme(0xFF000000.toInt(), 0xFFAA66CC.toInt(), null),
            192 to StandardTheme(0x0, 0xFFA4C439.toInt(), { useRobotTexture() }),
            14423 to StandardTheme(0x0, 0xFFB41414.toInt(), { useHoneycombTexture() }),
            5452 to StandardTheme(0x0, 0xFFFF7200.toInt(), { useCarbonFiberTexture() }),
            2376 to StandardTheme(0x0, 0xFFCCCCCC.toInt(), { usePlaidTexture() }),
            53482 to StandardTheme(0x0, 0xEEEEEEEE.toInt(), null)
        )

        /**
         * The custom theme's preset backgrounds: gray, blue, green, red and the extra one
         */
        private val BACKGROUND_PRESETS = mapOf(
            13355 to 0xFF424242.toInt(),
            13455 to 0xFF0D2A6B.toInt(),
            1342 to 0xFF1B5E20.toInt(),
            1424 to 0xFF8E1A1A.toInt(),
            13755 to 0xFF311B92.toInt()
        )
    }
}
