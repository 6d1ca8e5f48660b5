package ru.evvaro.audiobars.core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Locale

// The visualizer's jobs drawn with real GL (GlHost); frames land in target/frames.
class WaveRendererTest {
    private val red = 0xFFFF0000.toInt()

    private fun renderer(type: Int, ui: Boolean = false, settings: PositionSettings = PositionSettings(),
                         listener: (String) -> Unit = {}) =
        WaveRenderer(24, Locale.US, settings, ui, false, false, { listener("next") }, { listener("previous") },
            { listener("playPause") }, { listener("drawer hidden $it") }).apply {
            setBaseColor(0xFF000000.toInt())
            (selectRenderer(type) as WaveRenderer.IColorable).setColorValue(red)
        }

    // Draws frames on the given spectrum, then returns (and saves) the last one
    private fun frame(r: WaveRenderer, name: String, spectrum: FloatArray = ramp(3f), frames: Int = 3): Pixmap {
        var shot: Pixmap? = null
        r.setSpectrum(spectrum)
        GlHost.run(r) { f -> if (f < frames) true else { shot = GlHost.shot(name); false } }
        return shot!!
    }

    private fun ramp(level: Float) = FloatArray(72) { level * (1 + it % 24) / 12f }

    private fun Pixmap.rgb(x: Int, y: Int) = getPixel(x, y) ushr 8

    // Pixels in rows y0 until y1 (top row 0) whose colour passes the test
    private fun Pixmap.count(y0: Int = 0, y1: Int = height, test: (Int) -> Boolean) =
        (y0 until y1).sumOf { y -> (0 until width).count { x -> test(rgb(x, y)) } }

    private fun reddish(c: Int) = (c shr 16) > 100 && (c shr 16) > 2 * ((c shr 8) and 0xFF) + 40

    @Test
    fun eachOfferedTypeDrawsBarsThatFollowTheSpectrum() {
        for (type in intArrayOf(2456, 9872, 405, 34250)) {
            val r = renderer(type)
            var low: Pixmap? = null
            var high: Pixmap? = null
            r.setSpectrum(ramp(1f))
            GlHost.run(r) { f ->
                if (f == 3) { low = GlHost.shot("bars-$type-low"); r.setSpectrum(ramp(3f)) }
                if (f == 6) high = GlHost.shot("bars-$type")
                f < 6
            }
            val lowCount = low!!.count(test = ::reddish)
            val highCount = high!!.count(test = ::reddish)
            assertTrue("$type: $lowCount then $highCount", lowCount > 50 && highCount > lowCount * 3 / 2)
        }
        // Flat bars: the band with three times the value stands three times as tall
        val flat = frame(renderer(2456), "bars-flat", FloatArray(72) { if (it % 2 == 0) 1f else 3f })
        val column = { x: Int -> (0 until flat.height).count { reddish(flat.rgb(x, it)) } }
        assertEquals(3f, column(65).toFloat() / column(49), 0.2f)
    }

    @Test
    fun barColourSpectrumColoursBackgroundAndWalls() {
        val plain = frame(renderer(2456).apply { setBaseColor(0xFF2040A0.toInt()) }, "colour-bars")
        assertEquals(0x2040A0, plain.rgb(5, 5))
        assertTrue(plain.count { it == 0xFF0000 } > 1000)

        val spectrum = frame(renderer(9872).apply { selectRenderer(9872)!!.let { (it as WaveRenderer.IColorable).setVisible(true) } }, "colour-spectrum")
        val hues = (0 until spectrum.width * spectrum.height).map { spectrum.rgb(it % 480, it / 480) }.toSet() - 0
        assertTrue("hues $hues", hues.size >= 12)
        // Spectrum colours on the 3D bars leave the colour handed in, libGDX's shared white, as it was
        frame(renderer(34250).apply { (selectRenderer(34250) as WaveRenderer.IColorable).run { setColor(Color.WHITE); setVisible(true) } }, "colour-spectrum-3d")
        assertEquals(Color(1f, 1f, 1f, 1f), Color.WHITE)

        val pattern = frame(renderer(2456).apply { configureWallPattern { usePlaidTexture() } }, "colour-wall-pattern")
        assertEquals(0x12301A, pattern.rgb(2, 2))
        assertEquals(0x3A8A4A, pattern.rgb(30, 30))

        GlHost.localDir.mkdirs()
        PixmapIO.writePNG(FileHandle(File(GlHost.localDir, "wall")), Pixmap(40, 20, Pixmap.Format.RGBA8888).apply {
            setColor(0xFF8000FF.toInt()); fill()
        })
        val wall = frame(renderer(2456).apply { createWallRenderer() }, "colour-wall-image")
        assertEquals(0xFF8000, wall.rgb(5, 5))
    }

    @Test
    fun mirrorGlowAndGradient() {
        // Without effects the flat bars stand on 0.1 of the width (48 px) and nothing is below them
        assertEquals(0, frame(renderer(2456), "effect-none").count(280, 320, ::reddish))
        // Mirror: the bars stand on 0.4 of the height and their reflection is drawn below
        val water = frame(renderer(2456).apply { enableWater() }, "effect-mirror")
        assertTrue(water.count(200, 280) { (it shr 16) > 150 } > 3000)
        frame(renderer(405).apply { enableWater() }, "effect-mirror-3d")
        // The gradient pass stays off under the mirror: set or not, the 3D mirror draws alike
        val mirror3d = frame(renderer(34250).apply { enableWater() }, "effect-mirror-3d-wall")
        val gradient3d = frame(renderer(34250).apply { enableWater(); setShaderEnabled(true) }, "effect-mirror-gradient-3d")
        val differing = (0 until 320).sumOf { y -> (0 until 480).count { x -> mirror3d.rgb(x, y) != gradient3d.rgb(x, y) } }
        assertTrue("differing $differing", differing < 500)
        // Glow, on the Modern theme's #AA66CC (no channel above 0.85): the bloom lights background beside the bars
        val modern = { r: WaveRenderer -> r.apply { (selectRenderer(2456) as WaveRenderer.IColorable).setColorValue(0xFFAA66CC.toInt()) } }
        val plain = frame(modern(renderer(2456)), "effect-plain")
        val glow = frame(modern(renderer(2456)).apply { setShadowEnabled(true) }, "effect-glow")
        val halo = (0 until plain.height).sumOf { y -> (0 until plain.width).count { x -> plain.rgb(x, y) == 0 && glow.rgb(x, y) shr 16 > 8 } }
        assertTrue("halo $halo", halo > 300)
        // Gradient pass: a fading copy below the bars of shapes and sprites; models fade below the floor
        for (type in intArrayOf(2456, 9872, 34250)) {
            val gradient = frame(renderer(type).apply { setShaderEnabled(true) }, "effect-gradient-$type")
            assertTrue("$type", type == 34250 || gradient.count(200, 320) { (it shr 16) in 20..200 } > 1000)
        }
    }

    @Test
    fun eachParticleStyleDrawsItsParticles() {
        // snow near the top, space from the centre, bubbles (tinted with the colour) from the bottom
        for ((mode, rows) in listOf(15616 to 0..120, 55 to 100..220, 45096 to 200..320)) {
            val r = renderer(2456).apply {
                configureParticles(true) { selectEffectPath(mode); setColorValue(0xFF00FF00.toInt()) }
            }
            val shot = frame(r, "particles-$mode", FloatArray(72), 60)
            val particle = { c: Int -> if (mode == 45096) c == 0x00FF00 || (c shr 8 and 0xFF) > 100 && c shr 16 < 60 else c and 0xFF > 150 }
            assertTrue("$mode", shot.count(rows.first, rows.last, particle) > 40)
        }
    }

    @Test
    fun titleShowsArtistAndTrack() {
        val r = renderer(2456).apply {
            configureTitle(0xFFFFFFFF.toInt(), 0xFFFFFF00.toInt(), true, 80)
            setShaderSources("The Artist", "The Album", "A Track")
        }
        val shot = frame(r, "title")
        // The artist's line is white, the track's yellow below it, from 80 % of the height down
        val white = shot.count(55, 77) { it and 0xFF > 150 && it shr 8 and 0xFF > 150 }
        val yellow = shot.count(75, 95) { it and 0xFF < 80 && it shr 8 and 0xFF > 150 }
        assertTrue("white $white yellow $yellow", white > 100 && yellow > 100 && shot.count(0, 50) { it != 0 } == 0)
    }

    @Test
    fun barsStopAfterFiveSecondsOfSilenceAndReturnWithSound() {
        // Silence is judged on the five lowest bands; the others keep bars to look at
        val silent = ramp(3f).also { it.fill(0f, 0, 5) }
        val r = renderer(2456)
        val lit = mutableListOf<Int>()
        var quietAt = 0L
        r.setSpectrum(ramp(3f))
        GlHost.run(r) { f ->
            val seconds = (System.nanoTime() - quietAt) / 1e9f
            when {
                f == 2 -> { lit += GlHost.shot("silence").count(test = ::reddish); r.setSpectrum(silent); quietAt = System.nanoTime() }
                lit.size == 1 && seconds > 4f -> lit += GlHost.shot("silence-4s").count(test = ::reddish)
                lit.size == 2 && seconds > 5.5f -> { lit += GlHost.shot("silence-6s").count(test = ::reddish); r.setSpectrum(ramp(3f)) }
                lit.size == 3 -> lit += GlHost.shot("silence-sound").count(test = ::reddish)
            }
            lit.size < 4
        }
        assertTrue("$lit", lit[0] > 1000 && lit[1] > 1000 && lit[2] == 0 && lit[3] == lit[0])
    }

    private fun Group.all(): List<Actor> = children.flatMap { listOf(it) + ((it as? Group)?.all() ?: emptyList()) }

    private fun click(stage: Stage, actor: Actor, at: Float = 0.5f) {
        val p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(Vector2(actor.width * at, actor.height / 2)))
        stage.touchDown(p.x.toInt(), p.y.toInt(), 0, 0)
        stage.touchUp(p.x.toInt(), p.y.toInt(), 0, 0)
    }

    // Lowest row (top row 0) holding bar pixels, right of the drawer
    private fun Pixmap.barsBottom() = (height - 1 downTo 0).first { y -> (340 until 470).any { reddish(rgb(it, y)) } }

    @Test
    fun controlsMoveTheCameraResetAndReachTheirListeners() {
        val settings = PositionSettings()
        val calls = mutableListOf<String>()
        val r = renderer(2456, ui = true, settings = settings) { calls += it }
        val bottoms = mutableListOf<Int>()
        val offsets = mutableListOf<Float>()
        val drawerX = mutableListOf<Float>()
        r.setSpectrum(ramp(3f))
        GlHost.run(r) { f ->
            val stage = Gdx.input.inputProcessor as Stage
            val actors = stage.root.all()
            // prev, play-pause and next, then the drawer's handle
            val buttons = actors.filter { it is Button && it !is TextButton }
            when (f) {
                // The second slider row is the Y offset, -100..100
                2 -> { bottoms += GlHost.shot("ui").barsBottom(); click(stage, actors.filterIsInstance<Slider>()[1], 0.9f) }
                4 -> {
                    bottoms += GlHost.shot("ui-moved").barsBottom(); offsets += settings.orthoYOffset
                    click(stage, actors.filterIsInstance<TextButton>()[1])
                }
                5 -> { offsets += settings.orthoYOffset; buttons.forEach { click(stage, it) } }
                50 -> { drawerX += buttons[3].parent.x; GlHost.shot("ui-drawer-closed"); click(stage, buttons[3]) }
                100 -> drawerX += buttons[3].parent.x
            }
            f < 100
        }
        assertTrue("$offsets $bottoms", offsets[0] > 50f && offsets[1] == 0f && bottoms[0] - bottoms[1] > 100)
        assertEquals(listOf("previous", "playPause", "next", "drawer hidden true", "drawer hidden false"), calls)
        assertTrue("$drawerX", drawerX[0] < -200f && drawerX[1] == 0f)
    }
}
