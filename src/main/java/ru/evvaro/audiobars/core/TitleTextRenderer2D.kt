package ru.evvaro.audiobars.core

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.utils.Align

/**
 * Draws the playing track as two centred lines: the artist in primaryColor above the track in
 * secondaryColor. position is the metadata position setting, the height of the first line in
 * percent of the screen height (90 puts it near the top).
 */
class TitleTextRenderer2D : WaveRenderer.IRenderable2DText {
    var primaryColor: Int = -1
    var secondaryColor: Int = -1
    var position: Int = 90

    private var font: BitmapFont? = null
    private val textColor = Color()
    private var artistName = ""
    private var trackName = ""
    private var width = 0f
    private var height = 0f

    override fun setTrackInfo(artistName: String, albumName: String, trackName: String) {
        this.artistName = artistName
        this.trackName = trackName
    }

    // The font is loaded once and kept across reloads.
    override fun layout(renderContext: AssetManager) {
        if (font == null) {
            font = BitmapFont(Gdx.files.internal("data/ui/DejaVuSans.fnt"))
            font!!.region.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        }
    }

    override fun draw(renderContext: AssetManager, barCount: Int) = layout(renderContext)

    // The text grows with the smaller side: 640 px gives the font's own size.
    override fun updateLayout(width: Float, height: Float, barCount: Int) {
        this.width = width
        this.height = height
        font?.data?.setScale(minOf(width, height) / 640f)
    }

    override fun drawText(batch: SpriteBatch) {
        val font = font ?: return
        val top = height * position / 100f
        Color.argb8888ToColor(textColor, primaryColor)
        font.color = textColor
        font.draw(batch, artistName, 0f, top, width, Align.center, false)
        Color.argb8888ToColor(textColor, secondaryColor)
        font.color = textColor
        font.draw(batch, trackName, 0f, top - font.lineHeight, width, Align.center, false)
    }

    override fun dispose() {
        font?.dispose()
        font = null
    }
}
