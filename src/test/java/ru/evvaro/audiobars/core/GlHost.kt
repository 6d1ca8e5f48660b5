package ru.evvaro.audiobars.core

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.utils.BufferUtils
import com.badlogic.gdx.utils.ScreenUtils
import org.lwjgl.system.linux.X11
import java.io.File

/** GL host for tests: run(listener) { frame -> more? } drives a listener with real GL (libGDX desktop backend; run under xvfb-run) in a width x height window, internal files from src/main/assets, local files in target/gl-local; shot(name) grabs the frame just drawn (top row first, opaque) and saves it as target/frames/name.png. */
object GlHost {
    val localDir = File("target/gl-local").absoluteFile

    // An X client kept open, so that Xvfb does not reset between two applications
    private val display by lazy { X11.XOpenDisplay(null as CharSequence?) }

    fun run(listener: ApplicationListener, width: Int = 480, height: Int = 320, step: (Int) -> Boolean) {
        display
        val config = Lwjgl3ApplicationConfiguration().apply {
            setWindowedMode(width, height)
            setResizable(false)
            disableAudio(true)
            useVsync(false)
            setForegroundFPS(60)
        }
        val driver = object : ApplicationListener by listener {
            var frame = 0
            override fun render() {
                listener.render()
                if (!step(frame++)) Gdx.app.exit()
            }
        }
        object : Lwjgl3Application(driver, config) {
            override fun createFiles(): Files = object : Files by Lwjgl3Files() {
                override fun internal(path: String): FileHandle = Lwjgl3FileHandle(File("src/main/assets", path), Files.FileType.Internal)
                override fun local(path: String): FileHandle = Lwjgl3FileHandle(File(localDir, path), Files.FileType.Absolute)
            }
        }
    }

    fun shot(name: String): Pixmap {
        val width = Gdx.graphics.backBufferWidth
        val height = Gdx.graphics.backBufferHeight
        val pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true)
        for (i in 3 until pixels.size step 4) pixels[i] = -1 // opaque, as on screen
        val pixmap = Pixmap(width, height, Pixmap.Format.RGBA8888)
        BufferUtils.copy(pixels, 0, pixmap.pixels, pixels.size)
        File("target/frames").mkdirs()
        PixmapIO.writePNG(FileHandle(File("target/frames/$name.png")), pixmap)
        return pixmap
    }
}
