package app.adapters

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.Visualizer
import android.os.Looper
import android.os.Parcel
import android.view.KeyEvent
import app.model.VisualizerSettings
import app.settings.SettingsStore
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.utils.ScreenUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.shadows.ShadowVisualizer
import ru.evvaro.audiobars.android.ui.PreviewActivity
import ru.evvaro.audiobars.android.ui.VisualizerService
import ru.evvaro.audiobars.core.AbstractFFTRenderer
import ru.evvaro.audiobars.core.PositionSettings
import java.io.File
import java.time.Duration

/**
 * The device's Visualizer: capture sizes, and the FFT the test feeds (Robolectric's ShadowVisualizer source).
 */
@Implements(Visualizer::class)
class FedVisualizer : ShadowVisualizer() {
    init {
        setSource(object : VisualizerSource {
            override fun getFft(fft: ByteArray): Int {
                reads++
                input.copyInto(fft, 0, 0, minOf(input.size, fft.size))
                return Visualizer.SUCCESS
            }

            override fun release() {
                releases++
            }
        })
    }

    /** No capture on the output mix while `refused` is set */
    @Implementation
    protected fun native_setup(self: Any?, session: Int, id: IntArray?, attribution: Parcel?): Int =
        if (refused) Visualizer.ERROR else Visualizer.SUCCESS

    companion object {
        var input = ByteArray(1024)
        var reads = 0
        var releases = 0
        var refused = false

        @JvmStatic
        @Implementation
        fun getCaptureSizeRange(): IntArray = intArrayOf(128, 1024)
    }
}

/** Keeps LWJGL out of Robolectric's sandbox, so libGDX's desktop backend can host the GL part. */
class GlHostRunner(c: Class<*>) : RobolectricTestRunner(c) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.lwjgl.").build()
}

/**
 * Start commands (each writes a PNG of a frame drawn from the given input):
 * `xvfb-run -a mvn test -Dtest=VisualizerControllerTest#wallpaper [-Dfft=bytes.txt] [-Dsettings=settings.json] [-Dwall=image]` → target/wallpaper.png
 * `xvfb-run -a mvn test -Dtest=VisualizerControllerTest#preview [-Dfft=bytes.txt] [-Dsettings=settings.json] [-Dwall=image]` → target/preview.png
 * bytes.txt: the captured FFT, whitespace-separated byte values; settings.json: saved settings as SettingsStore keeps them
 * (keys left out take the first-run defaults);
 * image: the custom theme's background picture, put in the app's files folder as `wall` as the custom colours screen does.
 */
@RunWith(GlHostRunner::class)
@Config(shadows = [FedVisualizer::class], qualifiers = "w360dp-h640dp-mdpi")
class VisualizerControllerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** The build directory (target/ unless -Dbuild.dir says otherwise) */
    private val out = File(javaClass.getResource("/robolectric.properties")!!.toURI()).parentFile.parentFile

    /** Falling bars with a dip in the middle, unless -Dfft gives the bytes */
    private val music = System.getProperty("fft")?.let { f -> File(f).readText().trim().split(Regex("\\s+")).map { it.toInt().toByte() }.toByteArray() }
        ?: ByteArray(1024) { i -> if (i < 72) (120 - i - if (i in 30..40) 60 else 0).toByte() else 0 }

    @Before
    fun saved() {
        FedVisualizer.input = music
        FedVisualizer.reads = 0
        FedVisualizer.releases = 0
        FedVisualizer.refused = false
        val json = System.getProperty("settings")
        if (json != null) {
            // The given keys over the first-run defaults
            SettingsStore.save(context, SettingsStore.loadDefaults(context))
            val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val defaults = Json.parseToJsonElement(prefs.getString("settings", null)!!).jsonObject
            prefs.edit().putString("settings", JsonObject(defaults + Json.parseToJsonElement(File(json).readText()).jsonObject).toString()).commit()
        } else {
            save()
        }
        System.getProperty("wall")?.let { File(it).copyTo(File(context.filesDir, "wall"), true) }
    }

    // Flat bars, classic theme: blue bars on black, the title in blue near the top
    private fun save(emu: Boolean = false, override: Boolean = false) = SettingsStore.save(context,
        VisualizerSettings(2456, 36, 13455, "", null, false, 15616, emu, override, 320, true, 90, false, false, PositionSettings()))

    private fun startWallpaper(): Triple<VisualizerService, android.service.wallpaper.WallpaperService.Engine, AbstractFFTRenderer> {
        val service = Robolectric.buildService(VisualizerService::class.java).create().get()
        val engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onSurfaceCreated(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        return Triple(service, engine, service.liveWallpaper.applicationListener as AbstractFFTRenderer)
    }

    private fun levels(renderer: AbstractFFTRenderer): FloatArray =
        AbstractFFTRenderer::class.java.getDeclaredField("spectrum").apply { isAccessible = true }.get(renderer) as FloatArray

    @Test
    fun wallpaper() {
        val (_, _, renderer) = startWallpaper()
        looper.idleFor(Duration.ofSeconds(1))
        // Band i of n reads FFT byte i * 72 / n; the levels follow those bytes' magnitudes
        val bands = SettingsStore.load(context).barsNumber
        val captured = levels(renderer).take(bands)
        val fft = List(bands) { Math.abs(music[it * 72 / bands].toFloat()) }
        println("levels: " + captured.joinToString { "%.1f".format(it) })
        assertTrue(captured.max() > 1 && correlation(captured, fft) > 0.8)

        context.sendBroadcast(Intent("com.android.music.metachanged").putExtra("artist", "Artist").putExtra("track", "Track"))
        val pixmap = draw(renderer, File(out, "wallpaper.png"))
        if (System.getProperty("settings") == null) {
            assertTrue("blue bars", count(pixmap) { r, g, b -> b > 200 && r < 60 && g < 60 } > 2000)
            assertEquals("bars end below the top", 0, count(pixmap, 0.02f) { r, g, b -> b > 200 && r < 60 && g < 60 })
            assertTrue("title", count(pixmap, 0.15f) { r, g, b -> b > 100 && r < 60 && g < 60 } > 100)
        }
    }

    private fun correlation(a: List<Float>, b: List<Float>): Double {
        val ma = a.average()
        val mb = b.average()
        val cov = a.indices.sumOf { (a[it] - ma) * (b[it] - mb) }
        return cov / Math.sqrt(a.sumOf { (it - ma) * (it - ma) } * b.sumOf { (it - mb) * (it - mb) })
    }

    @Test
    fun emulation() {
        save(emu = true)
        FedVisualizer.input = ByteArray(1024)
        var renderer = startWallpaper().third
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(0f, levels(renderer)[60])
        // 4 s of silence starts the simulation (the capture's own timer runs in real time)
        Thread.sleep(4300)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue("simulated in silence", levels(renderer)[60] > 0)
        // Sound only in the lowest bins: captured levels are zero above them
        FedVisualizer.input = ByteArray(1024) { if (it < 5) 100 else 0 }
        looper.idleFor(Duration.ofMillis(100))
        Thread.sleep(2300)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals("captured again", 0f, levels(renderer)[60])

        save(emu = true, override = true)
        renderer = startWallpaper().third
        looper.idleFor(Duration.ofMillis(500))
        assertTrue("override simulates with sound", levels(renderer)[60] > 0)

        // No capture to be had: simulated frames until the wallpaper is hidden
        FedVisualizer.refused = true
        val (_, engine, simulated) = startWallpaper()
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(levels(simulated)[60] > 0)
        engine.onVisibilityChanged(false)
        val hidden = levels(simulated).copyOf()
        looper.idleFor(Duration.ofMillis(320))
        assertTrue("stopped when hidden", hidden.contentEquals(levels(simulated)))
    }

    @Test
    fun visibility() {
        val (service, engine, _) = startWallpaper()
        assertTrue(capturing())
        engine.onVisibilityChanged(false)
        assertEquals("hidden", 1, FedVisualizer.releases)
        assertFalse(capturing())
        engine.onVisibilityChanged(true)
        assertTrue("visible", capturing())
        (engine as AndroidLiveWallpaperService.AndroidWallpaperEngine).onPause()
        assertEquals("paused", 2, FedVisualizer.releases)
        assertFalse(capturing())
        engine.onVisibilityChanged(true)
        assertTrue(capturing())
        service.onDestroy()
        assertEquals("destroyed", 3, FedVisualizer.releases)
        assertFalse(capturing())
    }

    private fun capturing(): Boolean {
        looper.idleFor(Duration.ofMillis(100))
        val reads = FedVisualizer.reads
        looper.idleFor(Duration.ofMillis(320))
        return FedVisualizer.reads >= reads + 9
    }

    @Test
    fun preview() {
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        looper.idleFor(Duration.ofSeconds(1))
        val audio = shadowOf(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        var shown = 0f
        var ortho = true
        // The last slider: zoom 0.5..2 of the flat types, Z offset -30..30 of the 3D ones; set to 2/3 of its range
        var value = 0f
        val pixmap = draw(activity.applicationListener, File(out, "preview.png")) { stage ->
            val buttons = (stage.root.children[0] as Group).children.filterIsInstance<Button>()
            buttons.forEach { click(stage, it) }
            val slider = all(stage.root).filterIsInstance<Slider>().last()
            ortho = slider.minValue == 0.5f
            slider.value = slider.minValue + (slider.maxValue - slider.minValue) * 2 / 3
            value = slider.value
            // the drawer handle: the one plain button beside the sliders
            click(stage, all(stage.root).filter { it is Button && it !is TextButton && it !in buttons }.single())
        }
        if (System.getProperty("settings") == null) {
            assertTrue("bars", count(pixmap) { r, g, b -> b > 200 && r < 60 && g < 60 } > 1000)
        }
        assertTrue("controls", count(pixmap) { r, g, b -> r > 100 && r == g && g == b } > 1000)
        assertEquals(listOf(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT),
            audio.dispatchedMediaKeyEvents.map { it.keyCode })
        val saved = SettingsStore.load(context).positionSettings!!
        assertEquals(value, if (ortho) saved.orthoZoom else saved.perspectiveZOffset)

        // The next start's slider shows the saved value
        val next = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        draw(next.applicationListener, File(out, "preview-next.png")) { stage ->
            shown = all(stage.root).filterIsInstance<Slider>().last().value
        }
        assertEquals(value, shown)
    }

    private fun all(actor: Actor): List<Actor> = listOf(actor) + ((actor as? Group)?.children?.flatMap { all(it) } ?: emptyList())

    private fun click(stage: Stage, actor: Actor) {
        val p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width / 2, actor.height / 2)))
        stage.touchDown(p.x.toInt(), p.y.toInt(), 0, 0)
        stage.touchUp(p.x.toInt(), p.y.toInt(), 0, 0)
    }

    /** Pixels that pass `test` in the top `part` of the frame */
    private fun count(pixmap: Pixmap, part: Float = 1f, test: (Int, Int, Int) -> Boolean): Int {
        var n = 0
        for (x in 0 until pixmap.width) for (y in 0 until (pixmap.height * part).toInt()) {
            val c = pixmap.getPixel(x, y)
            if (test(c ushr 24, (c ushr 16) and 255, (c ushr 8) and 255)) n++
        }
        return n
    }

    /**
     * Runs the renderer on libGDX's desktop backend, assets from src/main/assets, local files from the app's files
     * folder, the capture ticking between frames; the tenth frame is written to `file`, then `act` gets the on-screen
     * controls.
     */
    private fun draw(listener: ApplicationListener, file: File, act: (Stage) -> Unit = {}): Pixmap {
        var frame: Pixmap? = null
        val config = Lwjgl3ApplicationConfiguration().apply { setWindowedMode(360, 640); disableAudio(true) }
        Lwjgl3Application(object : ApplicationAdapter() {
            var n = 0
            override fun create() {
                val desktop = Gdx.files
                Gdx.files = object : Files by desktop {
                    override fun internal(path: String): FileHandle = desktop.absolute(File("src/main/assets", path).absolutePath)
                    // local files live in the app's files folder, as on Android
                    override fun local(path: String): FileHandle = desktop.absolute(File(context.filesDir, path).absolutePath)
                }
                listener.create()
            }

            override fun resize(width: Int, height: Int) = listener.resize(width, height)

            override fun render() {
                looper.idleFor(Duration.ofMillis(32))
                listener.render()
                n++
                if (n == 10) {
                    val w = Gdx.graphics.backBufferWidth
                    val h = Gdx.graphics.backBufferHeight
                    val pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true)
                    frame = Pixmap(w, h, Pixmap.Format.RGBA8888).apply { this.pixels.put(pixels).position(0) }
                    PixmapIO.writePNG(FileHandle(file), frame)
                    (Gdx.input.inputProcessor as? Stage)?.let(act)
                }
                if (n == 12) Gdx.app.exit()
            }
        }, config)
        println("written: " + file.absolutePath)
        return frame!!
    }
}
